/*
 * Builds the game's main menu in code and opens the puzzle modes, progress management, policy and
 * feedback screens from it. onCreate stores settings and the session start time in the
 * "game_settings" preferences. It then opens a readable database held in the static sharedDb, so
 * later instances reuse it, and hands a DBManager over it to GameStatistics before building any
 * views. Every mode item and the policy link start their screen with startActivityForResult and
 * request code 0. Returning from them reaches onActivityResult, which decides whether to show the
 * rate-game prompt.
 */
package com.melteno.wordjigsaw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.melteno.wordjigsaw.crossword.Dictionary;
import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameMenuItem;
import com.melteno.wordjigsaw.elements.GameMessage;
import com.melteno.wordjigsaw.gpservices.SavingActivity;
import com.melteno.wordjigsaw.modes.ChooseActivity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f12_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f16_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x15_f20_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f15_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f25_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s18x18_f36_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x9_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_sXxX_fX_Activity;
import com.melteno.wordjigsaw.settings.GameStatistics;
import com.melteno.wordjigsaw.settings.Mylog;


/**
 * Extends BasicActivity and overrides its updateUi and goToSaveGame hooks.
 */
public class MainActivity extends BasicActivity {

    public static final String MODE = "mode";
    public static final String SOUND_CLICK = "sound_click.mp3";

    public SQLiteDatabase db;
    SharedPreferences preferences;
    DBManager dbManager;
    DBManager dbManagerClassic;
    DBManager dbManagerBoosters;
    String lang;
    Dictionary dictionary;
    private String mCurrentSaveName = "snapshotTemp";

    /**
     * Static, so the handle opened by the first onCreate outlives that activity instance and is
     * reused by every later one in the same process; nothing in this class closes it.
     */
    public static SQLiteDatabase sharedDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create fullscreen Activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Lock screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        // The language is written as "rus" and then read straight back, so lang is "rus" on every
        // launch; it is passed to DBManager below.
        preferences = getSharedPreferences("game_settings", Context.MODE_PRIVATE);

        //set default settings, may be changed
        preferences.edit().putString("language", "rus").apply();
        //set lang (eng/rus)
        lang = preferences.getString("language", "rus");


        // Session start in epoch milliseconds.
        preferences.edit().putLong("session_started_time", System.currentTimeMillis()).apply();

        //Log whether this is a new or an old game
        if (GameStatistics.isFirstLaunch(this)) {
            Mylog.i(Mylog.TAG, "new game");
        } else {
            Mylog.i(Mylog.TAG, "old game");
        }

        // Opened only while null, so recreating the menu does not open a second database handle.
        if (sharedDb == null) {
            sharedDb = new DBHelper(this).getReadableDatabase();
        }
        // Built from the shared database and lang, then passed at once to
        // GameStatistics.sendStatistics, before any views exist.
        dbManager = new DBManager(sharedDb, -1, lang);
        GameStatistics.sendStatistics(this, dbManager);

        LinearLayout llmain = findViewById(R.id.llmain);

        ImageView logoImage = new ImageView(this);
        logoImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.logo_v3_2_2, getTheme()));
        // The logo is a third of the screen height in pixels, e.g. a 1920 px screen gives
        // (int)(1920 * 0.33) = 633 px; its width wraps the drawable.
        int logoHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.33);
        logoImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, logoHeight));

        // Each mode item gets the same 10 and true arguments plus its own label. A click starts
        // the matching mode activity with request code 0, so returning from it runs
        // onActivityResult and may show the rating prompt.
        GameMenuItem btnClassicMode = new GameMenuItem(this, 10, "Размер 9x9 / 9 фрагментов", true);
        btnClassicMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s9x9_f9_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicModeWide = new GameMenuItem(this, 10, "Размер 9x12 / 9 фрагментов", true);
        btnClassicModeWide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s9x12_f9_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode12x12f9 = new GameMenuItem(this, 10, "Размер 12x12 / 9 фрагментов", true);
        btnClassicMode12x12f9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s12x12_f9_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode12x12f12 = new GameMenuItem(this, 10, "Размер 12x12 / 12 фрагментов", true);
        btnClassicMode12x12f12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s12x12_f12_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode12x12f16 = new GameMenuItem(this, 10, "Размер 12x12 / 16 фрагментов", true);
        btnClassicMode12x12f16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s12x12_f16_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode12x15f20 = new GameMenuItem(this, 10, "Размер 12x15 / 20 фрагментов", true);
        btnClassicMode12x15f20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s12x15_f20_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode15x15f9 = new GameMenuItem(this, 10, "Размер 15x15 / 9 фрагментов", true);
        btnClassicMode15x15f9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s15x15_f9_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode15x15f15 = new GameMenuItem(this, 10, "Размер 15x15 / 15 фрагментов", true);
        btnClassicMode15x15f15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s15x15_f15_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode15x15f25 = new GameMenuItem(this, 10, "Размер 15x15 / 25 фрагментов", true);
        btnClassicMode15x15f25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s15x15_f25_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode18x18f36 = new GameMenuItem(this, 10, "Размер 18x18 / 36 фрагментов", true);
        btnClassicMode18x18f36.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_s18x18_f36_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        GameMenuItem btnClassicMode3x3f9fromDB = new GameMenuItem(this, 10, "Размер XxX / X фрагментов", true);
        btnClassicMode3x3f9fromDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Mode_sXxX_fX_Activity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Styled ACCENT to set it apart from the mode items; a click goes through onClickSaveGame
        // to goToSaveGame, which opens SavingActivity.
        GameMenuItem btnManageProgress = new GameMenuItem(this, 10, "Управление прогрессом", true);
        btnManageProgress.setItemStyle(GameMenuItem.Style.ACCENT);
        btnManageProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSaveGame(view);
            }
        });

        TextView tvPolicy = new TextView(this);
        tvPolicy.setText(getResources().getString(R.string.policy));
        tvPolicy.setTextColor(getResources().getColor(R.color.buttonText));
        tvPolicy.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Top padding is 3% of screen height, e.g. 1920 px gives (int)57.6 = 57 px.
        int policyPadding = (int) (getResources().getDisplayMetrics().heightPixels * 0.03);
        tvPolicy.setPadding(0, policyPadding, 0, 0);
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPolicy(view);
            }
        });

        TextView tvFeedback = new TextView(this);
        tvFeedback.setText("Отправить отзыв");
        tvFeedback.setTextColor(getResources().getColor(R.color.buttonText));
        tvFeedback.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The same 3% is used above and below, so the feedback link sits in 57 px of space on each
        // side on a 1920 px screen.
        int feedbackPaddingTop = (int) (getResources().getDisplayMetrics().heightPixels * 0.03);
        int feedbackPaddingBottom = (int) (getResources().getDisplayMetrics().heightPixels * 0.03);
        tvFeedback.setPadding(0, feedbackPaddingTop, 0, feedbackPaddingBottom);
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeedback(view);
            }
        });

        // Views appear in llmain in the order they are added here: logo, mode items, progress
        // item, policy link, feedback link.
        llmain.addView(logoImage);

        //Classic mode: square 9x9
        llmain.addView(btnClassicMode);
        //Classic mode: wide 9x12
        llmain.addView(btnClassicModeWide);
        //Classic mode: square 12x12
        llmain.addView(btnClassicMode12x12f9);
        llmain.addView(btnClassicMode12x12f12);
        llmain.addView(btnClassicMode12x12f16);
        //Classic mode: wide 12x15
        llmain.addView(btnClassicMode12x15f20);
        //Classic mode: square 15x15
        llmain.addView(btnClassicMode15x15f25);

        llmain.addView(btnManageProgress);
        llmain.addView(tvPolicy);
        llmain.addView(tvFeedback);
    }

    /**
     * Uses startActivity, so coming back from feedback does not reach onActivityResult and does
     * not trigger the rating prompt.
     */
    private void onClickFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void onClickSaveGame(View view) {
        goToSaveGame();
    }

    /**
     * Empty override, so calls to this hook do nothing on the menu.
     */
    @Override
    public void updateUi() {

    }

    /**
     * Opens SavingActivity without asking for a result, so coming back from it does not run
     * onActivityResult.
     */
    @Override
    public void goToSaveGame() {
        startActivity(new Intent(this, SavingActivity.class));
    }

    public void rateGame() {

    }


    /**
     * Opens ChooseActivity without asking for a result.
     */
    public void onClickClassicMode(View view) {
        startActivity(new Intent(this, ChooseActivity.class));
    }

    /**
     * Started for result, so returning from the policy screen runs onActivityResult and may show
     * the rating prompt.
     */
    public void onClickPolicy(View view) {
        Intent newIntent = new Intent(this, PolicyActivity.class);
        startActivityForResult(newIntent, 0);
    }

    /**
     * Builds a dialog in code with a prompt, an input field, a send button and a hidden warning.
     * All four share one LayoutParams with 10 dp margins on the top and sides and none at the
     * bottom. Send closes the dialog and shows a toast only when the trimmed text has at least
     * three characters; otherwise it reveals the warning and the dialog stays open. The entered
     * word is not stored or passed anywhere by this method.
     */
    public void onClickAddWord(View view) {
        AlertDialog alert = new AlertDialog.Builder(this).create();

        final MainActivity context = this;

        LinearLayout vll = new LinearLayout(context);
        vll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Each margin goes through pxFromDp, e.g. 10 dp at density 2.0 becomes 20 px.
        params.setMargins(pxFromDp(10), pxFromDp(10), pxFromDp(10), pxFromDp(0));

        TextView tvAddWord = new TextView(context);
        tvAddWord.setText("Введите слово:");
        tvAddWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_tittle_text_size));
        tvAddWord.setTextColor(Color.BLACK);
        tvAddWord.setLayoutParams(params);

        EditText etAddWord = new EditText(context);
        etAddWord.setLayoutParams(params);


        TextView tvWarning = new TextView(context);
        tvWarning.setText("Минимальная длина слова — 3 буквы");
        tvWarning.setTextColor(Color.RED);
        // INVISIBLE rather than GONE keeps its space reserved, so the dialog does not change size
        // when the warning appears.
        tvWarning.setVisibility(View.INVISIBLE);
        tvWarning.setLayoutParams(params);

        Button btnSend = new Button(context);
        btnSend.setText(R.string.send);
        btnSend.setBackgroundColor(getResources().getColor(R.color.buttonBackgroundNeutral));
        btnSend.setTextColor(getResources().getColor(R.color.buttonText));
        btnSend.setLayoutParams(params);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trim drops surrounding spaces before the length test, so "  ab " (length 2)
                // shows the warning while "abc" passes.
                if (etAddWord.getText().toString().toLowerCase().trim().length() > 2) {
                    alert.cancel();
                    Toast.makeText(context, "Слово успешно отправлено!", Toast.LENGTH_LONG).show();
                } else {
                    tvWarning.setVisibility(View.VISIBLE);
                }
            }
        });

        vll.addView(tvAddWord);
        vll.addView(etAddWord);
        vll.addView(btnSend);
        // Added after the button, so the warning shows below it.
        vll.addView(tvWarning);

        alert.setView(vll);
        alert.show();
        // Focus is requested after show(), once the dialog's views are attached.
        etAddWord.requestFocus();
        etAddWord.setActivated(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the rating prompt only when the "message_rate_game_shown" flag is unset, the "no show
     * again" choice is not set, and GameStatistics.getLevels exceeds the stored delay, which
     * defaults to 10. Both the flag and the delay live in the GameStatistics.GAME_STATE
     * preferences, not in "game_settings".
     */
    private void showRateGameMessage() {

        boolean mesRateGameShown = getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE).getBoolean("message_rate_game_shown", false);
        boolean mesRateGameNoShowAgain = GameMessage.isNoShowAgain(this, "message_rate_game");
        final int rateGameDelay = getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE).getInt("message_rate_game_delay", 10);

        // With the default delay of 10, the prompt first appears once getLevels returns 11; after
        // "Позже" the delay becomes 110, so it returns only above 110.
        if ((!mesRateGameShown) && (!mesRateGameNoShowAgain) && (GameStatistics.getLevels(this) > rateGameDelay)) {

            String message = getResources().getString(R.string.are_you_like_game_q) + "\n\n" + getResources().getString(R.string.you_can_rate_game);
            // The bold span runs from 0 to the first newline, which the concatenation puts right
            // after the question text, so only the question is bold unless that text holds a
            // newline of its own.
            int indexEndBold = message.indexOf("\n");

            SpannableString messageSpannable = SpannableString.valueOf(message);
            messageSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, indexEndBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            final GameMessage mes = new GameMessage(this, getResources().getString(R.string._white_stars_5), messageSpannable);
            // Same key as the isNoShowAgain check above.
            mes.setNoShowAgain("message_rate_game");

            mes.addButton(4, "Оценить", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the flag before leaving for the store, so the condition above blocks
                    // the prompt from then on.
                    getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE).edit().putBoolean("message_rate_game_shown", true).apply();
                    Uri uri = Uri.parse(getString(R.string.url_app));
                    Intent linkGoToGP = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(linkGoToGP);
                    mes.close();
                }
            });

            mes.addButton(4, "Позже", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds 100 to the delay that was read when the prompt opened, so each "Позже"
                    // pushes the next prompt another 100 further out.
                    getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE).edit().putInt("message_rate_game_delay", rateGameDelay + 100).apply();
                    mes.close();
                }
            });

            mes.show();
            // Recorded as soon as the prompt is shown, whichever button is pressed later or none
            // at all.
            GameStatistics.rateGameShown(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after any return from an activity started for result, whatever the request or
        // result code; showRateGameMessage's own conditions decide whether anything appears.
        showRateGameMessage();
    }

    //Google saved games

    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, Bitmap coverImage, String desc) {

        // Set the data payload for the snapshot
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(desc)
                .build();

        // Uses the last signed-in account. commitAndClose commits the bytes written above together
        // with the cover image and description change, then closes the snapshot, so the snapshot
        // must not be used after this call.
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this));

        // Commit the operation
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Logs the outcome and, on success, the account's display name, email and photo URL, using
     * "no_photo" when there is no photo; nothing is kept in fields.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Mylog.i(Mylog.TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Mylog.i(Mylog.TAG, "display name: " + acct.getDisplayName());

            String email;
            String name;
            String imageURL;

            name = acct.getDisplayName();
            imageURL = (acct.getPhotoUrl() != null) ? acct.getPhotoUrl().toString() : "no_photo";
            email = acct.getEmail();

            Mylog.i(Mylog.TAG, "Name: " + name + ", email: " + email + ", Image: " + imageURL);
        }
    }

    /**
     * The cast rounds down: 10 dp at density 2.625 gives (int)26.25 = 26 px.
     */
    public int pxFromDp(int dp) {
        return (int) (dp * getApplicationContext().getResources().getDisplayMetrics().density);
    }

}

/*
 * Runs one word-jigsaw game: a solved crossword is cut into fragments, these are shuffled into a
 * bottom strip of predictor views, and the player drags them onto sections of a field. onCreate
 * only prepares sign-in, preferences and the coin store. create(mode) builds the managers, then
 * loadGame fills the shared state strings (from a started game, a pre-generated slot or
 * on-the-spot generation), and createGameScreen sizes the views and ends in completeGame, which
 * fills the field and predictors. Three touch listeners coordinate each drag through shared
 * fields: movingFigure, fragment, predictorViewGlobal, sectionFrom and several lock flags.
 * Progress goes back through DBManager, and a snapshot is saved in onPause unless noSave is set.
 * After each load, a background thread fills empty ready-crossword slots.
 */
package com.melteno.wordjigsaw.modes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melteno.wordjigsaw.AnyScroll;
import com.melteno.wordjigsaw.BasicActivity;
import com.melteno.wordjigsaw.FeedbackActivity;
import com.melteno.wordjigsaw.FieldSection;
import com.melteno.wordjigsaw.FieldView;
import com.melteno.wordjigsaw.GameManager;
import com.melteno.wordjigsaw.HelpView;
import com.melteno.wordjigsaw.Hints;
import com.melteno.wordjigsaw.MainActivity;
import com.melteno.wordjigsaw.MovingFigure;
import com.melteno.wordjigsaw.PredictorView;
import com.melteno.wordjigsaw.PurchaseView;
import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.ScoreView;
import com.melteno.wordjigsaw.WordsView;
import com.melteno.wordjigsaw.WordsView2;
import com.melteno.wordjigsaw.ads.AdMob;
import com.melteno.wordjigsaw.crossword.Crossword2;
import com.melteno.wordjigsaw.crossword.Dictionary;
import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameButton;
import com.melteno.wordjigsaw.elements.GameButtonHints;
import com.melteno.wordjigsaw.elements.GameMenu;
import com.melteno.wordjigsaw.elements.GameMessage;
import com.melteno.wordjigsaw.elements.GameToast;
import com.melteno.wordjigsaw.figures.CwFragment;
import com.melteno.wordjigsaw.figures.Figure;
import com.melteno.wordjigsaw.gpservices.GameSaving;
import com.melteno.wordjigsaw.gpservices.SavingActivity;
import com.melteno.wordjigsaw.settings.GameSettings;
import com.melteno.wordjigsaw.settings.GameStatistics;
import com.melteno.wordjigsaw.settings.Mylog;

import com.melteno.wordjigsaw.data.DBContract;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ModeActivity extends BasicActivity {

    /**
     * Taken from MainActivity.sharedDb when that is set, otherwise opened through DBHelper; the UI
     * thread and the background generation thread both pass it on.
     */
    public SQLiteDatabase db;
    /**
     * Set by create; it picks the DBManager rows and GameSettings in use and the coin reward that
     * checkCorrectComplete grants.
     */
    protected int mode;
    /**
     * The "game_settings" preferences file, holding the language and the flag for whether the
     * start help was shown.
     */
    SharedPreferences preferences;
    public FieldView fieldView;

    public WordsView wordsView;
    WordsView2 wordsView2;
    GameSettings gameSettings;
    MovingFigure movingFigure;
    public PredictorView predictorView;
    public ScoreView scoreView;

    AnyScroll scrollView;
    /**
     * Rebuilt by each completeGame call, one view per entry of frCurrentArray.
     */
    PredictorView[] predictorViews;
    public int paddingSize;
    /**
     * The hinted and incorrect flags share the character "1", and the not-hinted and correct flags
     * share "0". hintedSections and incorrectSections each hold one such character per section.
     */
    public static final String HINTED_FRAGMENT = "1";
    public static final String NOT_HINTED_FRAGMENT = "0";
    public static final String INCORRECT_FRAGMENT = "1";
    public static final String CORRECT_FRAGMENT = "0";
    public static final String NO_LETTER = "#";

    /**
     * Assigned at the start of create; postGenerationError and the listeners read it, so create
     * must run before them.
     */
    Context context;
    GameButtonHints bHints;
    DBManager dbManager;
    DBHelper dbHelper;
    TextView tvHintExplain;
    GameButton bCloseHint;
    /**
     * Started at the end of every loadGame and interrupted in onDestroy; its loop checks for
     * interruption only between slots.
     */
    Thread threadCwReadyCreate;
    AdMob adMob;

    /**
     * Pixel sizes filled by calculateSizes; createGameScreen reads them, so calculateSizes has to
     * run before any layout params are built.
     */
    int SCREEN_WIDTH;
    int SCREEN_HEIGHT;
    int GAME_WIDTH;
    int GAME_HEIGHT;
    int AD_BLOCK_HEIGHT;
    int TOP_BLOCK_HEIGHT;
    int TOP_ELEMENT_MARGIN_HOR;
    int SCORE_WIDTH;
    int SCORE_HEIGHT;
    int TOP_BUTTON_HEIGHT;
    int TOP_BUTTON_WIDTH;
    int FIELD_WIDTH;
    int FIELD_HEIGHT;
    int CELL_SIZE;
    int MAIN_BLOCK_HEIGHT;
    int FIELD_MARGIN_HOR;
    int FIELD_MARGIN_VER;
    int BOTTOM_BLOCK_HEIGHT;
    int ENDING_BUTTON_HEIGHT;
    int PREDICTOR_WIDTH;
    int PREDICTOR_HEIGHT;
    int PREDICTOR_MARGIN_HOR;
    int PREDICTOR_MARGIN_VER;
    Hints hints;
    GameManager gameManager;
    /**
     * Set to true when the hints button is tapped.
     */
    boolean pause = false;
    /**
     * Set once a scroll gesture moves sideways by more than a tenth of a predictor width, which
     * stops that gesture from turning into a drag; cleared after a drop.
     */
    boolean lockMovingFigure = false;
    /**
     * Raised while a fragment is being dragged and lowered when a drop fixes it on the field.
     */
    boolean lockPredictors = false;
    /**
     * Raw screen coordinates recorded on ACTION_DOWN; later moves are measured from them to tell a
     * vertical drag from a horizontal scroll.
     */
    float x;
    float y;
    /**
     * Predictor the current drag came from; after a drop it gets the displaced field fragment, is
     * removed from the strip, or gets the dragged fragment back.
     */
    PredictorView predictorViewGlobal;
    GameMenu purchaseMenu;
    GameMenu hintsMenu;
    GameMessage gameEndingMessage;
    /**
     * Fragment being dragged, or null between drags; both drag listeners clear it on ACTION_UP.
     */
    CwFragment fragment;

    LinearLayout llGame;
    FrameLayout flGame;
    LinearLayout.LayoutParams paramsPredictorView;
    LinearLayout llBottom;
    LinearLayout llEndingBottom;
    LinearLayout llHintFragment;
    LinearLayout llLoading;

    View.OnTouchListener predictorViewTouchListener;
    View.OnTouchListener fieldViewTouchListener;
    View.OnTouchListener fieldViewHintTouchListener;

    /**
     * Comma-separated game state: frComplete lists the solution fragments in section order,
     * frCurrent lists the strip fragments, and cwCurrent is the saved field layout (null for a
     * freshly dealt game).
     */
    String hintedSections;
    String lang;
    String cwCurrent;
    String cwCompleted;
    String frCurrent;
    String[] frCurrentArray;
    String frComplete;
    String[] frCompleteArray;
    String incorrectSections;

    private FirebaseAuth mAuth;

    /**
     * True from ACTION_DOWN to ACTION_UP of a strip gesture; while set, the field listener ignores
     * touches.
     */
    private boolean gameLock = false;
    /**
     * Set when the ending message appears and cleared by playAgain; while set, the field listener
     * refuses drags.
     */
    private boolean gameEnd = false;
    /**
     * True while a fragment dragged from the field is in flight; the predictor and strip listeners
     * ignore touches during that time.
     */
    private boolean predictorsLock = false;
    /**
     * One-shot flag: the next onPause skips the snapshot save and then resets it.
     */
    private boolean noSave = false;
    /**
     * Result of the last strip highlight during a field drag; if the drop misses the field, true
     * sends the fragment to the strip and false returns it to its source section.
     */
    private boolean svHighlighted;

    private GoogleSignInClient mGoogleSignInClient;
    private GameSaving gameSaving;
    /**
     * Field section where the current field drag started; it gets back the displaced fragment on a
     * swap, or the dragged fragment when the drop lands nowhere.
     */
    private FieldSection sectionFrom;
    PurchaseView purchaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and fixed portrait, because calculateSizes derives every block from the
        // portrait display height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        preferences = getSharedPreferences("game_settings", MODE_PRIVATE);
        // Language code used by DBManager and Dictionary; "rus" is the default when none is
        // stored.
        lang = preferences.getString("language", "rus");

        // Games sign-in with the Drive app-folder scope, which GameSaving needs for snapshot saves
        // and loads.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
        gameSaving = new GameSaving(this, mGoogleSignInClient);
        // Signs in silently at start so that saves in onPause and the snapshot flows in
        // onActivityResult can reach the signed-in client.
        gameSaving.signInSilentlyWithSaving(true, null, null, true);
        SharedPreferences sp = getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE);
        String userId = sp.getString(GameStatistics.USER_ID, "unknown");
        // Tags crash reports with the stored user id, or "unknown" when none is stored.
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", userId);
        hints = new Hints(this, getSharedPreferences("coins", MODE_PRIVATE));
        // Calls Figure.getVowelLetter 1100 times and Figure.getConsonantLetter 2200 times and
        // discards the results, so these loops matter only for whatever the calls change inside
        // Figure.
        for (int i = 0; i < 1100; i++) {
            Figure.getVowelLetter();
        }
        for (int i = 0; i < 2200; i++) {
            Figure.getConsonantLetter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Mylog.i(Mylog.TAG, "onActivityResult 1");

        // The progress dialog stays up through the snapshot handling and the full rebuild by
        // create below, and is hidden only at the end.
        showProgressDialog(getString(R.string.progress_saving_ppp));
        if (resultCode == Activity.RESULT_OK) {
            // All three extras must be present; without them no snapshot is loaded or resolved and
            // the game is just rebuilt from the database.
            if (intent != null && intent.hasExtra("snapshotmeta")
                    && intent.hasExtra("conflictId")
                    && intent.hasExtra("retrycount")) {
                Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT intent != null");

                String conflictId = intent.getStringExtra("conflictId");
                // MAX_SNAPSHOT_RESOLVE_RETRIES is the default number of conflict-resolution retries
                // when the extra carries none.
                int retryCount = intent.getIntExtra("retrycount", SavingActivity.MAX_SNAPSHOT_RESOLVE_RETRIES);
                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("snapshotmeta");

                // A null conflict id means a plain load of the chosen snapshot; otherwise the
                // conflict is resolved with the given retry budget.
                if (conflictId == null) {
                    gameSaving.loadFromSnapshot(snapshotMetadata);
                } else {
                    Mylog.i(Mylog.TAG, "resolving " + snapshotMetadata);
                    gameSaving.resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
                }
            } else {
                Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT intent == null");
            }
        } else {
            Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT resultCode != RESULT_OK");
        }
        Mylog.i(Mylog.TAG, "onActivityResult 2");
        super.onActivityResult(requestCode, resultCode, intent);
        // Set before the rebuild so that the next onPause does not save a snapshot over the one
        // just loaded or resolved.
        noSave = true;
        // Rebuilds the whole screen with the mode last passed to create; if create has not run,
        // mode is still 0.
        create(mode);
        hideProgressDialog();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // For RC_SAVE_SNAPSHOT and RC_LOAD_SNAPSHOT this activity finishes itself without saving a
        // snapshot. The intent is still started.
        if (requestCode == GameSaving.RC_SAVE_SNAPSHOT || requestCode == GameSaving.RC_LOAD_SNAPSHOT) {
            noSave = true;
            finish();
        }
        super.startActivityForResult(intent, requestCode);
    }

    public void create(int mode) {
        // Times the whole setup, tagged with the mode name, until trace.stop at the end.
        final Trace trace = FirebasePerformance.getInstance().newTrace("mode_activity_create");
        trace.putAttribute("mode", GameSettings.gameModeName);
        trace.start();

        context = this;
        this.mode = mode;
        gameManager = new GameManager();
        dbHelper = new DBHelper(this);
        // Reuses the shared database when MainActivity has one open, and opens a readable one
        // otherwise.
        db = MainActivity.sharedDb;
        if (db == null) {
            db = new DBHelper(context).getReadableDatabase();
        }
        dbManager = new DBManager(db, mode, lang);
        gameSettings = new GameSettings(mode);
        mAuth = FirebaseAuth.getInstance();
        // Firebase anonymous sign-in is used only when Play Games is not signed in; its callback
        // sends statistics.
        if (!gameSaving.isSignedIn()) {
            signInAnonymously();
        }

        // loadGame must come first: completeGame, reached from createGameScreen, reads frCurrent,
        // frCurrentArray and cwCurrent.
        loadGame();
        createGameScreen();
        // Created after the screen is built; onDestroy ends its connection.
        purchaseView = new PurchaseView(this);

        trace.stop();
    }

    private void createGameScreen() {
        setContentView(R.layout.activity_game);
        llGame = findViewById(R.id.llGame);
        llGame.setGravity(Gravity.CENTER_HORIZONTAL);
        // Three percent of the display width, in pixels.
        paddingSize = (int) (getResources().getDisplayMetrics().widthPixels * 0.03);
        flGame = findViewById(R.id.flGame);
        // Must run before any of the layout params below, which all read the computed sizes.
        calculateSizes();
        LinearLayout llAd = findViewById(R.id.llAd);
        LinearLayout llTop = findViewById(R.id.llTop);
        LinearLayout llMain = findViewById(R.id.llMain);

        llLoading = findViewById(R.id.llLoading);
        llLoading.setVisibility(View.INVISIBLE);
        llBottom = findViewById(R.id.llBottom);

        llHintFragment = findViewById(R.id.llHintFragment);
        llHintFragment.setVisibility(View.INVISIBLE);
        llHintFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHintFragment();
            }
        });
        FrameLayout.LayoutParams paramsField = new FrameLayout.LayoutParams(FIELD_WIDTH, FrameLayout.LayoutParams.MATCH_PARENT);
        // Left margin centres the game column on the screen and then the field inside it; for
        // example, a screen and game width of 1080 with FIELD_WIDTH 1060 gives 0 + 10 = 10. Top
        // margin reduces to AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT - TOP_BUTTON_HEIGHT, which leaves
        // room above the field for the close-hint button; 153 + 192 - 124 gives 221.
        paramsField.setMargins((int) (((double) SCREEN_WIDTH - GAME_WIDTH) / 2 + ((double) GAME_WIDTH - FIELD_WIDTH) / 2), AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT + FIELD_MARGIN_VER - (FIELD_MARGIN_VER + TOP_BUTTON_HEIGHT), 0, 0);
        LinearLayout llField = findViewById(R.id.llField);
        llField.setLayoutParams(paramsField);

        LinearLayout.LayoutParams paramsAd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AD_BLOCK_HEIGHT);
        llAd.setLayoutParams(paramsAd);

        LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(GAME_WIDTH, TOP_BLOCK_HEIGHT);
        llTop.setLayoutParams(paramsTop);

        LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(GAME_WIDTH, MAIN_BLOCK_HEIGHT);
        llMain.setLayoutParams(paramsMain);

        LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BOTTOM_BLOCK_HEIGHT);
        llBottom.setLayoutParams(paramsBottom);

        llMain.setGravity(Gravity.CENTER);

        // Banner, rewarded and interstitial video ads are requested up front: playAgain shows the
        // video and the hints menu shows the reward.
        adMob = new AdMob(this);
        adMob.getAdMobBanner(this);
        adMob.getAdMobReward(this);
        adMob.getAdMobVideo(this);

        GameButton bMenu = new GameButton(this);
        LinearLayout.LayoutParams lpMenu = new LinearLayout.LayoutParams(TOP_BUTTON_WIDTH, TOP_BUTTON_HEIGHT, 0);
        lpMenu.setMargins(0, 0, TOP_ELEMENT_MARGIN_HOR, 0);
        bMenu.setPadding(0, 0, 0, 0);
        bMenu.setLayoutParams(lpMenu);
        // Text and icon sizes are fractions of the button height, so they follow the screen size
        // that calculateSizes measured.
        bMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TOP_BUTTON_HEIGHT * 0.45));
        bMenu.setImageSize((int) (TOP_BUTTON_HEIGHT * 0.5));
        bMenu.setButtonIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.menu,
                context.getTheme()));
        bMenu.setText(R.string.menu);
        bMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPauseMenu();
            }
        });
        scoreView = new ScoreView(this, gameManager, dbManager);
        LinearLayout.LayoutParams lpScore = new LinearLayout.LayoutParams(SCORE_WIDTH, SCORE_HEIGHT, 0);
        lpScore.setMargins(0, 0, TOP_ELEMENT_MARGIN_HOR, 0);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TOP_BUTTON_HEIGHT * 0.6));
        scoreView.setLayoutParams(lpScore);
        bHints = new GameButtonHints(this, hints);
        LinearLayout.LayoutParams lpHints = new LinearLayout.LayoutParams(TOP_BUTTON_WIDTH, TOP_BUTTON_HEIGHT, 0);
        lpHints.setMargins(0, 0, 0, 0);
        bHints.setPadding(0, 0, 0, 0);
        bHints.setLayoutParams(lpHints);
        bHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TOP_BUTTON_HEIGHT * 0.4));
        bHints.setImageSize((int) (TOP_BUTTON_HEIGHT * 0.5));
        // Opening the hints menu also raises the pause flag.
        bHints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause = true;
                showHintsMenu();
            }
        });
        llTop.setGravity(Gravity.CENTER);
        llTop.addView(bMenu);
        llTop.addView(scoreView);
        llTop.addView(bHints);

        // Square close button for hint mode, aligned to the end of the field column; it stays
        // invisible until showHintFragment.
        bCloseHint = new GameButton(this);
        LinearLayout.LayoutParams lpCloseHint = new LinearLayout.LayoutParams(TOP_BUTTON_HEIGHT, TOP_BUTTON_HEIGHT, 0);
        lpCloseHint.setMargins(0, 0, 0, FIELD_MARGIN_VER);
        lpCloseHint.gravity = Gravity.END;
        bCloseHint.setPadding(0, 0, 0, 0);
        bCloseHint.setLayoutParams(lpCloseHint);
        bCloseHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TOP_BUTTON_HEIGHT * 0.5));
        bCloseHint.setVisibility(View.INVISIBLE);
        bCloseHint.setText("X");
        bCloseHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHintFragment();
            }
        });
        llField.addView(bCloseHint);

        // The field is drawn at FIELD_WIDTH; its height comes from FIELD_HEIGHT in the params.
        fieldView = new FieldView(this, gameManager, dbManager, FIELD_WIDTH);
        FrameLayout.LayoutParams lpFieldView = new FrameLayout.LayoutParams(FIELD_WIDTH, FIELD_HEIGHT);
        lpFieldView.setMargins(0, 0, 0, 0);
        fieldView.setLayoutParams(lpFieldView);
        llField.addView(fieldView);

        // Explanation text for hint mode, shown and hidden together with bCloseHint.
        tvHintExplain = new TextView(this);
        tvHintExplain.setText(R.string.touch_section);
        tvHintExplain.setTextColor(Color.WHITE);
        tvHintExplain.setBackgroundColor(getResources().getColor(R.color.buttonBackgroundNeutral));
        tvHintExplain.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (TOP_BUTTON_HEIGHT * 0.5));
        tvHintExplain.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lpHintExp = new LinearLayout.LayoutParams(FIELD_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpHintExp.setMargins(0, FIELD_MARGIN_VER, 0, 0);
        tvHintExplain.setLayoutParams(lpHintExp);
        llField.addView(tvHintExplain);
        tvHintExplain.setVisibility(View.INVISIBLE);

        // Horizontal strip of predictor views; every predictor shares paramsPredictorView, which
        // is built right after it.
        scrollView = new AnyScroll(this, PREDICTOR_WIDTH, PREDICTOR_MARGIN_HOR, 0);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        paramsPredictorView = new LinearLayout.LayoutParams(PREDICTOR_WIDTH, PREDICTOR_HEIGHT, 0);
        paramsPredictorView.setMargins(PREDICTOR_MARGIN_HOR, PREDICTOR_MARGIN_VER, PREDICTOR_MARGIN_HOR, PREDICTOR_MARGIN_VER);
        // Handles drags that start in the strip. predictorViewTouchListener returns false and has
        // already set movingFigure, fragment and predictorViewGlobal by the time this listener
        // acts; this one does nothing until all of them are set and no field drag is running.
        View.OnTouchListener scrollViewTouchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                if (motionEvent.getPointerCount() == 1 && scrollView.getPredictorsCount() > 0 && movingFigure != null && predictorViewGlobal != null && !predictorsLock) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        gameLock = true;
                        // a touch to the right of the last predictor cancels dragging
                        if (motionEvent.getRawX() >= scrollView.getAllPredictorsWidth() + (double) (SCREEN_WIDTH - GAME_WIDTH) / 2) {
                            // Clearing movingFigure makes every later MOVE and UP of this gesture
                            // fail the guard above, so nothing is dragged.
                            movingFigure = null;
                            return true;
                        }
                        x = motionEvent.getRawX();
                        y = motionEvent.getRawY();
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // A vertical move of more than a tenth of PREDICTOR_HEIGHT (30 px when it
                        // is 300) starts a drag, and once dragging, every move continues it.
                        if (y - motionEvent.getRawY() > 0.1 * PREDICTOR_HEIGHT || y - motionEvent.getRawY() < -0.1 * PREDICTOR_HEIGHT || movingFigure.isMoving()) {
                            if (!lockMovingFigure) {
                                lockPredictors = true;
                                // On the first drag move only: the figure is added to the flGame
                                // overlay, offset by half a predictor, and its copy in the
                                // predictor is hidden.
                                if (!movingFigure.isMoving()) {
                                    FrameLayout.LayoutParams figLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    movingFigure.setDeltaXY((int) (PREDICTOR_WIDTH * 0.5), (int) (PREDICTOR_HEIGHT * 0.5));
                                    movingFigure.setLayoutParams(figLp);
                                    flGame.addView(movingFigure);
                                    predictorViewGlobal.setInvisibilityForFigure();
                                    movingFigure.onTouchEvent(motionEvent);
                                    movingFigure.setMoving(true);
                                }

                                // Field origin on screen: x is the column centering plus field
                                // centering, and y is the ad and top blocks plus half the spare
                                // height of the main block; for example, MAIN_BLOCK_HEIGHT 1104
                                // and FIELD_HEIGHT 1066 give 19 px.
                                fieldView.highlight(fragment, movingFigure, motionEvent, ((double) (SCREEN_WIDTH - GAME_WIDTH) / 2 + ((double) GAME_WIDTH - FIELD_WIDTH) / 2), (AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT + (MAIN_BLOCK_HEIGHT - FIELD_HEIGHT) / 2.0));
                                movingFigure.onTouchEvent(motionEvent);
                                // Consuming the move stops it from also scrolling the strip.
                                return true;
                            }
                        }

                        // horizontal movement means scrolling, so the figure must not be dragged
                        if (x - motionEvent.getRawX() > 0.1 * PREDICTOR_WIDTH || x - motionEvent.getRawX() < -0.1 * PREDICTOR_WIDTH) {
                            lockMovingFigure = true;
                        }
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // The overlay figure is removed on every release, whether or not the drop
                        // lands.
                        flGame.removeView(movingFigure);
                        if (fragment != null) {
                            // fixField places the fragment on the section under the finger and
                            // reports whether that worked.
                            boolean fixed = fieldView.fixField(fragment);
                            if (fixed) {
                                movingFigure.setFigure(fragment);
                                fragment = null;
                                lockPredictors = false;
                                // If the target section already held a fragment, the two swap and
                                // that fragment moves into the source predictor; otherwise the
                                // emptied predictor leaves the strip.
                                if (fieldView.getReplacedFragment() != null) {
                                    predictorViewGlobal.setFigure(fieldView.getReplacedFragment());
                                } else {
                                    ((AnyScroll) view).removePredictor(predictorViewGlobal);
                                }
                                // A newly placed fragment loses any incorrect mark left on its
                                // section.
                                fieldView.unmarkIncorrectFragment((fieldView.getPointedSectionId()));
                                predictorViewGlobal.invalidate();
                                checkCorrectComplete();
                            } else {
                                // On a missed drop the fragment goes back into its predictor,
                                // which was hidden when the drag began.
                                if (fragment != null) {
                                    predictorViewGlobal.setFigure(fragment);
                                }
                                fragment = null;
                            }
                            movingFigure.onTouchEvent(motionEvent);
                            movingFigure.setMoving(false);
                            lockMovingFigure = false;
                        }
                        // Cleared again on every release, even when no drag happened, so the next
                        // touch starts fresh.
                        fragment = null;
                        gameLock = false;
                        return true;
                    }
                }
                return false;
            }
        };

        scrollView.setOnTouchListener(scrollViewTouchListener);

        // Runs for each single-pointer event on a predictor, not only ACTION_DOWN. It builds a
        // fresh MovingFigure sized (FIELD_HEIGHT / fieldNumOfRows) * sectionNumOfColumns, dividing
        // first in integers; 1090 / 12 gives 90, times 3 gives 270. It returns false so the event
        // still reaches the strip listener.
        predictorViewTouchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getPointerCount() == 1) {
                    if (!predictorsLock) {
                        view.performClick();
                        MovingFigure newMovingFigure = new MovingFigure(view.getContext(), gameManager, (FIELD_HEIGHT / GameSettings.fieldNumOfRows) * GameSettings.sectionNumOfColumns);
                        newMovingFigure.setMoving(false);
                        newMovingFigure.setFigure(((PredictorView) view).getFigure());
                        fragment = (CwFragment) ((PredictorView) view).getFigure();
                        movingFigure = newMovingFigure;
                        predictorViewGlobal = (PredictorView) view;
                    }
                }
                return false;
            }
        };

        // Handles drags that start on the field. It acts only when a fragment was touched, its
        // section is not hinted, no strip gesture is running and the game has not ended.
        fieldViewTouchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                if (motionEvent.getPointerCount() == 1 && ((FieldView) view).getTouchedFragment() != null && !((FieldView) view).getTouchedSection().isHinted() && !gameLock && !gameEnd) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // Blocks the strip and predictor listeners until this drag ends.
                        predictorsLock = true;
                        x = motionEvent.getRawX();
                        y = motionEvent.getRawY();
                        // Reuses the figure from an earlier predictor touch when one is left over,
                        // and only resets its content.
                        if (movingFigure == null) {
                            movingFigure = new MovingFigure(view.getContext(), gameManager, (FIELD_HEIGHT / GameSettings.fieldNumOfRows) * GameSettings.sectionNumOfColumns);
                        }
                        movingFigure.setFigure(((FieldView) view).getTouchedFragment());
                        fragment = ((FieldView) view).getTouchedFragment();
                        // The source section is remembered and then cleared, so during the drag it
                        // is empty and can take a swapped fragment.
                        sectionFrom = ((FieldView) view).getTouchedSection();
                        fieldView.unmarkIncorrectFragment(((FieldView) view).getTouchedSectionId());
                        ((FieldView) view).clearTouchedSection();
                        FrameLayout.LayoutParams figLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        movingFigure.setLayoutParams(figLp);
                        movingFigure.setDeltaXY((int) (PREDICTOR_WIDTH * 0.5), (int) (PREDICTOR_HEIGHT * 0.5));
                        flGame.addView(movingFigure);
                        movingFigure.onTouchEvent(motionEvent);
                        movingFigure.setMoving(true);

                        fieldView.highlight(fragment, movingFigure, motionEvent, ((double) (SCREEN_WIDTH - GAME_WIDTH) / 2 + ((double) GAME_WIDTH - FIELD_WIDTH) / 2), AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT + (MAIN_BLOCK_HEIGHT - FIELD_HEIGHT) / 2.0);
                        return true;
                    }
                    // Each move highlights the field target and then the strip; the strip receives
                    // the field result, and its own answer is kept in svHighlighted for the drop.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        lockPredictors = true;
                        if (fragment != null) {
                            boolean fieldSectionHighlighted = fieldView.highlight(fragment, movingFigure, motionEvent, ((double) (SCREEN_WIDTH - GAME_WIDTH) / 2 + ((double) GAME_WIDTH - FIELD_WIDTH) / 2), AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT + (MAIN_BLOCK_HEIGHT - FIELD_HEIGHT) / 2.0);
                            // The strip origin sits below the ad, top and main blocks, plus the
                            // predictor vertical margin.
                            svHighlighted = scrollView.highlight(movingFigure, motionEvent, ((double) (SCREEN_WIDTH - GAME_WIDTH) / 2), AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT + MAIN_BLOCK_HEIGHT + PREDICTOR_MARGIN_VER, fieldSectionHighlighted);
                            movingFigure.onTouchEvent(motionEvent);
                        }
                        return true;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (fragment != null) {
                            flGame.removeView(movingFigure);
                            if (fieldView.fixField(fragment)) {
                                movingFigure.setFigure(fragment);
                                lockPredictors = false;
                                // On a swap, the fragment pushed out of the target section goes
                                // back to the section the drag came from.
                                if (fieldView.getReplacedFragment() != null && sectionFrom != null) {
                                    sectionFrom.setFragment(fieldView.getReplacedFragment());
                                }
                                fieldView.unmarkIncorrectFragment((fieldView.getPointedSectionId()));
                                checkCorrectComplete();
                            } else {
                                // A drop that misses the field adds a new predictor when it was
                                // over the strip, and otherwise returns the fragment to its source
                                // section.
                                if (svHighlighted) {
                                    PredictorView newPV = new PredictorView(context, gameManager, PREDICTOR_WIDTH);
                                    newPV.setOnTouchListener(predictorViewTouchListener);
                                    newPV.setFigure(fragment);
                                    newPV.setLayoutParams(paramsPredictorView);
                                    scrollView.addPredictorTo(newPV);
                                } else {
                                    if (fragment != null) {
                                        sectionFrom.setFragment(fragment);
                                    }
                                }
                            }
                            fragment = null;
                            movingFigure.onTouchEvent(motionEvent);
                            movingFigure.setMoving(false);
                            lockMovingFigure = false;
                            // Dropping the figure and the lock here lets the next touch on a
                            // predictor or the field start a new drag.
                            movingFigure = null;
                            predictorsLock = false;
                        }
                        return true;
                    }
                }
                // Events that fail the guard are passed on while a strip gesture is running, and
                // consumed otherwise.
                if (gameLock) {
                    return false;
                }
                return true;
            }
        };

        // Active only in hint mode. One press puts the solution fragment into the touched section.
        // The matching fragment is first removed from wherever it sits on the field or in the
        // strip, the section's old fragment moves to the strip, and the section is marked hinted
        // so the drag listener refuses it later.
        fieldViewHintTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    FieldSection fs = ((FieldView)view).getTouchedSection();
                    int sectionId = ((FieldView)view).getTouchedSectionId();
                    String currentFragmentStr = fs.getString();
                    // The solution for a section is the entry at the same index in
                    // frCompleteArray.
                    String correctFragmentStr = frCompleteArray[sectionId];
                    if (!currentFragmentStr.equals(correctFragmentStr)) {
                        CwFragment correctFragment = getFragment(correctFragmentStr);
                        fieldView.deleteFragment(correctFragmentStr);
                        scrollView.deletePredictorView(correctFragmentStr);
                        scrollView.invalidate();
                        if (fs.getFragment() != null) {
                            PredictorView newPV = new PredictorView(context, gameManager, PREDICTOR_WIDTH);
                            newPV.setOnTouchListener(predictorViewTouchListener);
                            newPV.setFigure(fs.getFragment());
                            newPV.setLayoutParams(paramsPredictorView);
                            scrollView.addPredictor2(newPV);
                        }
                        fieldView.setFragment(correctFragment, sectionId);
                        fieldView.markHintedFragment(sectionId);
                        // The charge is ON_HINT_FRAGMENT, the same price isEnoughCoins checks
                        // before hint mode opens. A section that is already correct costs nothing.
                        hints.spendCoins(Hints.ON_HINT_FRAGMENT);
                        reloadHintsText();
                        new GameToast(context, getString(R.string.fragment_hinted)).show();
                    } else {
                        new GameToast(context, getString(R.string.fragment_is_correct)).show();
                    }
                }
                // Releasing checks for completion and leaves hint mode, so each activation hints
                // at most one section.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    checkCorrectComplete();
                    closeHintFragment();
                }
                return true;
            }
        };

        // Normal drag handling is the default; showHintFragment and closeHintFragment are the only
        // other places that swap this listener.
        fieldView.setOnTouchListener(fieldViewTouchListener);
        llBottom.addView(scrollView);

        // Ending buttons, three quarters of the game width, kept hidden until
        // showGameEndingMessage swaps them in for the strip.
        llEndingBottom = new LinearLayout(this);
        llEndingBottom.setOrientation(LinearLayout.VERTICAL);
        llEndingBottom.setGravity(Gravity.CENTER);
        llEndingBottom.setLayoutParams(new ViewGroup.LayoutParams((int) (GAME_WIDTH * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT));

        GameButton gbRestart = new GameButton(this);
        gbRestart.setButtonHeight(ENDING_BUTTON_HEIGHT);
        gbRestart.setText(getString(R.string.play_again));
        gbRestart.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ENDING_BUTTON_HEIGHT * 0.5));
        // The gap under the first button is a fifth of its height; calculateSizes keeps the bottom
        // block at least 2.6 button heights so both fit.
        gbRestart.setButtonMargins(0, 0, 0, (int) (ENDING_BUTTON_HEIGHT * 0.2));
        gbRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAgain();
            }
        });

        GameButton gbShowWords = new GameButton(this);
        gbShowWords.setButtonHeight(ENDING_BUTTON_HEIGHT);
        gbShowWords.setText(getString(R.string.show_words));
        gbShowWords.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ENDING_BUTTON_HEIGHT * 0.5));
        gbShowWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWords();
            }
        });

        llEndingBottom.addView(gbRestart);
        llEndingBottom.addView(gbShowWords);
        llEndingBottom.setVisibility(View.GONE);
        llBottom.addView(llEndingBottom);

        // Needs the field, the strip, paramsPredictorView and predictorViewTouchListener built
        // above.
        completeGame();

        wordsView2 = new WordsView2(this, GAME_WIDTH, GAME_HEIGHT);
        // The words view gets the horizontal and vertical word lists joined with a comma.
        wordsView2.setWords(dbManager.readHorWords() + "," + dbManager.readVerWords());

        gameManager.setActivity(this);

        // Shown whenever isEntranceBonusEarned reports true; OK only closes the message.
        if (hints.isEntranceBonusEarned()) {
            String title = getResources().getString(R.string.congratulations);
            String text = getResources().getString(R.string.entrance_hint_message);
            GameMessage messageEntranceBonus = new GameMessage(this, title, text);
            messageEntranceBonus.addButton(GameMessage.BUTTON_OK, getResources().getString(R.string.ok), GameMessage.ACTION_CLOSE);
            messageEntranceBonus.show();
        }
        helpView = new HelpView(this, GAME_WIDTH, GAME_HEIGHT);
        // The start help is shown once; the flag saved in "game_settings" stops it from appearing
        // again.
        boolean helpIsShown = preferences.getBoolean("start_help_shown", false);
        if (!helpIsShown) {
            helpView.show();
            (preferences.edit()).putBoolean("start_help_shown", true).apply();
        }
        // Built up front; onStop drops it, and showHintsMenu rebuilds it when it is null.
        createHintsMenu();
    }

    HelpView helpView;

    /**
     * Fills the game-state fields from one of three sources: a started game in the database, a
     * pre-generated ready slot, or crossword generation run right here. In the last two cases the
     * new game is written back as started. Then it starts the thread that refills ready slots.
     */
    private void loadGame() {
        String frCompleteVar;
        String cwCurrentVar;
        String frCurrentVar;
        String incorrectSectionsVar;
        String hintedSectionsVar;
        String horWords;
        String verWords;
        // cwCurrent starts null, and only the started-game branch sets it; for a new game
        // completeGame therefore leaves the field empty instead of loading a layout.
        frCompleteArray = new String[0];
        cwCurrent = null;
        if (db == null) db = new DBHelper(context).getReadableDatabase();
        boolean started = dbManager.readStarted(db);
        if (started) {
            frCurrentVar = dbManager.readFrCurrent();
            frCurrent = frCurrentVar;
            // Strip fragments are stored comma-separated in their current strip order.
            frCurrentArray = frCurrentVar.split(",");
            cwCurrentVar = dbManager.readCwCurrent();
            cwCurrent = cwCurrentVar;
            frCompleteVar = dbManager.readFrComplete();
            frComplete = frCompleteVar;
            frCompleteArray = frCompleteVar.split(",");
            cwCompleted = dbManager.readCwCompleted();
            incorrectSectionsVar = dbManager.readIncorrectSections();
            incorrectSections = incorrectSectionsVar;
            hintedSectionsVar = dbManager.readHintedSections();
            hintedSections = hintedSectionsVar;
        } else {
            /*
            cwReadyId - id готового д/с загруженного кроссворда
            */
            int cwReadyId = dbManager.readCwReadyId();
            // A slot id of -1 or less means no ready crossword is waiting.
            if (cwReadyId > -1) {
                frCompleteVar = dbManager.readCwReadyFrComplete(cwReadyId);
                frComplete = frCompleteVar;
                frCompleteArray = frCompleteVar.split(",");
                cwCompleted = dbManager.readCwReadyCwCompleted(cwReadyId);

                // The solution is split a second time because intermix shuffles its array in
                // place; reusing frCompleteArray would scramble the solution order.
                frCurrentArray = intermix(frCompleteVar.split(","));

                horWords = dbManager.readCwReadyHorWords(cwReadyId);
                verWords = dbManager.readCwReadyVerWords(cwReadyId);
                StringBuilder builderFrCurrent = new StringBuilder();
                for (String s : frCurrentArray) {
                    builderFrCurrent.append(s).append(",");
                }
                // split always yields at least one element, so there is always a trailing comma to
                // remove.
                builderFrCurrent.deleteCharAt(builderFrCurrent.length() - 1);
                frCurrentVar = String.valueOf(builderFrCurrent);
                frCurrent = frCurrentVar;

                // Empty field layout plus all-zero flag strings. Each of numOfSectionsH passes
                // adds numOfSectionsV commas and one more, and the last comma is then dropped;
                // with 2 and 3 that gives 7 commas (8 empty entries) and flag strings "000000".
                StringBuilder cwCurrentVarBuilder = new StringBuilder();
                StringBuilder incorrectSectionsBuilder = new StringBuilder();
                StringBuilder hintedSectionsBuilder = new StringBuilder();
                for (int h = 0; h < GameSettings.numOfSectionsH; h++) {
                    for (int v = 0; v < GameSettings.numOfSectionsV; v++) {
                        cwCurrentVarBuilder.append(",");
                        incorrectSectionsBuilder.append(ModeActivity.CORRECT_FRAGMENT);
                        hintedSectionsBuilder.append(ModeActivity.NOT_HINTED_FRAGMENT);
                    }
                    cwCurrentVarBuilder.append(",");
                }
                cwCurrentVarBuilder.deleteCharAt(cwCurrentVarBuilder.length() - 1);
                cwCurrentVar = String.valueOf(cwCurrentVarBuilder);
                incorrectSections = String.valueOf(incorrectSectionsBuilder);
                incorrectSectionsVar = incorrectSections;
                hintedSections = String.valueOf(hintedSectionsBuilder);
                hintedSectionsVar = hintedSections;
                // Stores the dealt game as started, with the shuffled strip order and empty
                // layout, so the next load resumes it.
                dbManager.writeStarted(true, cwCompleted, cwCurrentVar, frComplete, frCurrent, incorrectSectionsVar, hintedSectionsVar, horWords, verWords);
                // Clears the slot so the same crossword is not dealt twice.
                dbManager.writeCwReadyClear(cwReadyId);
            } else {
                // No ready slot: the event goes to Crashlytics with every statistics entry as a
                // custom key, a data dump is posted, and a crossword is generated on the calling
                // thread.
                Log.i("cw_ready", "start");
                FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
                SharedPreferences sp = getSharedPreferences(GameStatistics.GAME_STATE, MODE_PRIVATE);
                String userId = sp.getString(GameStatistics.USER_ID, "unknown");
                fc.setUserId(userId);
                Map<String, Object> statsMap = GameStatistics.getStatisticsDataMap(this);
                CustomKeysAndValues.Builder kavBuilder = new CustomKeysAndValues.Builder();
                for (Map.Entry<String, Object> entry : statsMap.entrySet()) {
                    kavBuilder.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
                fc.setCustomKeys(kavBuilder.build());
                fc.setCustomKey("__error", "no_ready_crosswords");
                fc.recordException(new Throwable("no_ready_crosswords"));
                postGenerationError();

                final Trace cwTrace = FirebasePerformance.getInstance().newTrace("cw_generation");
                cwTrace.start();
                cwTrace.putAttribute("mode", GameSettings.gameModeName);


                String crossword = null;
                boolean isComplete = false;
                int attempts = 0;
                Dictionary dictionary = new Dictionary(this, db, lang);
                // Retries until a crossword completes, with no upper limit; after the tenth
                // attempt, Dictionary.reset_patch runs after every further attempt.
                while (!isComplete) {
                    Crossword2 cw = new Crossword2(this, dictionary, GameSettings.fieldNumOfRows, GameSettings.fieldNumOfColumns, GameSettings.sectionNumOfRows, GameSettings.sectionNumOfColumns);
                    isComplete = cw.complete();
                    if (!isComplete) {
                        cw.clearCrossword();
                    } else {
                        cw.writeUsedWords();
                        crossword = cw.getCrossword();
                    }
                    attempts++;
                    if (attempts > 10) {
                        dictionary.reset_patch();
                    }
                }
                cwTrace.putMetric("attempts_count", attempts);
                Log.i("cw_ready attempts=", String.valueOf(attempts));
                // Field order as written to the database: 0 is the solution fragments, 1 the
                // completed layout, 2 the horizontal words, and 3 the vertical words.
                String[] cwArray = crossword.split(";");

                frCurrentVar = cwArray[0];
                frCurrent = cwArray[0];
                frCompleteVar = cwArray[0];
                frComplete = cwArray[0];

                cwCompleted = cwArray[1];
                // As in the ready-slot branch, the solution and the strip order come from separate
                // splits, because intermix shuffles in place.
                frCompleteArray = frCompleteVar.split(",");
                frCurrentArray = intermix(frCurrentVar.split(","));
                StringBuilder builderFrCurrent = new StringBuilder();
                for (String s : frCurrentArray) {
                    builderFrCurrent.append(s).append(",");
                }
                // The frCurrent field keeps the unshuffled string, while the shuffled order
                // reaches the screen through frCurrentArray and the database through this builder.
                builderFrCurrent.deleteCharAt(builderFrCurrent.length() - 1);

                StringBuilder cwCurrentVarBuilder = new StringBuilder();
                StringBuilder incorrectSectionsBuilder = new StringBuilder();
                StringBuilder hintedSectionsBuilder = new StringBuilder();
                for (int h = 0; h < GameSettings.numOfSectionsH; h++) {
                    for (int v = 0; v < GameSettings.numOfSectionsV; v++) {
                        cwCurrentVarBuilder.append(",");
                        incorrectSectionsBuilder.append(ModeActivity.CORRECT_FRAGMENT);
                        hintedSectionsBuilder.append(ModeActivity.NOT_HINTED_FRAGMENT);
                    }
                    cwCurrentVarBuilder.append(",");
                }
                cwCurrentVarBuilder.deleteCharAt(cwCurrentVarBuilder.length() - 1);
                cwCurrentVar = String.valueOf(cwCurrentVarBuilder);
                incorrectSections = String.valueOf(incorrectSectionsBuilder);
                incorrectSectionsVar = incorrectSections;
                hintedSections = String.valueOf(hintedSectionsBuilder);
                hintedSectionsVar = hintedSections;

                dbManager.writeStarted(true, cwCompleted, cwCurrentVar, cwArray[0], builderFrCurrent.toString(), incorrectSectionsVar, hintedSectionsVar, cwArray[2], cwArray[3]);
                cwTrace.stop();
            }
            // Counts a game start only when a new crossword was dealt, not when a started one is
            // resumed.
            GameStatistics.gameStart(this, GameSettings.gameModeName);
        }
        // pre-generates crosswords for the free slots in the background
        final ModeActivity activity = this;
        threadCwReadyCreate = new Thread(new Runnable() {
            public void run() {
                for (int i=0; i<DBContract.CW_READY_AMOUNT && !Thread.currentThread().isInterrupted(); i++) {
                    if (!dbManager.readCwIsReady(i)) {
                        String crossword = null;
                        boolean isComplete = false;
                        Dictionary dictionary = new Dictionary(activity, db, lang);
                        while (!isComplete) {
                            Crossword2 cw = new Crossword2(activity, dictionary, GameSettings.fieldNumOfRows, GameSettings.fieldNumOfColumns, GameSettings.sectionNumOfRows, GameSettings.sectionNumOfColumns);
                            isComplete = cw.complete();
                            if (!isComplete) {
                                cw.clearCrossword();
                            } else {
                                cw.writeUsedWords();
                                crossword = cw.getCrossword();
                            }
                        }
                        // Same split layout as on-the-spot generation, stored with a pre-shuffled
                        // strip order so loadGame can deal it directly.
                        String[] cwArray = crossword.split(";");

                        String cwCompletedReady = cwArray[1];
                        String frCompletedReady = cwArray[0];
                        String[] frCurrentArrayReady = intermix(cwArray[0].split(","));
                        StringBuilder builderFrCurrentReady = new StringBuilder();
                        for (String s : frCurrentArrayReady) {
                            builderFrCurrentReady.append(s).append(",");
                        }
                        builderFrCurrentReady.deleteCharAt(builderFrCurrentReady.length() - 1);
                        String frCurrentVarReady = String.valueOf(builderFrCurrentReady);
                        dbManager.writeCwReady(i, cwCompletedReady, frCompletedReady, frCurrentVarReady, cwArray[2], cwArray[3]);
                    }
                }
            }
        });
        threadCwReadyCreate.start();
    }

    /**
     * Opens its own database, dumps every mode's data separated by "#" and then the dictionary,
     * and closes it. The dump is posted as JSON on an AsyncTask. It reads the context field, which
     * create sets before loadGame runs.
     */
    private void postGenerationError() {
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        String lang = getSharedPreferences("game_settings", MODE_PRIVATE).getString("language", "rus");
        StringBuilder message = new StringBuilder();
        for (int currentMode = 0; currentMode < GameSettings.MODES_AMOUNT; currentMode++) {
            DBManager dbManager = new DBManager(db, currentMode, lang);
            message.append(dbManager.readAllDataString()).append("#");
        }
        message.append(DBManager.readDBDictionary(db, lang));
        db.close();
        String json = bowlingJson("name_auto_post",
                "email_auto_post",
                "message_auto_post generation_error",
                GameStatistics.getStatisticsData(context),
                message.toString());
        new AsyncRequest().execute(json);
    }

    /**
     * Builds a JSON object with five string fields by plain string concatenation.
     */
    String bowlingJson(String name, String email, String message, String state, String database) {
        return "{"
                + "\"name\":\"" + name + "\""
                + ",\"email\":\"" + email + "\""
                + ",\"message\":\"" + message + "\""
                + ",\"state\":\"" + state + "\""
                + ",\"database\":\"" + database + "\""
                + "}";
    }

    /**
     * Sends a blocking POST and returns the response body, with the call traced by Firebase
     * Performance; try-with-resources closes the response. It must run off the main thread, and
     * AsyncRequest calls it from doInBackground.
     */
    String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(json, FeedbackActivity.JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            return response.body().string();
        }
    }

    /**
     * Generates 100 crosswords in a row and logs each one as a timestamped, quoted,
     * comma-separated line: the completed layout, the fragments, a shuffled fragment order, two
     * empty fields, and the horizontal and vertical words.
     */
    private void testCwGeneration(ModeActivity activity) {
        String crossword;
        boolean isComplete;
        DateFormat dateFormat = new SimpleDateFormat("hh-mm-ss-SSS", Locale.getDefault());

        for (int i=0; i<100; i++) {
            crossword = null;
            Log.i("cw_ready2", "start "+GameSettings.gameModeName+" "+i);
            isComplete = false;
            Dictionary dictionary = new Dictionary(activity, db, lang);
            String cwCompletedStr = "";
            String frCompletedStr = "";
            String frCurrentStr = "";
            String horWords = "";
            String verWords = "";
            while (!isComplete) {
                Crossword2 cw = new Crossword2(activity, dictionary, GameSettings.fieldNumOfRows, GameSettings.fieldNumOfColumns, GameSettings.sectionNumOfRows, GameSettings.sectionNumOfColumns);
                isComplete = cw.complete();
                if (!isComplete) {
                    cw.clearCrossword();
                } else {
                    cw.writeUsedWords();
                    crossword = cw.getCrossword();
                    frCompletedStr = cw.fragmentsStr.toString();
                    cwCompletedStr = cw.cwString.toString();
                    horWords = cw.horWords.toString();
                    verWords = cw.verWords.toString();
                }
            }
            String[] cwArray = crossword.split(";");

            String cwCompletedReady = cwArray[1];
            String frCompletedReady = cwArray[0];
            String[] frCurrentArrayReady = intermix(cwArray[0].split(","));
            StringBuilder frCurrentVarBuilderReady = new StringBuilder();
            for (String s : frCurrentArrayReady) {
                frCurrentVarBuilderReady.append(s).append(",");
            }
            frCurrentVarBuilderReady.deleteCharAt(frCurrentVarBuilderReady.length() - 1);
            frCurrentStr = frCurrentVarBuilderReady.toString();
            Date date = new Date();
            String dateTime = dateFormat.format(date);
            Log.i("cw_ready2", dateTime+" '"+
                    cwCompletedStr+"','"+
                    frCompletedStr.toString()+"','"+
                    frCurrentStr+"','','','"+
                    horWords+"','"+
                    verWords
            );
        }
    }

    /**
     * Derives every block size from the display. The game column is at most 9/16 of the height
     * wide; the ad block is 8% and the top block 10% of the height; the field fills the column
     * minus 1% margins, and cells come from the field column count. If the blocks overflow the
     * height, the field and predictor sizes shrink by one shared scale. If they fit, GAME_HEIGHT
     * is reduced instead.
     */
    private void calculateSizes() {
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        GAME_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        // On a 1080x1920 display, 1920 / 16 * 9 gives 1080, so the game uses the full width.
        GAME_WIDTH = Math.min(SCREEN_WIDTH, (GAME_HEIGHT/16)*9);
        AD_BLOCK_HEIGHT = (int)(GAME_HEIGHT*0.08);
        TOP_BLOCK_HEIGHT = (int)(GAME_HEIGHT*0.10);
        TOP_ELEMENT_MARGIN_HOR = GAME_WIDTH / 50;
        SCORE_WIDTH = (int)(GAME_WIDTH*0.4);
        SCORE_HEIGHT = (int)(TOP_BLOCK_HEIGHT*0.9);
        TOP_BUTTON_WIDTH = (int)(GAME_WIDTH*0.25);
        TOP_BUTTON_HEIGHT = (int)(TOP_BLOCK_HEIGHT*0.65);
        FIELD_MARGIN_HOR = GAME_WIDTH / 100;
        FIELD_MARGIN_VER = GAME_HEIGHT / 100;
        FIELD_WIDTH = GAME_WIDTH - FIELD_MARGIN_HOR*2;
        CELL_SIZE = FIELD_WIDTH / GameSettings.fieldNumOfColumns;
        // The extra 1% leaves a little room beyond the exact row height; for example, with 88 px
        // cells and 12 rows, 1056 * 1.01 gives 1066.
        FIELD_HEIGHT = (int)(CELL_SIZE*GameSettings.fieldNumOfRows*1.01);
        MAIN_BLOCK_HEIGHT = FIELD_HEIGHT + FIELD_MARGIN_VER*2;
        PREDICTOR_MARGIN_HOR = 0;
        PREDICTOR_MARGIN_VER = 0;
        PREDICTOR_WIDTH = CELL_SIZE*GameSettings.sectionNumOfColumns;
        PREDICTOR_HEIGHT = CELL_SIZE*GameSettings.sectionNumOfRows;
        BOTTOM_BLOCK_HEIGHT = PREDICTOR_HEIGHT + PREDICTOR_MARGIN_VER*2;
        ENDING_BUTTON_HEIGHT = TOP_BUTTON_HEIGHT;
        // The bottom block must also hold the two ending buttons; with 124 px buttons that is at
        // least 322 px, which beats a 264 px predictor.
        BOTTOM_BLOCK_HEIGHT = (int)Math.max(BOTTOM_BLOCK_HEIGHT, ENDING_BUTTON_HEIGHT*2*1.3);
        // With 153 + 192 + 1104 + 322 = 1771 against 1920, nothing overflows, so the else branch
        // runs.
        if (AD_BLOCK_HEIGHT + TOP_BLOCK_HEIGHT + MAIN_BLOCK_HEIGHT + BOTTOM_BLOCK_HEIGHT > GAME_HEIGHT) {
            // scale is above 1 here, so dividing by it fits the main and bottom blocks exactly
            // into what the ad and top blocks leave over; TOP_BUTTON and ending sizes are not
            // scaled.
            float scale = (float)(MAIN_BLOCK_HEIGHT + BOTTOM_BLOCK_HEIGHT)/((float)(GAME_HEIGHT) - AD_BLOCK_HEIGHT - TOP_BLOCK_HEIGHT);
            MAIN_BLOCK_HEIGHT = (int)(MAIN_BLOCK_HEIGHT/scale);
            FIELD_MARGIN_HOR = (int)(FIELD_MARGIN_HOR/scale);
            FIELD_MARGIN_VER = (int)(FIELD_MARGIN_VER/scale);
            FIELD_WIDTH = (int)(FIELD_WIDTH/scale);
            FIELD_HEIGHT = (int)(FIELD_HEIGHT/scale);
            CELL_SIZE = (int)(CELL_SIZE/scale);
            BOTTOM_BLOCK_HEIGHT = (int)(BOTTOM_BLOCK_HEIGHT/scale);
            PREDICTOR_MARGIN_HOR = (int)(PREDICTOR_MARGIN_HOR/scale);
            PREDICTOR_MARGIN_VER = (int)(PREDICTOR_MARGIN_VER/scale);
            PREDICTOR_WIDTH = (int)(PREDICTOR_WIDTH/scale);
            PREDICTOR_HEIGHT = (int)(PREDICTOR_HEIGHT/scale);
        } else {
            // In the example, 1920 * 1426 / 1575 gives GAME_HEIGHT 1738; the help and words views
            // are later built with this height.
            GAME_HEIGHT = (int)(GAME_HEIGHT * ((float)(MAIN_BLOCK_HEIGHT + BOTTOM_BLOCK_HEIGHT)/((float)(GAME_HEIGHT) - AD_BLOCK_HEIGHT - TOP_BLOCK_HEIGHT)));
        }
    }

    /**
     * Needs frCurrent and frCurrentArray from loadGame and the views from createGameScreen. A
     * saved layout, with its incorrect and hinted flags, goes to the field, and one predictor per
     * strip entry goes to the scroll.
     */
    private void completeGame() {
        if (cwCurrent != null) {
            fieldView.complete(gameSettings, cwCurrent, incorrectSections, hintedSections);
        }
        predictorViews = new PredictorView[frCurrentArray.length];
        // "".split(",") gives one empty element, so this check keeps an empty strip from getting
        // one blank predictor.
        if (!frCurrent.equals("")) {
            for (int i = 0; i < frCurrentArray.length; i++) {
                predictorViews[i] = new PredictorView(this, gameManager, PREDICTOR_WIDTH);
                predictorViews[i].setLayoutParams(paramsPredictorView);
                predictorViews[i].setFigure(getFragment(frCurrentArray[i]));
                predictorViews[i].setOnTouchListener(predictorViewTouchListener);
                scrollView.addPredictorTo(predictorViews[i]);
            }
        }
        scrollView.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screenshot is taken while the game is still on screen and becomes the snapshot
        // image.
        Bitmap fullScreenshot = getScreenShot();
        try {
            // Persists the field layout and strip order; any exception here, including one raised
            // because the views were never built, is swallowed so the pause goes on.
            dbManager.writeGameStatus(fieldView.getCwCurrent(), scrollView.getFrCurrent());
        } catch (Exception e) {
        }
        if (!noSave) {
            gameSaving.saveSnapshot(null, fullScreenshot, true);
        }
        // Reset on every pause, so each noSave request skips exactly one save.
        noSave = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also closes the ending message and hints menu, and the references are then dropped;
        // showHintsMenu rebuilds the menu when needed.
        hideLoadingScreen();
        gameEndingMessage = null;
        hintsMenu = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (threadCwReadyCreate != null) {
            // The field is cleared before the interrupt, and the loop checks the flag only between
            // slots, so a slot in progress still finishes.
            Thread remoteThread = threadCwReadyCreate;
            threadCwReadyCreate = null;
            remoteThread.interrupt();
        }
        signInAnonymously();
        purchaseView.endConnection();
    }

    /**
     * Empties the field and the strip so the following loadGame and completeGame start from
     * nothing.
     */
    private void clearGame() {
        fieldView.clearField();
        scrollView.clearPredictors();
    }

    /**
     * Builds a fragment from its string at the section size set in GameSettings.
     */
    private CwFragment getFragment(String figureString) {
        return new CwFragment(this.context, gameSettings, GameSettings.sectionNumOfRows, GameSettings.sectionNumOfColumns, figureString);
    }

    /**
     * Offers resume, help and exit; exiting finishes the activity, whose onPause then stores the
     * game and saves a snapshot.
     */
    private void showPauseMenu() {
        final GameMenu pauseMenu = new GameMenu(this, getResources().getString(R.string.menu));
        View.OnClickListener resumeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMenu.close();
            }
        };
        pauseMenu.setMenuItem(getResources().getString(R.string.resume), resumeListener);

        View.OnClickListener helpListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpView.show();
                pauseMenu.close();
            }
        };

        pauseMenu.setMenuItem(getResources().getString(R.string.help), helpListener);

        final Activity activity = this;
        View.OnClickListener exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        };

        pauseMenu.setMenuItem(getResources().getString(R.string.exit), exitListener);

        pauseMenu.show();
    }

    /**
     * No only closes the message; Yes deals a new game through playAgain and then closes it.
     */
    private void createGameEndingMessage() {
        gameEndingMessage = new GameMessage(this, getResources().getString(R.string.congratulations), getResources().getString(R.string.crossword_completed));
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeGameEndingMessage();
            }
        };
        gameEndingMessage.addButton(GameMessage.BUTTON_NO, getResources().getString(R.string.no), closeListener);
        View.OnClickListener continueListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAgain();
                closeGameEndingMessage();
            }
        };
        gameEndingMessage.addButton(GameMessage.BUTTON_YES, getResources().getString(R.string.yes), continueListener);
    }

    private void showGameEndingMessage() {
        createGameEndingMessage();
        // Set before the message appears, so the field listener refuses drags while the ending is
        // shown.
        gameEnd = true;
        gameEndingMessage.show();
        scoreView.reloadScore();
        // The strip gives way to the play-again and show-words buttons until playAgain swaps them
        // back.
        scrollView.setVisibility(View.GONE);
        llEndingBottom.setVisibility(View.VISIBLE);
    }

    private void closeGameEndingMessage() {
        if (gameEndingMessage != null) {
            gameEndingMessage.close();
        }
    }

    private void showGameIncorrectMessage() {
        final GameMessage gameIncorrectMessage = new GameMessage(this, getString(R.string.oops_x), getString(R.string.crossword_incorrect));
        gameIncorrectMessage.addButton(GameMessage.BUTTON_NO, getString(R.string.no), GameMessage.ACTION_CLOSE);
        View.OnClickListener listenerOkey = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markIncorrectFragments();
                gameIncorrectMessage.close();
                hints.spendCoins(Hints.ON_HINT_CORRECT);
                reloadHintsText();
            }
        };
        gameIncorrectMessage.addButton(GameMessage.BUTTON_YES, getString(R.string.yes), listenerOkey);
        gameIncorrectMessage.show();
    }

    private void endGame() {
        dbManager.writeEnded();
    }

    /**
     * Shows the loading overlay and an interstitial video, then deals and shows a new game and
     * unlocks play. The overlay is hidden again by hideLoadingScreen, which onStop calls.
     */
    private void playAgain() {
        showLoadingScreen();
        adMob.showAdMobVideo(this);
        clearGame();
        loadGame();
        completeGame();
        wordsView2.clear();
        wordsView2.setWords(dbManager.readHorWords() + "," + dbManager.readVerWords());
        scrollView.setVisibility(View.VISIBLE);
        llEndingBottom.setVisibility(View.GONE);
        gameLock = false;
        gameEnd = false;
    }

    public void showLoadingScreen() {
        llLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the ending message and hints menu; both calls check for null.
     */
    public void hideLoadingScreen() {
        llLoading.setVisibility(View.INVISIBLE);
        closeGameEndingMessage();
        closeHintsMenu();
    }

    /**
     * The field layout string is compared with the solution list, so a solved field produces
     * exactly frComplete. A solved game ends, rewards coins by mode and levels up the statistics.
     */
    private void checkCorrectComplete() {
        if (fieldView.getCwCurrent().equals(frComplete)) {
            endGame();
            showGameEndingMessage();
            // Coin rewards depend on the mode; 15x15/9, 15x15/15, 18x18/36 and XxX give none.
            if (mode == GameSettings.MODE_s9x9_f9 || mode == GameSettings.MODE_s9x12_f9 || mode == GameSettings.MODE_s12x12_f9) {
                hints.earnCoins(Hints.FOR_COMPLETE_10);
            }
            if (mode == GameSettings.MODE_s12x12_f12) {
                hints.earnCoins(Hints.FOR_COMPLETE_15);
            }
            if (mode == GameSettings.MODE_s12x12_f16) {
                hints.earnCoins(Hints.FOR_COMPLETE_20);
            }
            if (mode == GameSettings.MODE_s12x15_f20) {
                hints.earnCoins(Hints.FOR_COMPLETE_25);
            }
            if (mode == GameSettings.MODE_s15x15_f25) {
                hints.earnCoins(Hints.FOR_COMPLETE_30);
            }
            reloadHintsText();
            GameStatistics.levelUp(this, GameSettings.gameModeName, scoreView.getScore());
        } else {
            // With the strip empty and no incorrect flag stored, the player is offered the
            // incorrect-fragment check. Once that check writes a "1", the offer does not return
            // until the flags are cleared again.
            if (scrollView.getPredictorsCount() == 0 && !dbManager.readIncorrectSections().contains(INCORRECT_FRAGMENT)) {
                showGameIncorrectMessage();
            }
        }
    }

    /**
     * Compares each field entry with the solution at the same index, marks or unmarks that
     * section, and persists the flags; "ab,cd" against "ab,dc" gives "01".
     */
    private void markIncorrectFragments() {
        StringBuilder builder = new StringBuilder();
        String[] currentCwArray = fieldView.getCwCurrent().split(",");
        for (int i = 0; i < currentCwArray.length; i++) {
            if (!currentCwArray[i].equals(frCompleteArray[i])) {
                fieldView.markIncorrectFragment(i);
                builder.append(INCORRECT_FRAGMENT);
            } else {
                fieldView.unmarkIncorrectFragment(i);
                builder.append(CORRECT_FRAGMENT);
            }
        }
        dbManager.writeIncorrectFragments(builder.toString());
    }

    /**
     * Three items: the fragment hint opens hint mode when enough coins remain, the reward item
     * shows a rewarded ad, and the buy item opens the purchase view. Each one closes the menu
     * after it runs.
     */
    private void createHintsMenu() {
        hintsMenu = new GameMenu(this, "Подсказки");

        View.OnClickListener openHintsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hints.isEnoughCoins(Hints.ON_HINT_FRAGMENT)) {
                    showHintFragment();
                } else {
                    // showError builds the code 1000 + ERROR_HINTS_NOT_ENOUGH, and only 1000 maps
                    // to the not-enough message.
                    showError(1, Hints.ERROR_HINTS_NOT_ENOUGH);
                }
                closeHintsMenu();
            }
        };
        hintsMenu.setMenuItem(getString(R.string.hint_fragment), openHintsListener);

        final ModeActivity activity = this;
        View.OnClickListener rewardListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adMob.showAdModReward(activity);
                closeHintsMenu();
            }
        };
        hintsMenu.setMenuItem(getString(R.string.get_coins), rewardListener);

        View.OnClickListener buyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseView();
                closeHintsMenu();
            }
        };
        hintsMenu.setMenuItem(getString(R.string.buy_coins), buyListener);
    }

    public void showPurchaseView() {
        purchaseView.create();
        purchaseView.show();
    }

    public void closePurchaseView() {
        if (purchaseView != null) {
            purchaseView.close();
        }
    }

    /**
     * Credits the coins for the named purchase and clears the waiting marks on the button and the
     * menu.
     */
    public void getPurchaseCoins(String purchase) {
        hints.earnCoins(Hints.getByPromoName(purchase));
        reloadHintsText();
        bHints.setCoinsWaiting(false);
        hintsMenu.setWarming(false);
    }

    public void setPurchaseWaiting(String purchase) {
        bHints.setCoinsWaiting(true, purchase);
        // The %num% placeholder is replaced with the number of coins waiting.
        String msg = getString(R.string.waiting_receipt_coins)
                .replaceAll("%num%", String.valueOf(hints.getCoinsWaitingAmount()));
        hintsMenu.setWarmingMsg(msg);
        hintsMenu.setWarming(true);
    }

    public void showCoinsPurchased() {
        GameMessage coinsPurchasedMsg = new GameMessage(this, "Монеты получены", "Вы получили 100 монет");
        coinsPurchasedMsg.show();
    }

    /**
     * Credits the reward-video amount and refreshes the coin count on the hints button.
     */
    public void getRewardBonus() {
        hints.earnCoins(Hints.FOR_AD_VIDEO);
        reloadHintsText();
    }

    private void showHintsMenu() {
        if (hintsMenu == null) {
            createHintsMenu();
        }
        hintsMenu.show();
    }

    private void closeHintsMenu() {
        if (hintsMenu != null) {
            hintsMenu.close();
        }
    }

    /**
     * Shows the close button, the hint overlay and the explanation, and routes field touches to
     * the hint listener until closeHintFragment.
     */
    private void showHintFragment() {
        bCloseHint.setVisibility(View.VISIBLE);
        llHintFragment.setVisibility(View.VISIBLE);
        tvHintExplain.setVisibility(View.VISIBLE);
        fieldView.setOnTouchListener(fieldViewHintTouchListener);
    }

    private void closeHintFragment() {
        bCloseHint.setVisibility(View.INVISIBLE);
        llHintFragment.setVisibility(View.INVISIBLE);
        tvHintExplain.setVisibility(View.INVISIBLE);
        fieldView.setOnTouchListener(fieldViewTouchListener);
    }

    /**
     * Shows the current coin balance on the hints button; called after every earn or spend in this
     * activity.
     */
    private void reloadHintsText() {
        bHints.reloadAmountCoins(hints.amountCoins());
    }

    /**
     * Joins group and number as group * 1000 + number; group 3, number 2 gives 3002, the
     * no-internet video message. Unlisted codes get the generic error text.
     */
    public void showError(int group, int number) {
        int code = group * 1000 + number;
        String errTotalMessage = "";
        switch (code) {
            case 1000:
                errTotalMessage = getResources().getString(R.string.err_hints_not_enough);
                break;
            case 3000:
            case 3001:
            case 3003:
                errTotalMessage = getResources().getString(R.string.err_video_not_loaded_unknown);
                break;
            case 3002:
                errTotalMessage = getResources().getString(R.string.err_video_not_loaded_no_internet);
                break;
            default:
                errTotalMessage = getResources().getString(R.string.err_unknown);
                break;
        }
        GameMessage message = new GameMessage(this, getResources().getString(R.string.oops_x), errTotalMessage);
        message.addButton(0, getResources().getString(R.string.close), GameMessage.ACTION_CLOSE);
        message.show();
    }

    private void showWords() {
        wordsView2.show();
        GameStatistics.wordsViewed(this);
    }

    /**
     * noSave is set before finish, so the onPause caused by finishing does not save a snapshot.
     */
    @Override
    public void goToSaveGame() {
        Intent intent = new Intent(this, SavingActivity.class);
        startActivity(intent);
        noSave = true;
        finish();
    }

    /**
     * Shuffles in place, swapping each position with a random one anywhere in the array, and
     * returns the same array; for example, ["a","b","c"] might become ["c","a","b"].
     */
    private String[] intermix(String[] strings) {
        Random r = new Random();
        for (int i = 0; i < strings.length; i++) {
            int index = r.nextInt(strings.length);
            String temp = strings[i];
            strings[i] = strings[index];
            strings[index] = temp;
        }
        return strings;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * On success, statistics are sent only when a database is open; failures are only logged.
     */
    private void signInAnonymously() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (db != null) {
                                GameStatistics.sendStatistics(context, dbManager);
                            }
                        } else {
                            Log.w("ContentValues", "signInAnonymously:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Links the current Firebase user to an email credential and sends statistics when the link
     * succeeds.
     */
    private void linkAccount() {
        AuthCredential credential = EmailAuthProvider.getCredential("", "");
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (db != null) {
                                GameStatistics.sendStatistics(context, dbManager);
                            }
                        }
                    }
                });
    }

    @Override
    public void updateUi() {

    }

    /**
     * Posts one JSON string in the background; the response body, or the IOException message, is
     * stored in response.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncRequest extends AsyncTask<String, Integer, Integer> {

        final String[] response = {null};

        @Override
        protected Integer doInBackground(String... json) {
            String url = "https://feedback.example/mobile_games/wordjigsaw/post_feedback.php";
            try {
                response[0] = post(url, json[0]);
            } catch (IOException e) {
                e.printStackTrace();
                response[0] = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}

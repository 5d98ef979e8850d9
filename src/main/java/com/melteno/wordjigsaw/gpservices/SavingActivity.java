/*
 * Provides a screen where the player signs in with Google (games sign-in plus the Drive app-folder
 * scope) and saves or restores game progress as cloud snapshots through a GameSaving helper.
 * onCreate builds the sign-in client, hands it to GameSaving and tries a silent sign-in, which
 * onResume repeats. Button clicks start the sign-in intent, sign out, save, or open the snapshot
 * list. Their results come back through onActivityResult, which sends them by request code to
 * GameSaving's load, save or conflict-resolution methods. updateUi switches panels according to
 * gameSaving.isSignedIn(), and the dialogs shown on a click are hidden once any activity result
 * arrives.
 */
package com.melteno.wordjigsaw.gpservices;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.melteno.wordjigsaw.BasicActivity;
import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.Mylog;

@SuppressWarnings("deprecation")
public class SavingActivity extends BasicActivity
        implements View.OnClickListener {

    /**
     * Created in onCreate from this activity and the sign-in client; every handler here passes
     * cloud work to it, so it must exist before updateUi reads isSignedIn.
     */
    private GameSaving gameSaving;
    /**
     * Built once in onCreate with the games sign-in defaults plus the Drive app-folder scope;
     * shared with gameSaving and used here only to get the sign-in intent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Used only as the fallback retry count when a load or save result has no "retrycount" extra;
     * the value is then passed on to resolveSnapshotConflict.
     */
    public static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 50;

    /**
     * Account last passed to onConnected, compared by reference; updateUi and the greeting read
     * gameSaving.mSignedInAccount, not this field.
     */
    GoogleSignInAccount mSignedInAccount = null;
    /**
     * RC_SIGN_IN must match the sign-in branch in onActivityResult, or the result is ignored.
     */
    public void startSignInIntent() { startActivityForResult(mGoogleSignInClient.getSignInIntent(), GameSaving.RC_SIGN_IN); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch handles one GameSaving request code; whichever branch runs, or none, the
        // dialogs are hidden at the end of the method.
        if (requestCode == GameSaving.RC_SIGN_IN) {
            Mylog.i(Mylog.TAG, "RC_SIGN_IN");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so
                // onConnected runs only with an account.
                onConnected(task.getResult(ApiException.class));
            } catch (ApiException apiException) {
                // 12501: the user cancelled the account picker
                String message = apiException.getStatusCode() == 12501
                        ? getString(R.string.you_did_not_choose_account_to_sign_in)
                        : getString(R.string.signin_other_error);
                // The sign-in bar is restored and the panels refreshed before the error dialog is
                // shown.
                onDisconnected();
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        } else if (requestCode == GameSaving.RC_LIST_SAVED_GAMES) {
            Mylog.i(Mylog.TAG, "RC_LIST_SAVED_GAMES");
            // The saved-games list can return with no intent; then nothing is loaded or created.
            if (intent != null) {
                if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {

                    // Load a snapshot.
                    Mylog.i(Mylog.TAG, "RC_LIST_SAVED_GAMES intent != null");
                    SnapshotMetadata snapshotMetadata
                            = intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    // The current save name is set from the chosen snapshot before loading, so
                    // GameSaving holds the name of the snapshot being loaded.
                    gameSaving.setCurrentSaveName(snapshotMetadata.getUniqueName());

                    // Load the game data from the Snapshot
                    gameSaving.loadFromSnapshot(snapshotMetadata);

                } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                    // Create a new snapshot named with a unique string
                    Mylog.i(Mylog.TAG, "RC_LIST_SAVED_GAMES intent == null");
                    // The millisecond clock gives names that differ between presses at different
                    // times; a clock value of 12345 would give "snapshotTemp-12345".
                    String unique = Long.toString(System.currentTimeMillis());
                    gameSaving.setCurrentSaveName("snapshotTemp-" + unique);

                    // Null metadata is passed, so the name set just above is the only snapshot
                    // identity given for this save.
                    gameSaving.saveSnapshot(null);
                }
            }
        } else if (requestCode == GameSaving.RC_SELECT_SNAPSHOT) {
            Mylog.i(Mylog.TAG, "RC_SELECT_SNAPSHOT Selected a snapshot!");
            // Any result other than RESULT_OK, such as a cancelled pick, is only logged.
            if (resultCode == RESULT_OK) {
                if (intent != null && intent.hasExtra("snapshotmeta")) {
                    Mylog.i(Mylog.TAG, "RC_SELECT_SNAPSHOT intent != null");
                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata
                            = intent.getParcelableExtra("snapshotmeta");
                    gameSaving.setCurrentSaveName(snapshotMetadata.getUniqueName());
                    Mylog.i(Mylog.TAG, "ok - loading " + gameSaving.getCurrentSaveName());
                    gameSaving.loadFromSnapshot(snapshotMetadata);
                } else {
                    Mylog.i(Mylog.TAG, "RC_SELECT_SNAPSHOT intent == null");
                    // If there is a problem, output an error message
                    Mylog.i(Mylog.TAG, "Expected snapshot metadata but found none.");
                }
            } else {
                Mylog.i(Mylog.TAG, "RC_SELECT_SNAPSHOT resultCode != RESULT_OK");
            }
        } else if (requestCode == GameSaving.RC_LOAD_SNAPSHOT) {
            Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT Loading a snapshot resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                if (intent != null && intent.hasExtra("snapshotmeta")) {
                    // Load a snapshot.
                    Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT intent != null");
                    // A non-null "conflictId" sends the result to conflict resolution with the
                    // request code, retry count and metadata; otherwise the snapshot is simply
                    // loaded.
                    String conflictId = intent.getStringExtra("conflictId");
                    // Example: a result without a "retrycount" extra gives retryNum 50.
                    int retryNum = intent.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
                    SnapshotMetadata snapshotMetadata
                            = intent.getParcelableExtra("snapshotmeta");
                    if (conflictId != null) {
                        Mylog.i(Mylog.TAG, "resolving " + snapshotMetadata);
                        gameSaving.resolveSnapshotConflict(requestCode, conflictId, retryNum, snapshotMetadata);
                    } else {
                        // now load it...
                        gameSaving.loadFromSnapshot(snapshotMetadata);
                    }
                } else {
                    Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT intent == null");
                }
            } else {
                Mylog.i(Mylog.TAG, "RC_LOAD_SNAPSHOT resultCode != RESULT_OK");
            }
        } else if (requestCode == GameSaving.RC_SAVE_SNAPSHOT) {
            if (resultCode == RESULT_OK) {
                if (intent != null && intent.hasExtra("snapshotmeta")) {
                    Mylog.i(Mylog.TAG, "RC_SAVE_SNAPSHOT intent != null");
                    String conflictId = intent.getStringExtra("conflictId");
                    // As for RC_LOAD_SNAPSHOT, a missing "retrycount" becomes
                    // MAX_SNAPSHOT_RESOLVE_RETRIES.
                    int retryNum = intent.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
                    SnapshotMetadata snapshotMetadata
                            = intent.getParcelableExtra("snapshotmeta");
                    // Same split as the load branch: a conflict id goes to resolution, otherwise
                    // the metadata is saved.
                    if (conflictId != null) {
                        Mylog.i(Mylog.TAG, "resolving " + snapshotMetadata);
                        gameSaving.resolveSnapshotConflict(requestCode, conflictId, retryNum, snapshotMetadata);
                    } else {
                        // now save it...
                        gameSaving.saveSnapshot(snapshotMetadata);
                    }
                } else {
                    Mylog.i(Mylog.TAG, "RC_SAVE_SNAPSHOT intent == null");
                }
            } else {
                Mylog.i(Mylog.TAG, "RC_SAVE_SNAPSHOT resultCode != RESULT_OK");
            }
        }
        // Runs for every request code, matched or not, so the alert from the sign-in click and the
        // save or restore progress dialog are dismissed when a result returns.
        hideProgressDialog();
        hideAlertDialog();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Mylog.i(Mylog.TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Fullscreen and portrait are set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
// draw
        setContentView(R.layout.activity_settings);

        // The client must exist before GameSaving is constructed, because its constructor takes
        // it.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());

        gameSaving = new GameSaving(this, mGoogleSignInClient);
        // Silent sign-in is started here; updateUi below shows the state known at this point.
        gameSaving.signInSilently();

        // Set the onClick listeners for the button bar
        findViewById(R.id.button_sign_in).setOnClickListener(this);
        findViewById(R.id.button_sign_out).setOnClickListener(this);

        // Set the onClick listeners for the main buttons
        findViewById(R.id.bn_restore_game).setOnClickListener(this);
        findViewById(R.id.bn_save_game).setOnClickListener(this);

        updateUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mylog.i(Mylog.TAG, "onResume()");
        gameSaving.signInSilently();
        updateUi();
    }

    @Override
    protected void onStart() {
        // onStart follows onCreate, so gameSaving is already set when updateUi reads it.
        updateUi();
        super.onStart();
    }


    @Override
    protected void onStop() {
        // Closes GameSaving's loading dialog whenever the activity stops being visible.
        gameSaving.closeLoadingDialog();
        super.onStop();
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Mylog.i(Mylog.TAG,"onConnected(): connected to Google APIs");
        // Reference comparison: onAccountChanged runs only when a different account object
        // arrives, but the UI is refreshed either way.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            onAccountChanged();
        }

        updateUi();
    }

    /**
     * Shows the sign-out bar after the account has changed.
     */
    private void onAccountChanged() {
        Mylog.i(Mylog.TAG,"Sign-in successful! Loading game state from cloud.");

        showSignOutBar();
    }

    private void onDisconnected() {
        Mylog.i(Mylog.TAG,"onDisconnected()");
        showSignInBar();
        updateUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logs the numeric view id, not a resource name.
        Mylog.i(Mylog.TAG, String.format("%s button clicked", id));
        switch (id) {
            case R.id.button_sign_in:

                Mylog.i(Mylog.TAG,"Sign-in button clicked");
                // The alert stays up while the sign-in intent runs; onActivityResult hides it when
                // the result returns.
                showAlertDialog();
                startSignInIntent();
                updateUi();
                break;
            case R.id.button_sign_out:
                Mylog.i(Mylog.TAG,"Sign-out button clicked");
                gameSaving.signOut();
                showSignInBar();
                updateUi();
                break;

            case R.id.bn_save_game:
                Mylog.i(Mylog.TAG,"Save button clicked");
                // The progress dialog is hidden by hideProgressDialog in onActivityResult.
                showProgressDialog(getString(R.string.progress_saving_ppp));
                gameSaving.saveSnapshot(null, true);
                break;
            case R.id.bn_restore_game:
                Mylog.i(Mylog.TAG,"Restore button clicked");
                showProgressDialog(getString(R.string.loading_from_cloud));
                gameSaving.showSnapshots(getString(R.string.title_load_game), false, true);
                updateUi();
                break;
            default:
                // None of the four buttons registered in onCreate reaches this branch; any other
                // view using this listener gets a sign-in prompt when not signed in.
                if (!gameSaving.isSignedIn()) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.please_sign_in))
                            .setNeutralButton(android.R.string.ok, null)
                            .create().show();
                }
                break;
        }
    }

    private void showSignInBar() {
        findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
    }

    private void showSignOutBar() {
        findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
        findViewById(R.id.sign_out_bar).setVisibility(View.VISIBLE);
    }

    private void setSignOutBarUserName() {
        // Set the greeting appropriately on main menu
        TextView tv = findViewById(R.id.tv_sign_out);
        // Reads the layout's current text and replaces its "%name%" placeholder with the account's
        // display name.
        String textName = tv.getText().toString();
        // Shown in place of a name when gameSaving holds no account.
        String name = "???";
        Mylog.i(Mylog.TAG,"string=" + textName);
        Mylog.i(Mylog.TAG,"mSignedInAccount=" + gameSaving.mSignedInAccount);
        if (gameSaving.mSignedInAccount != null) {
            name = gameSaving.mSignedInAccount.getDisplayName();
            Mylog.i(Mylog.TAG,"name1=" + gameSaving.mSignedInAccount.getDisplayName());
            Mylog.i(Mylog.TAG,"name2=" + gameSaving.mSignedInAccount.getEmail());
            Mylog.i(Mylog.TAG,"name3=" + gameSaving.mSignedInAccount.getFamilyName());
            Mylog.i(Mylog.TAG,"name4=" + gameSaving.mSignedInAccount.getGivenName());
            Mylog.i(Mylog.TAG,"name=" + name);
        }
        Mylog.i(Mylog.TAG,"name=" + name);
        // getDisplayName can return null; in that case the text is left as it is.
        if (name != null) {
            textName = textName.replace("%name%", name);
            tv.setText(textName);
        }
    }

    @Override
    public void updateUi() {
        // Signed in shows the main settings panel, the sign-out bar and the greeting; signed out
        // shows the no-sign-in panel and the sign-in bar.
        if (gameSaving.isSignedIn()) {
            Mylog.i(Mylog.TAG,"isSignedIn=true");
            findViewById(R.id.ll_settings_main).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_no_sign_in).setVisibility(View.GONE);
            showSignOutBar();
            setSignOutBarUserName();
        } else {
            Mylog.i(Mylog.TAG,"isSignedIn=false");
            findViewById(R.id.ll_settings_main).setVisibility(View.GONE);
            findViewById(R.id.ll_no_sign_in).setVisibility(View.VISIBLE);
            showSignInBar();
        }
    }

    /**
     * Empty override; this screen does nothing when goToSaveGame is called.
     */
    @Override
    public void goToSaveGame() {

    }
}

/*
 * Manages cloud saves for the game through the Play Games snapshots client. It handles silent
 * sign-in and sign-out, opening, loading and saving a snapshot, conflict handling, and the
 * snapshot picker screen. A successful sign-in creates mSnapshotsClient, which is what isSignedIn
 * reports, and every snapshot call passes that client to SnapshotCoordinator. Loading and saving
 * both go through waitForClosedAndOpen, which waits until the named file is closed and then opens
 * it. Loading reads the JSON contents into the activity and then discards the snapshot; saving
 * compares progress, then writes JSON, a cover image and metadata and commits. Results reach the
 * user through GameMessage dialogs, toasts and updateUi calls on the owning activity.
 */
package com.melteno.wordjigsaw.gpservices;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.melteno.wordjigsaw.BasicActivity;
import com.melteno.wordjigsaw.Hints;
import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.elements.GameMessage;
import com.melteno.wordjigsaw.settings.GameStatistics;
import com.melteno.wordjigsaw.settings.Mylog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one activity and its sign-in client. The snapshots client exists only after a successful
 * sign-in and is cleared on sign-out or a failed sign-in, and snapshot calls pass whatever client
 * is current at that moment.
 */
public class GameSaving {

    /**
     * Request codes that let the activity tell results apart. Within this class,
     * RC_LIST_SAVED_GAMES starts the picker, and RC_LOAD_SNAPSHOT and RC_SAVE_SNAPSHOT are handed
     * to processOpenDataOrConflict.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_LIST_SAVED_GAMES = 9002;
    public static final int RC_SELECT_SNAPSHOT = 9003;
    public static final int RC_SAVE_SNAPSHOT = 9004;
    public static final int RC_LOAD_SNAPSHOT = 9005;
    /**
     * Owning activity. It supplies strings, the screenshot, the JSON game state and UI refreshes,
     * and it scopes the sign-in and sign-out listeners to its lifecycle.
     */
    BasicActivity context;
    private final GoogleSignInClient mGoogleSignInClient;

    /**
     * Non-null exactly while signed in. It is set in onAccountChanged, cleared in onDisconnected,
     * and read at the moment each snapshot call runs.
     */
    private SnapshotsClient mSnapshotsClient = null;
    /**
     * File name used whenever no metadata with a unique name is given; opening by this name
     * creates the file if it does not exist.
     */
    private String currentSaveName = "snapshotTemp";

    /**
     * Progress dialog for loading. loadFromSnapshot creates it lazily, and it is set back to null
     * whenever it is dismissed, so the next load builds a fresh one.
     */
    ProgressDialog mLoadingDialog = null;
    /**
     * Retry budget shared by both silent sign-in methods and never refilled here. Starting at 2, a
     * first failure retries with 1 left, a second retries with 0 left, and a third stops, so at
     * most three attempts happen over the object's life.
     */
    int retrySingIn = 2;

    /**
     * Stores the activity and the sign-in client only; no sign-in happens until one of the silent
     * sign-in methods is called.
     */
    public GameSaving(BasicActivity context, GoogleSignInClient googleSignInClient) {
        this.context = context;
        this.mGoogleSignInClient = googleSignInClient;
    }

    /**
     * Tries a sign-in without UI only when not already signed in. Success builds the snapshots
     * client through onConnected; failure clears it and retries while the shared budget lasts.
     */
    public void signInSilently() {
        Mylog.i(Mylog.TAG, "signInSilently()");
        if (!isSignedIn()){
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(context,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Mylog.i(Mylog.TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Mylog.i(Mylog.TAG, "signInSilently(): failure\n" + task.getException());
                            // Clearing the client and refreshing the UI runs on every failure,
                            // including the final one after the budget is spent.
                            onDisconnected();
                            if (retrySingIn > 0) {
                                retrySingIn--;
                                signInSilently();
                            }
                        }
                    }
                });
            }
    }

    /**
     * Same sign-in and retry flow as signInSilently, but a successful sign-in immediately saves
     * the current game. With null metadata the target is currentSaveName and the cover is a fresh
     * screenshot.
     */
    public void signInSilentlyWithSaving(boolean silent, SnapshotMetadata snapshot, Bitmap bitmap, boolean force) {
        Mylog.i(Mylog.TAG, "signInSilently()");
        if (!isSignedIn()){
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(context,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                Mylog.i(Mylog.TAG, "signInSilently(): success");
                                onConnected(task.getResult());
                                // The three-argument overload passes silent as true and force as
                                // false, so no success message appears, but a larger cloud
                                // progress still triggers the prompt in saveSnapshot.
                                saveSnapshot(null, context.getScreenShot(), true);
                            } else {
                                Mylog.i(Mylog.TAG, "signInSilently(): failure\n" + task.getException());
                                onDisconnected();
                                // Retries draw from the same retrySingIn counter as
                                // signInSilently, so failures in either method use up one shared
                                // budget.
                                if (retrySingIn > 0) {
                                    retrySingIn--;
                                    signInSilentlyWithSaving(false, null, null, true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Signs out and clears the snapshots client afterwards whether or not the sign-out task
     * succeeded, so the app treats itself as signed out either way.
     */
    public void signOut() {
        Mylog.i(Mylog.TAG, "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(context,
                task -> {
                    if (task.isSuccessful()) {
                      Mylog.i(Mylog.TAG, "signOut(): success");
                    } else {
                      handleException(task.getException(), "signOut() failed!");
                      Mylog.i(Mylog.TAG, "signOut(): failed!");
                    }

                    onDisconnected();
                });
    }

    /**
     * Signed-in state comes only from whether a snapshots client exists; the stored account is not
     * consulted.
     */
    public boolean isSignedIn() {
        return mSnapshotsClient != null;
    }
    /**
     * Last account delivered by a successful silent sign-in; isSignedIn does not look at it.
     */
    GoogleSignInAccount mSignedInAccount = null;

    /**
     * Records the account, creates the snapshots client, then refreshes the UI. The refresh comes
     * after onAccountChanged, so it sees isSignedIn as true.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Mylog.i(Mylog.TAG, "onConnected(): connected to Google APIs");
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;
        }

        onAccountChanged(googleSignInAccount);

        context.updateUi();
    }

    /**
     * Builds a new snapshots client bound to the given account on every call, replacing any
     * earlier one.
     */
    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        mSnapshotsClient = Games.getSnapshotsClient(context, googleSignInAccount);

        Mylog.i(Mylog.TAG, "Sign-in successful! Loading game state from cloud.");
        context.updateUi();
    }

    /**
     * Drops the snapshots client so isSignedIn turns false and later snapshot calls receive a null
     * client; the UI is refreshed to show the signed-out state.
     */
    private void onDisconnected() {
        Mylog.i(Mylog.TAG, "onDisconnected()");

        mSnapshotsClient = null;
        context.updateUi();
    }

    /**
    * Handle exceptions in one common place.
    *
    * @param exception the exception that has been thrown
    * @param details   extra details to add context to the error
    */
    private void handleException(Exception exception, String details) {
        // Status stays 0 for anything that is not an ApiException, including a null exception, so
        // only API errors can match the codes checked below.
        int status = 0;

        if (exception instanceof ApiException) {
        ApiException apiException = (ApiException) exception;
        status = apiException.getStatusCode();
        }

        // Every error is logged with its details, its status and the exception, formatted by the
        // resource string.
        String errorString = context.getString(R.string.status_exception_error,
                details, status, exception);
        Mylog.i(Mylog.TAG, (errorString));
        // Three snapshot status codes also show a short toast with their own message; any other
        // status is only logged.
        if (status == 26570) {
            Mylog.i(Mylog.TAG, "Error: Snapshot not found");
            Toast.makeText(context.getBaseContext(), "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
        } else if (status == 26572) {
            Mylog.i(Mylog.TAG, "Error: Snapshot contents unavailable");
            Toast.makeText(context.getBaseContext(), "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
        } else if (status == 26575) {
            Mylog.i(Mylog.TAG, "Error: Snapshot folder unavailable");
            Toast.makeText(context.getBaseContext(), "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
    * Shows the Snapshots UI.  This will let the user either take new snapshots or view
    * current snapshots.
    */
    public void showSnapshots(String title, boolean allowAddButton, boolean allowDelete) {
        // Asks the coordinator for the picker intent, passing the current client, the title, the
        // two button flags and the value 5. It then starts the picker for RC_LIST_SAVED_GAMES, so
        // the outcome arrives in the activity's result callback under that code.
        Mylog.i(Mylog.TAG, "clicked");

            SnapshotCoordinator.getInstance().getSelectSnapshotIntent(
                mSnapshotsClient, title, allowAddButton, allowDelete, 5
            ).addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(Task<Intent> task) {
                    if (task.isSuccessful()) {
                        Mylog.i(Mylog.TAG, "success");
                        context.startActivityForResult(task.getResult(), RC_LIST_SAVED_GAMES);
                    } else {
                        Mylog.i(Mylog.TAG, "failed");
                        handleException(task.getException(), context.getString(R.string.show_snapshots_error));
                    }
                }
            });
    }

    /**
    * Waits until the snapshot is closed and then opens it. If the file doesn't exist yet,
    * it will be created.
    * <p>
    * {@link SnapshotCoordinator#waitForClosed(String)}
    * {@link SnapshotCoordinator#open(SnapshotsClient, String, boolean)}
    *
    * @param snapshotMetadata  metadata of the snapshot to open, or null to use currentSaveName
    * @return the opened snapshot
    */

    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(
            SnapshotMetadata snapshotMetadata) {
        // Metadata is used only when it carries a unique name; otherwise currentSaveName is the
        // file. For example, null metadata with the default name opens, or creates, snapshotTemp.
        final boolean useMetadata = snapshotMetadata != null && snapshotMetadata.getUniqueName() != null;

        if (useMetadata) {
            Mylog.i(Mylog.TAG, "Opening snapshot using metadata: " + snapshotMetadata);
        } else {
            Mylog.i(Mylog.TAG, "Opening snapshot using currentSaveName: " + currentSaveName);
        }

        // The name is captured here as a final local, so a later setCurrentSaveName does not
        // change an open that is already waiting.
        final String filename = useMetadata ? snapshotMetadata.getUniqueName() : currentSaveName;

            Mylog.i(Mylog.TAG, "filename=" + filename);
            SnapshotCoordinator snapshotCoordinator = SnapshotCoordinator.getInstance();
            Mylog.i(Mylog.TAG, "snapshotCoordinator=" + snapshotCoordinator);

            // The wait task completes once the coordinator reports this file closed, so an open
            // does not overlap another operation still holding the same name.
            Task<Result> waitTask = snapshotCoordinator.waitForClosed(filename);
            Mylog.i(Mylog.TAG, "waitTask=" + waitTask);

            // The addOn*Listener calls return the same task, so loggedWaitTask is waitTask. These
            // listeners only log and never change the chain.
            Task<Result> loggedWaitTask = waitTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Mylog.i(Mylog.TAG, "onFailure");
                    handleException(e, "There was a problem waiting for the file to close!");
                }
            }).addOnCompleteListener(new OnCompleteListener<Result>() {
                @Override
                public void onComplete(Task<Result> task) {
                    Mylog.i(Mylog.TAG, "onComplete");
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Mylog.i(Mylog.TAG, "onCanceled");
                }
            }).addOnSuccessListener(new OnSuccessListener<Result>() {
                @Override
                public void onSuccess(Result result) {
                    Mylog.i(Mylog.TAG, "onSuccess");
                }
            });

            Mylog.i(Mylog.TAG, "loggedWaitTask");
            // continueWithTask runs whether the wait succeeded, failed or was cancelled. A failed
            // wait is therefore reported by the listener above, and the open still goes ahead.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =  loggedWaitTask.continueWithTask(
                    new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                        @Override
                        public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(
                                Task<Result> task) throws Exception {

                            try {
                                Mylog.i(Mylog.TAG, "then1/1");
                                Mylog.i(Mylog.TAG, "then1/2");
                            } catch (Exception e) {
                                Mylog.i(Mylog.TAG, "e=" + e.getMessage());
                            }
                            // mSnapshotsClient is read here, when the wait completes. A sign-out
                            // in the meantime would pass null to open.
                            Mylog.i(Mylog.TAG, "then1");
                            // ignore the result, open (creating the file if it doesn't exist)
                            Task<SnapshotsClient.DataOrConflict<Snapshot>> open = useMetadata
                                    ? SnapshotCoordinator.getInstance().open(
                                            mSnapshotsClient, snapshotMetadata)
                                    : SnapshotCoordinator.getInstance().open(
                                            mSnapshotsClient, filename, true);
                            Mylog.i(Mylog.TAG, "then2");
                            // An open failure is reported here and also propagates to openTask.
                            // Callers' failure listeners therefore fire for the same error.
                            return open.addOnFailureListener(error -> {
                                handleException(error, useMetadata ? context.getString(R.string.error_opening_metadata)
                                        : context.getString(R.string.error_opening_filename));
                                        Mylog.i(Mylog.TAG, "");
                                    }
                            );
                        }
                    });
            // These listeners only log. The returned task is openTask itself, so callers attach
            // their own handlers to the same result.
            openTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Mylog.i(Mylog.TAG, "onFailure");

                }
            }).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    Mylog.i(Mylog.TAG, "onComplete");
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Mylog.i(Mylog.TAG, "onCanceled");
                }
            }).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict) {
                    Mylog.i(Mylog.TAG, "onSuccess");
                }
            });
            return openTask;
    }

   /**
     * Load game data from the snapshot.
     * @param snapshotMetadata - metadata of the snapshot to load from.
     */

    public void loadFromSnapshot(SnapshotMetadata snapshotMetadata) {
        // The dialog is created once and reused until it is dismissed. It cannot be cancelled; the
        // success and failure listeners below dismiss it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(context);
            mLoadingDialog.setMessage(context.getString(R.string.loading_from_cloud));
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();

        Mylog.i(Mylog.TAG, "loadFromSnapshot");

        // Whether the file is chosen by metadata or by currentSaveName follows the rules in
        // waitForClosedAndOpen.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> dataOrConflictTask =
            waitForClosedAndOpen(snapshotMetadata);

        Mylog.i(Mylog.TAG, "dataOrConflictTask");
        dataOrConflictTask.addOnSuccessListener(
            new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict) {
                Mylog.i(Mylog.TAG, "onSuccess");
                // A conflict does not stop the load. processOpenDataOrConflict hands back the
                // conflict's server snapshot, so that version is the one read.
                Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT,
                    snapshotDataOrConflict, 0);

                if (snapshot == null) {
                    Mylog.i(Mylog.TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
                } else {
                    try {
                        // An IOException from reading the contents, or contents that are not
                        // JSON, reach the error message.
                        readSavedGame(snapshot);
                        Mylog.i(Mylog.TAG, "Snapshot loaded.");
                        // The success message appears only after setGameStatusByJSON has replaced
                        // the game state with the saved one.
                        GameMessage gameMessage = new GameMessage(context, context.getString(R.string.message),
                                context.getString(R.string.progress_restored_successfully));
                        gameMessage.addButtonClose();
                        gameMessage.show();
                    } catch (IOException e) {
                        Mylog.e(Mylog.TAG, "Error while reading snapshot contents: " + e.getMessage());
                        GameMessage gameMessage = new GameMessage(context, context.getString(R.string.message),
                                context.getString(R.string.error_while_restore_progress));
                        gameMessage.addButtonClose();
                        gameMessage.show();
                    }
                }

                // Dismiss progress dialog and reflect the changes in the UI when complete.
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                .addOnFailureListener(e -> handleException(e,
                    "There was a problem discarding the snapshot!"));
                        // Loading never commits the snapshot; it only discards and closes it. The
                        // dialog is dismissed right away, without waiting for that close to
                        // finish.
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                        context.updateUi();
                    }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // An open failure arrives here after the listener inside waitForClosedAndOpen
                    // has already reported it. Closing the dialog keeps the non-cancellable dialog
                    // from staying on screen.
                    handleException(e, "loadFromSnapshot");
                    closeLoadingDialog();
                    Mylog.i(Mylog.TAG, "OnFailureListener: " + e.getMessage());
                }
            })
            .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    Mylog.i(Mylog.TAG, "OnCompleteListener");
                }
            })
            .addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Mylog.i(Mylog.TAG, "OnCanceledListener");
                }
            });
            Mylog.i(Mylog.TAG, "end");
    }

    /**
     * Reads all bytes and decodes them with the platform default charset, the same charset
     * getBytes uses in writeSnapshot, then hands the parsed object to the activity. A parse
     * failure is rethrown as IOException, so loadFromSnapshot handles read and parse errors in one
     * catch.
     */
    private void readSavedGame(Snapshot snapshot) throws IOException {
        String savedJson = null;
        try {
            savedJson = new String(snapshot.getSnapshotContents().readFully());
            Mylog.i(Mylog.TAG, savedJson);
            context.setGameStatusByJSON(new JSONObject(savedJson));
            Mylog.i(Mylog.TAG, "success");
        } catch (JSONException e) {
            Mylog.i(Mylog.TAG, e.getMessage());
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
    * Special process to handle any conflicts in the snapshot.
    * <p>
    * On a conflict the Server's version of the saved game is accepted.
    *
    * @param requestCode            the request code associated with this callback
    * @param snapshotDataOrConflict the opened snapshot or conflict
    * @param retryCount             retry count for this snapshot
    * @return an updated snapshot for loading/saving
    */

    Snapshot processOpenDataOrConflict(int requestCode,
            SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict,
            int retryCount) {
        // Returns the opened snapshot, or on a conflict the conflict's server snapshot. It does
        // not resolve the conflict itself, so the caller simply works on that version.
        if (!snapshotDataOrConflict.isConflict()) {
            // The data was not a conflict
            return snapshotDataOrConflict.getData();

        } else {

        return snapshotDataOrConflict.getConflict().getSnapshot();
     }
    }

    /**
     * Reopens the same file and takes its data, or the conflict's server snapshot if reading the
     * data throws, then resolves conflictId with it through the coordinator. A snapshot from a
     * successful resolve is fed back to the activity as a RESULT_OK result under requestCode,
     * carrying its frozen metadata as snapshotmeta.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(
            int requestCode,
            String conflictId,
            int retryCount,
            SnapshotMetadata snapshotMetadata) {

        Mylog.i(Mylog.TAG, "Resolving conflict retry count = " + retryCount
                + " conflictid = " + conflictId);

        Task<SnapshotsClient.DataOrConflict<Snapshot>> resultTask = waitForClosedAndOpen(
                snapshotMetadata).continueWithTask(
                new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                        Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(
                            Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        Mylog.i(Mylog.TAG, "resolveSnapshotConflict then1");
                        Mylog.i(Mylog.TAG, "task=" + task);
                        // getResult throws if the open failed. That makes this continuation throw,
                        // so resultTask fails before any resolve is attempted.
                        Mylog.i(Mylog.TAG, "task.getResult()=" + task.getResult());
                        Snapshot snapshot = null;
                        try {
                            snapshot = task.getResult().getData();
                            Mylog.i(Mylog.TAG, "data=" + snapshot);
                        } catch (Exception e) {
                            Mylog.i(Mylog.TAG, "e=" + e.getMessage());
                            // The fallback picks the server side of the conflict, the same choice
                            // processOpenDataOrConflict makes.
                            snapshot = task.getResult().getConflict().getSnapshot();
                            Mylog.i(Mylog.TAG, "getConflictingSnapshot=" + snapshot);
                        } finally {
                            Mylog.i(Mylog.TAG, "finally");
                        }
                        Mylog.i(Mylog.TAG, "resolveSnapshotConflict then2");

                        return SnapshotCoordinator.getInstance()
                                .resolveConflict(mSnapshotsClient, conflictId, snapshot)
                                .addOnCompleteListener(pOpen -> {
                                    Mylog.i(Mylog.TAG, "resolveSnapshotConflict addOnCompleteListener");
                                    // A failed resolve is reported here and also by the failure
                                    // listener below, because both are attached to the same task.
                                    if (!pOpen.isSuccessful()) {
                                        handleException(pOpen.getException(),
                                                "There was a problem opening a file for resolving the conflict!");
                                        return;
                                    }

                                    // If resolving yields another conflict, this returns that
                                    // conflict's server snapshot, so a non-null snapshot is still
                                    // passed on.
                                    Snapshot pSnapshot = processOpenDataOrConflict(requestCode, pOpen.getResult(), retryCount);
                                    Mylog.i(Mylog.TAG, "resolved snapshot conflict - snapshot is "
                                            + pSnapshot);
                                    if (pSnapshot != null) {
                                        Intent data = new Intent("");
                                        // Frozen metadata is an immutable copy, which lets it
                                        // travel in the intent as a parcelable extra.
                                        data.putExtra("snapshotmeta",
                                                pSnapshot.getMetadata().freeze());
                                        // Passing the original request code lets the activity's
                                        // result handling continue whichever request, load or
                                        // save, led to the conflict.
                                        context.startOnActivityResult(requestCode, BasicActivity.RESULT_OK, data);  
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        handleException(e, "loadFromSnapshot");
                                        Mylog.i(Mylog.TAG, "OnFailureListener: " + e.getMessage());
                                    }
                                })
                                .addOnCanceledListener(new OnCanceledListener() {
                                    @Override
                                    public void onCanceled() {
                                        Mylog.i(Mylog.TAG, "OnCanceledListener");
                                    }
                                });
                    }
                });
        return resultTask;
    }

    /**
     * Save the current game state to the snapshot.
     */
    public void saveSnapshot(SnapshotMetadata snapshotMetadata) {
        // Uses a fresh screenshot as the cover, shows the success message, and keeps the progress
        // check.
        saveSnapshot(snapshotMetadata, context.getScreenShot(), false, false);
    }
    /**
     * Same as the one-argument form, except that force lets the caller skip the progress check.
     */
    public void saveSnapshot(SnapshotMetadata snapshotMetadata, boolean force) {
        saveSnapshot(snapshotMetadata, context.getScreenShot(), false, force);
    }
    /**
     * Takes the cover image and the silent flag from the caller and never forces.
     */
    public void saveSnapshot(SnapshotMetadata snapshotMetadata, Bitmap bitmap, boolean slient) {
        saveSnapshot(snapshotMetadata, bitmap, slient, false);
    }
    /**
     * Opens the target, then either discards it and prompts, when the cloud save has more
     * completed levels and force is false, or writes the current state and commits it. For
     * example, cloud progress 12 against 10 local levels prompts, while 12 against 12 overwrites,
     * because the check is strictly greater.
     */
    public void saveSnapshot(SnapshotMetadata snapshotMetadata, Bitmap bitmap, boolean silent, boolean force) {

        Mylog.i(Mylog.TAG, "Saving snapshot using metadata: " + snapshotMetadata);

        // Open the snapshot; if the cloud save has more completed levels and saving is not forced,
        // offer to go to progress management instead of overwriting it.
       waitForClosedAndOpen(snapshotMetadata).addOnCompleteListener(
           new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    Mylog.i(Mylog.TAG, "onComplete");

                    try {
                        // getResult throws when the open failed. The catch at the end only logs
                        // it, so nothing beyond the report from waitForClosedAndOpen is shown.
                        SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict = task.getResult();
                        Snapshot snapshotToWrite = processOpenDataOrConflict(RC_SAVE_SNAPSHOT,
                        snapshotDataOrConflict, 0);

                        if (snapshotToWrite == null) {
                            Mylog.i(Mylog.TAG, "snapshotToWrite == null");
                            return;
                        }

                        // The cloud progress value is the level count stored by writeSnapshot, so
                        // both sides of this comparison count completed levels.
                        if((snapshotToWrite.getMetadata().getProgressValue() > GameStatistics.getLevels(context)) && !force) {
                            Mylog.i(Mylog.TAG, "context == " + context);
                            // The opened snapshot is closed without committing, so the cloud save
                            // stays as it was while the user decides.
                            SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshotToWrite);
                            GameMessage gameMessage = new GameMessage(context, context.getString(R.string.message),
                                    "У вас имеется сохранённый прогресс с бóльшим количеством пройденных уровней. " +
                                    "Чтобы его восстановить или сохранить вместо него текущий прогресс " +
                                    "перейдите в раздел \"Управление прогрессом\". Перейти сейчас?");
                            gameMessage.addButton(GameMessage.BUTTON_NO, context.getString(R.string.later), GameMessage.ACTION_CLOSE);
                            gameMessage.addButton(GameMessage.BUTTON_YES, context.getString(R.string.yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.goToSaveGame();
                                }
                            });
                            gameMessage.setCancelable(false);
                            // The prompt is not shown while the activity is finishing.
                            if (!context.isFinishing())
                            gameMessage.show();
                        } else {

                            Mylog.i(Mylog.TAG, "Writing data to snapshot: "
                                    + snapshotToWrite.getMetadata().getUniqueName());
                            // The write task completes after the coordinator commits and closes
                            // the snapshot; only then is the activity's progress dialog hidden.
                            writeSnapshot(snapshotToWrite, bitmap).addOnCompleteListener(
                                    writeTask -> {
                                        if (writeTask.isSuccessful()) {
                                            Mylog.i(Mylog.TAG, "Snapshot saved!");
                                            context.hideProgressDialog();
                                            // silent suppresses only the success message; a failed
                                            // write is still reported through handleException.
                                            if (!silent) {
                                                GameMessage gameMessage = new GameMessage(context, context.getString(R.string.message),
                                                        context.getString(R.string.progress_save_successfully));
                                                gameMessage.addButtonClose();
                                                gameMessage.show();
                                            }
                                        } else {

                                            // Save failed...
                                            handleException(writeTask.getException(),
                                                    context.getString(R.string.write_snapshot_error));
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        Mylog.i(Mylog.TAG, "error: " + e.getMessage());
                    }
                }
            });
    }

   /**
     * Write a snapshot.  This will commit the game state, the metadata and the bitmap
     * (as the cover image).
     *
     * @param snapshot   - snapshot to save to
     * @param coverImage - cover image
     * @return The metadata for the written snapshot.
     */

    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, Bitmap coverImage) {

        // Contents and the metadata change are prepared on the open snapshot, and nothing reaches
        // the cloud until commitAndClose, whose task goes back to saveSnapshot. The progress value
        // set below is the completed-level count that saveSnapshot later compares against.
        Mylog.i(Mylog.TAG, "writeSnapshot");
        // Write the game state
        snapshot.getSnapshotContents().writeBytes(context.getGameStatusByJSON().getBytes());

        // Timestamp for the description, formatted as day.month.year with hours, minutes, seconds
        // and time zone in the device locale. The description puts device, save time, levels and
        // coins on separate lines.
        String currentDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z",
            Locale.getDefault()).format(new Date());

        // Create the snapshotMetadata change
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
            .setProgressValue(GameStatistics.getLevels(context))
            .setCoverImage(coverImage)
            .setDescription(context.getString(R.string.gadget_c) + Build.BRAND + " " + Build.MODEL + " \n"
                + context.getString(R.string.date_and_time_of_saving_c) + currentDate + " \n"
            + context.getString(R.string.levels_completed_c) +  GameStatistics.getLevels(context) + " \n"
            + context.getString(R.string.coins_amount_c) + Hints.getAmountCoins(context))
            .build();

        // Commit the operation
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot,
                metadataChange);
    }

   /**
     * Starts the activity that lets the user select one of the given snapshots.
     *
     * @param requestCode - request code for the started activity.
     * @param snapshots   - snapshots to choose from.
     * @param conflictId  - ID of the conflict being resolved.
     * @param retryCount  - retry count for this snapshot.
     */

    private void selectSnapshotItem(int requestCode,
            ArrayList<Snapshot> snapshots,
            String conflictId,
            int retryCount) {

        // Each snapshot's metadata is frozen into an immutable copy so the list can go into the
        // intent as parcelables. An empty input gives an empty list extra.
        ArrayList<SnapshotMetadata> snapshotMetadataArrayList = new ArrayList<>(snapshots.size());
        for (Snapshot snapshot : snapshots) {
            SnapshotMetadata frozen =  snapshot.getMetadata().freeze();
            snapshotMetadataArrayList.add(frozen);
        }

        Intent selectSnapshotIntent = new Intent(context, SelectSnapshotActivity.class);
        selectSnapshotIntent.putParcelableArrayListExtra(
            "snapshotmetaList",
            snapshotMetadataArrayList);
        // The extra keys snapshotmetaList, conflictId and retrycount are the exact names any
        // reader of this intent must use.
        selectSnapshotIntent.putExtra("conflictId", conflictId);
        selectSnapshotIntent.putExtra("retrycount", retryCount);

        Mylog.i(Mylog.TAG, "Starting activity to select snapshot requestCode=" +
                requestCode);
        // The user's choice returns to the activity's result callback under the given request
        // code.
        context.startActivityForResult(selectSnapshotIntent, requestCode);
    }

   /**
     * Returns the currentSaveName used for working with snapshot files.
     *
     * @return The currentSaveName of the snapshot.
     */
    public String getCurrentSaveName() {
        // Name used by loads and saves that receive no usable metadata; it defaults to
        // snapshotTemp.
        return currentSaveName;
    }

    /**
     * Allows setting of the currentSaveName used for working with snapshot files.
     *
     * @param value The new currentSaveName for the snapshot.
     */
    public void setCurrentSaveName(String value) {
        // Affects only operations started after the change; an open that is already waiting keeps
        // the name it captured.
        currentSaveName = value;
    }

    public void closeLoadingDialog(){
        // Does nothing when no dialog exists. Resetting the field to null makes the next
        // loadFromSnapshot create a new dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}

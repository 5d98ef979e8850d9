/*
 * Drives SavingActivity, and one game mode activity, under Robolectric to check five things: the
 * sign-in views, saving and restoring progress through snapshots, the save made when a game
 * pauses, the JSON round trip of the game state, and SnapshotCoordinator's queueing of opens of
 * one snapshot. startChild and returnResult play the host's part for child activities such as the
 * account and snapshot pickers. startChild stops the caller and builds the child from the intent
 * it started. returnResult restarts the caller, hands it the child's result and resumes it.
 * setProgress writes coins, total levels and the mode-0 row of game_status_rus directly, and the
 * assertions read those same three stores back.
 */
package com.melteno.wordjigsaw.gpservices;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotPickerActivity;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotStore;
import com.google.android.gms.tasks.Task;
import com.melteno.wordjigsaw.Hints;
import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.modes.Mode_s9x9_f9_Activity;
import com.melteno.wordjigsaw.settings.GameStatistics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavingTest {

    @Test
    public void signInShowsAccountNameAndSavePanelAndSignOutGoesBack() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the first check.
        ActivityController<SavingActivity> c = Robolectric.buildActivity(SavingActivity.class).setup();
        SavingActivity a = c.get();
        idle();
        // shown lists the visible views in its own fixed id order, so this string depends only on
        // which of the four views are visible.
        assertEquals("[sign_in_bar, ll_no_sign_in]", shown(a));

        // signIn picks the picker row "Игрок (player@localhost)", so the sign-out bar below should
        // name the account "Игрок".
        signIn(c);
        assertEquals("[sign_out_bar, ll_settings_main]", shown(a));
        assertEquals("Вы вошли как Игрок", ((TextView) a.findViewById(R.id.tv_sign_out)).getText().toString());

        // One idle is enough for the sign-out callback to run and swap the views back.
        a.findViewById(R.id.button_sign_out).performClick();
        idle();
        assertEquals("[sign_in_bar, ll_no_sign_in]", shown(a));
    }

    @Test
    public void saveThenRestoreBringsBackCoinsAndLevels() throws Exception {
        ActivityController<SavingActivity> c = Robolectric.buildActivity(SavingActivity.class).setup();
        SavingActivity a = c.get();
        signIn(c);
        // The progress is set after sign-in, so the save below stores exactly 40 coins and 3
        // levels.
        setProgress(a, 40, 3);

        a.findViewById(R.id.bn_save_game).performClick();
        idle();
        assertTrue(dialogText().contains(a.getString(R.string.progress_save_successfully)));
        // The first listed snapshot's progress value equals the 3 levels set, so a save records
        // total levels as the snapshot's progress.
        assertEquals(3, new SnapshotStore(a).list().get(0).getProgressValue());

        // Progress is zeroed so that the restore below has to bring each value back; with the old
        // values left in place, the asserts would pass without a restore.
        setProgress(a, 0, 0);
        a.findViewById(R.id.bn_restore_game).performClick();
        Activity picker = startChild(c, SnapshotPickerActivity.class);
        // The picker row reads the levels_completed_c text followed by the snapshot's progress, so
        // appending 3 finds the snapshot saved above. click returns false, and the assert fails,
        // when no row shows it.
        assertTrue(click(picker.getWindow().getDecorView(), a.getString(R.string.levels_completed_c) + 3));
        returnResult(c, picker);

        assertTrue(dialogText().contains(a.getString(R.string.progress_restored_successfully)));
        assertEquals(40, Hints.getAmountCoins(a));
        assertEquals(3, GameStatistics.getLevels(a));
        // The restore reaches all three stores that setProgress wrote: the coins preference, the
        // level_total statistic and the database row for mode 0 in "rus".
        assertEquals(3, DBManager.readLevel(a, 0, "rus"));

        // a snapshot gone when it is opened: the error shows and the loading dialog goes
        a.findViewById(R.id.bn_restore_game).performClick();
        picker = startChild(c, SnapshotPickerActivity.class);
        // The only snapshot is deleted after the picker is up but before a row is picked, so the
        // open that the pick starts finds nothing.
        new SnapshotStore(a).delete(new SnapshotStore(a).list().get(0).getUniqueName());
        assertTrue(click(picker.getWindow().getDecorView(), a.getString(R.string.levels_completed_c) + 3));
        returnResult(c, picker);
        assertEquals("Error: Snapshot not found", ShadowToast.getTextOfLatestToast());
        // The latest alert dialog is the loading dialog shown for the restore; it must be
        // dismissed on the error path as well.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gameSavesOnPauseAndOffersProgressManagementWhenCloudHasMoreLevels() throws Exception {
        ActivityController<SavingActivity> s = Robolectric.buildActivity(SavingActivity.class).setup();
        signIn(s);
        // The application context shares its preferences and database with every activity, so
        // progress written here is what the game screen sees.
        Context app = s.get().getApplicationContext();
        setProgress(app, 0, 5);
        // The game screen is built while signed in, so its pause can write to the cloud.
        ActivityController<Mode_s9x9_f9_Activity> game = Robolectric.buildActivity(Mode_s9x9_f9_Activity.class).setup();
        idle();

        setProgress(app, 0, 6);
        game.pause();
        idle();
        // Pausing the game uploads the local total of 6, which becomes the snapshot's progress.
        assertEquals(6, new SnapshotStore(app).list().get(0).getProgressValue());

        setProgress(app, 0, 2);
        // With 2 levels locally and 6 in the cloud, the second pause finds the cloud ahead.
        // Instead of saving, it asks the user, in a prompt whose text mentions a larger number of
        // completed levels.
        game.resume().pause();
        idle();
        assertTrue(dialogText().contains("бóльшим количеством пройденных уровней"));
        assertTrue(click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), app.getString(R.string.yes)));
        // Answering yes starts SavingActivity from the game screen, read from the game's shadow as
        // its next started activity.
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), started.getComponent().getClassName());

        // the prompt's snapshot was closed, so progress management can save over it
        SavingActivity a = Robolectric.buildActivity(SavingActivity.class, started).setup().get();
        idle();
        a.findViewById(R.id.bn_save_game).performClick();
        idle();
        assertTrue(dialogText().contains(a.getString(R.string.progress_save_successfully)));
        // The save replaces the cloud's 6 with the local 2, so an explicit save from progress
        // management writes the local state even when the cloud is ahead.
        assertEquals(2, new SnapshotStore(app).list().get(0).getProgressValue());
    }

    @Test
    public void gameStateJsonRoundTripRestoresPreferencesAndDatabase() throws Exception {
        SavingActivity a = Robolectric.buildActivity(SavingActivity.class).setup().get();
        // Three preferences of three types check that each value comes back with its type.
        a.getSharedPreferences("game_settings", 0).edit().putBoolean("sound", true).putString("language", "rus")
                .putFloat("volume", 0.5f).commit();
        setProgress(a, 40, 3);
        String saved = a.getGameStatusByJSON();

        // The preferences are cleared and an unrelated key is added, so the check of the
        // preference count below shows whether the restore replaces the file or merges into it.
        a.getSharedPreferences("game_settings", 0).edit().clear().putInt("stale", 1).commit();
        setProgress(a, 7, 0);
        a.setGameStatusByJSON(new JSONObject(saved));

        // Three entries means "stale" is gone; a merge would have left four.
        assertEquals(3, a.getSharedPreferences("game_settings", 0).getAll().size());
        assertTrue(a.getSharedPreferences("game_settings", 0).getBoolean("sound", false));
        // A delta of 0 demands the exact float back.
        assertEquals(0.5f, a.getSharedPreferences("game_settings", 0).getFloat("volume", 0), 0);
        assertEquals(40, Hints.getAmountCoins(a));
        assertEquals(3, GameStatistics.getLevels(a));
        assertEquals(3, DBManager.readLevel(a, 0, "rus"));

        // a backup without the language's database restores the rest
        setProgress(a, 7, 0);
        // An empty game_database object has no table for the language. The coins still come back
        // (7 becomes 40), while the level row keeps the 0 that setProgress just wrote.
        a.setGameStatusByJSON(new JSONObject(saved).put("game_database", new JSONObject()));
        assertEquals(40, Hints.getAmountCoins(a));
        assertEquals(0, DBManager.readLevel(a, 0, "rus"));
    }

    @Test
    public void secondOpenOfASnapshotWaitsUntilTheFirstIsClosed() {
        // The snapshots client is built from the application; the coordinator is a shared
        // singleton, so opens from any caller queue on the same name.
        SnapshotsClient client = Games.getSnapshotsClient(RuntimeEnvironment.getApplication(), null);
        SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();
        Task<SnapshotsClient.DataOrConflict<Snapshot>> first = coordinator.open(client, "rule", true);
        Task<SnapshotsClient.DataOrConflict<Snapshot>> second = coordinator.open(client, "rule", true);
        // waitForClosed is asked for while one open is pending and one is queued, so its task
        // completes only after both have been closed.
        Task<Result> allClosed = coordinator.waitForClosed("rule");
        idle();
        assertTrue(first.isSuccessful());
        // The second open of "rule" is held back while the first is still open.
        assertFalse(second.isComplete());

        coordinator.discardAndClose(client, first.getResult().getData());
        idle();
        assertTrue(second.isSuccessful());
        // Closing the first lets the queued open proceed, so "rule" is open again and allClosed
        // stays pending.
        assertFalse(allClosed.isComplete());

        coordinator.commitAndClose(client, second.getResult().getData(), new SnapshotMetadataChange.Builder().build());
        idle();
        // Only once the second snapshot is committed and closed is nothing left open under "rule".
        assertTrue(allClosed.isSuccessful());
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock, so posted callbacks
     * and task listeners finish before the next assertion.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in through the account picker that SavingActivity starts, as a device would. */
    private static void signIn(ActivityController<SavingActivity> c) {
        c.get().findViewById(R.id.button_sign_in).performClick();
        // The sign-in click asks for the account picker for a result; startChild checks that class
        // and starts it.
        Activity picker = startChild(c, AccountPickerActivity.class);
        assertTrue(click(picker.getWindow().getDecorView(), "Игрок (player@localhost)"));
        returnResult(c, picker);
    }

    /**
     * Takes the intent the caller last started for a result; getNextStartedActivityForResult
     * consumes it and gives null when there is none, and the field access then fails. The caller
     * is paused and stopped first, as Android stops an activity covered by a child, and the child
     * is then built from the very intent it was started with.
     */
    private static <T extends Activity> T startChild(ActivityController<? extends Activity> c, Class<T> type) {
        idle();
        Intent intent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        c.pause().stop();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void returnResult(ActivityController<? extends Activity> c, Activity child) {
        // The child must have called finish; before that it has no result to hand back.
        assertTrue(child.isFinishing());
        // Android calls onActivityResult after the caller restarts and before it resumes; restart,
        // receiveResult and resume keep that order.
        c.restart();
        shadowOf(c.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        c.resume();
        idle();
    }

    /**
     * Writes one progress state into the three stores the app reads. commit is synchronous, so the
     * next read sees the values. The same level count goes into both the statistics preference and
     * the database.
     */
    private static void setProgress(Context context, int coins, int levels) {
        context.getSharedPreferences(Hints.COINS, 0).edit().putInt(Hints.COINS, coins).commit();
        context.getSharedPreferences(GameStatistics.GAME_STATE, 0).edit().putInt("level_total", levels).commit();
        try (SQLiteDatabase db = new DBHelper(context).getWritableDatabase()) {
            // Only the "rus" table and its mode 0 row are set; the asserts read that same row
            // through DBManager.readLevel.
            db.execSQL("update game_status_rus set level = ? where mode = 0", new Object[] {levels});
        }
    }

    private static String shown(Activity a) {
        List<String> names = new ArrayList<>();
        for (int id : new int[] {R.id.sign_in_bar, R.id.sign_out_bar, R.id.ll_no_sign_in, R.id.ll_settings_main}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) {
                names.add(a.getResources().getResourceEntryName(id));
            }
        }
        // For example, before sign-in this gives "[sign_in_bar, ll_no_sign_in]".
        return names.toString();
    }

    private static String dialogText() {
        // Reads the latest dialog even after it has been dismissed, since its window views are
        // still held.
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    private static String text(View v) {
        // Depth-first, each TextView's text followed by "|", hidden views included. A title "A"
        // and a message "B" give "A|B|", so a test can match one text with contains.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Clicks the view that shows the text, or the nearest parent that takes the click. */
    private static boolean click(View v, String s) {
        // The match uses contains, so part of a row's text is enough; the first match in
        // depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), s)) {
                return true;
            }
        }
        // False when no view under v shows s; callers wrap the call in assertTrue.
        return false;
    }
}

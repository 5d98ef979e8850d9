/*
 * Drives the secondary screens under Robolectric: the policy page opened from the menu, the help
 * dialog opened from the reference screen, the mode chooser, the loading screen, and the rate
 * prompt that MainActivity shows on return from a game. Views are found by their displayed text
 * through a recursive search, and dialogs through ShadowDialog's record of shown dialogs. Before
 * starting the menu, the rate test writes finished levels into the game's database. It then checks
 * the delay kept in the GAME_STATE shared preferences.
 */
package com.melteno.wordjigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.elements.GameLoadingActivity;
import com.melteno.wordjigsaw.modes.ChooseActivity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f12_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f16_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f15_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f25_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x9_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_sXxX_fX_Activity;
import com.melteno.wordjigsaw.settings.GameStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /** The view showing this text, or the clickable view around it when clickable is set. */
    private static View find(View root, String text, boolean clickable) {
        // The search is depth first in child order, so the first match in layout order wins.
        // contentEquals compares a styled CharSequence by its characters without calling toString.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // With clickable set, the loop climbs parents until one has a click listener. If none
            // has one, the climb reaches a non-View parent and the cast throws.
            View v = root;
            while (clickable && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        // Null means no TextView in this subtree shows the text. Callers that click or read the
        // result would then throw.
        return null;
    }

    private static View content(Activity activity) {
        // android.R.id.content is the frame holding the activity's own layout, so searches skip
        // the window decor around it.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void policyOpensFromMenuWithTitleAndTextAndBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu starts the policy screen for a result, which is why the next line reads
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        find(content(main), main.getString(R.string.policy), true).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PolicyActivity.class.getName(), started.getComponent().getClassName());

        // The screen is built from the captured intent, so it receives whatever extras the menu
        // put in it.
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, started).setup().get();
        View title = find(content(policy), policy.getString(R.string.policy), false);
        assertTrue(title.isShown());
        // This assumes the title and a ScrollView are siblings in one LinearLayout, with the
        // scroll at index 1. The body check looks only for a word stem, so the wording around it
        // can change.
        ScrollView scroll = (ScrollView) ((LinearLayout) title.getParent()).getChildAt(1);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("статистик"));

        // isFinishing is true only once finish has been called, so back must end the screen.
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void referenceHelpButtonOpensHelpDialogAndClosingFinishes() {
        ReferenceActivity reference = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        find(content(reference), reference.getString(R.string.help), true).performClick();
        Intent started = shadowOf(reference).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        // HelpActivity shows its content in a dialog, so the title is searched in the latest
        // dialog's decor view, not in the activity's content.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View title = find(dialog.getWindow().getDecorView(), help.getString(R.string.reference), false);
        assertNotNull(title);
        // The close button is found by position from the title: the title's parent's fourth child
        // is the bottom bar, and the bar's fourth child is the button. Reordering either layout
        // breaks this step.
        ViewGroup bottom = (ViewGroup) ((ViewGroup) title.getParent()).getChildAt(3);
        bottom.getChildAt(3).performClick(); // the close button
        // Idling the main looper lets the dismissal and anything it posts run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(help.isFinishing());
    }

    @Test
    public void chooserShowsModesOnItsBackgroundAndEachOpensItsMode() {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        LinearLayout llChoose = choose.findViewById(R.id.llChoose);
        assertNotNull(llChoose.getBackground());
        Class<?>[] modes = {Mode_s9x9_f9_Activity.class, Mode_s9x12_f9_Activity.class,
                Mode_s12x12_f9_Activity.class, Mode_s12x12_f12_Activity.class, Mode_s12x12_f16_Activity.class,
                Mode_s15x15_f9_Activity.class, Mode_s15x15_f15_Activity.class, Mode_s15x15_f25_Activity.class,
                Mode_sXxX_fX_Activity.class};
        // The child count must equal the nine listed modes, so every child is a mode button.
        // Clicking child i must start modes[i].
        assertEquals(modes.length, llChoose.getChildCount());
        for (int i = 0; i < modes.length; i++) {
            llChoose.getChildAt(i).performClick();
            assertEquals(modes[i].getName(),
                    shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loadingScreenShowsItsLayout() {
        GameLoadingActivity loading = Robolectric.buildActivity(GameLoadingActivity.class).setup().get();
        // The text ends in the single ellipsis character, so three separate dots would not match.
        assertTrue(find(content(loading), "Загрузка…", false).isShown());
    }

    /** Returns from a game as the menu's mode button starts it; the prompt shown, or null. */
    private static Dialog returnFromGame(MainActivity main) {
        // ShadowDialog keeps every dialog shown during the test, so the count is taken first. Only
        // a rise in the count means this return produced a new prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        find(content(main), "Размер 9x9 / 9 фрагментов", true).performClick();
        // This delivers RESULT_CANCELED for the intent the mode button just started, as if the
        // player came back from the game. Each call therefore starts and returns from one game.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private static void finishLevels(int count) {
        // This uses DBManager on the app's writable database with the arguments 0 and "rus", and
        // calls writeEnded count times. The rate test depends on that tally.
        DBManager status = new DBManager(new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(), 0, "rus");
        for (int i = 0; i < count; i++) status.writeEnded();
    }

    @Test
    public void ratePromptAfterTenLevelsLaterRaisesThresholdRateOpensStoreOnce() {
        // The test name and the fallback of 10 read below put the first prompt after ten levels.
        // Eleven are written so the count is already past that.
        finishLevels(11);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = returnFromGame(main);
        assertNotNull(find(prompt.getWindow().getDecorView(), main.getString(R.string._white_stars_5), false));

        // After "Позже" (Later) the prompt must close and the stored delay must read 110. A second
        // return with the same 11 levels must show nothing.
        find(prompt.getWindow().getDecorView(), "Позже", true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertEquals(110, main.getSharedPreferences(GameStatistics.GAME_STATE, Context.MODE_PRIVATE)
                .getInt("message_rate_game_delay", 10));
        assertNull(returnFromGame(main));

        // Another 100 levels bring the total to 111, past the stored 110, so a fresh MainActivity
        // prompts again.
        finishLevels(100);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prompt = returnFromGame(main);
        // "Оценить" (Rate) must start an ACTION_VIEW intent whose data is the url_app string.
        // After that no prompt may appear, even with the count still past the delay.
        find(prompt.getWindow().getDecorView(), "Оценить", true).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(main.getString(R.string.url_app)), store.getData());
        assertNull(returnFromGame(main));
    }
}

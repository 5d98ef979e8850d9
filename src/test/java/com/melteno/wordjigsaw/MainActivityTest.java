/*
 * Checks the main menu that MainActivity builds. The first child of the llmain layout must be an
 * image. The remaining children, in order, must carry the seven mode labels and then the three
 * link labels. The test then clicks each of those ten children and reads the intent Robolectric
 * recorded for the click. So the label list and the opened-classes array must follow the layout's
 * child order one to one.
 */
package com.melteno.wordjigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melteno.wordjigsaw.gpservices.SavingActivity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f12_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f16_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s12x15_f20_Activity;
import com.melteno.wordjigsaw.modes.Mode_s15x15_f25_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x12_f9_Activity;
import com.melteno.wordjigsaw.modes.Mode_s9x9_f9_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuShowsLogoModesAndLinksAndOpensModes() {
        // setup() takes the activity through create, start and resume, so the menu views exist
        // before findViewById looks them up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout llmain = activity.findViewById(R.id.llmain);

        assertTrue(llmain.getChildAt(0) instanceof ImageView);
        List<String> texts = new ArrayList<>();
        // Starting at 1 skips the logo. The cast throws if any later child is not a TextView, so
        // the loop also checks that every child after the logo is text.
        for (int i = 1; i < llmain.getChildCount(); i++) {
            texts.add(((TextView) llmain.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList(
                "Размер 9x9 / 9 фрагментов",
                "Размер 9x12 / 9 фрагментов",
                "Размер 12x12 / 9 фрагментов",
                "Размер 12x12 / 12 фрагментов",
                "Размер 12x12 / 16 фрагментов",
                "Размер 12x15 / 20 фрагментов",
                "Размер 15x15 / 25 фрагментов",
                "Управление прогрессом",
                activity.getString(R.string.policy),
                "Отправить отзыв"), texts);

        // Entry i belongs to child i + 1, because child 0 is the logo. For example, opened[7] is
        // SavingActivity, which is reached by clicking child 8.
        Class<?>[] opened = {Mode_s9x9_f9_Activity.class, Mode_s9x12_f9_Activity.class,
                Mode_s12x12_f9_Activity.class, Mode_s12x12_f12_Activity.class, Mode_s12x12_f16_Activity.class,
                Mode_s12x15_f20_Activity.class, Mode_s15x15_f25_Activity.class, SavingActivity.class,
                PolicyActivity.class, FeedbackActivity.class};
        for (int i = 0; i < opened.length; i++) {
            llmain.getChildAt(i + 1).performClick();
            // Each call takes one recorded start off the list. If a click started nothing, it
            // returns null and the next line throws.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
        }
    }
}

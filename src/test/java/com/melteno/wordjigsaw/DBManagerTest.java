package com.melteno.wordjigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.melteno.wordjigsaw.data.DBHelper;
import com.melteno.wordjigsaw.data.DBManager;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /** A crossword of the current mode's size, all of one letter, and its fragments. */
    static String[] crossword(String letter) {
        int sections = GameSettings.numOfSectionsH * GameSettings.numOfSectionsV;
        String fragment = String.join("", Collections.nCopies(GameSettings.sectionNumOfRows * GameSettings.sectionNumOfColumns, letter));
        return new String[]{String.join("", Collections.nCopies(sections, fragment)), String.join(",", Collections.nCopies(sections, fragment))};
    }

    @Test
    public void readyCrosswordsQueueInTheirModesTableAndAreTakenFromTheFront() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        new GameSettings(GameSettings.MODE_s9x9_f9);
        DBManager queue = new DBManager(db, GameSettings.MODE_s9x9_f9, "rus");
        String letters = "абвгд";
        for (int id = 0; id < 5; id++) {
            String[] cw = crossword(letters.substring(id, id + 1));
            queue.writeCwReady(id, cw[0], cw[1], cw[1], "h" + id, "v" + id);
        }
        for (int taken = 0; taken < 5; taken++) {
            assertEquals(0, queue.readCwReadyId());
            assertEquals(crossword(letters.substring(taken, taken + 1))[0], queue.readCwReadyCwCompleted(0));
            assertEquals("h" + taken, queue.readCwReadyHorWords(0));
            queue.writeCwReadyClear(0);
            assertFalse(queue.readCwIsReady(4));
        }
        assertEquals(-1, queue.readCwReadyId());

        // the table is told by the lengths alone, whatever the writer's mode
        for (int mode = 0; mode <= GameSettings.MODE_s18x18_f36; mode++) {
            new GameSettings(mode);
            String[] cw = crossword("е");
            queue.writeCwReady(2, cw[0], cw[1], cw[1], "", "");
            assertEquals(cw[0], new DBManager(db, mode, "rus").readCwReadyCwCompleted(2));
        }
    }
}

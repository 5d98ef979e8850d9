/*
 * Holds the game's shared configuration: numeric and string ids for each field mode, preference
 * key names, and static field dimensions that the constructor fills in for a chosen mode. Because
 * the dimension fields are static, constructing a GameSettings is how a mode gets applied, and
 * every reader sees whichever known mode was constructed last. pxFromDp converts
 * density-independent sizes to pixels using the context's display density. The nested Message
 * class keeps per-message flags, timestamps and counters in the private "game_settings"
 * preferences file, keyed by the message type plus a suffix.
 */
package com.melteno.wordjigsaw.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class GameSettings {

    public static final int MODES_AMOUNT = 9;

    /**
     * These ids are the values the constructor switches on, and each case copies its id into
     * gameMode, so a new mode needs both a constant and a case.
     */
    public static final int MODE_s9x9_f9 = 0;
    public static final int MODE_s9x12_f9 = 1;
    public static final int MODE_s12x12_f9 = 2;
    public static final int MODE_s12x12_f12 = 3;
    public static final int MODE_s12x12_f16 = 4;
    public static final int MODE_s12x15_f20 = 5;
    public static final int MODE_s15x15_f9 = 6;
    public static final int MODE_s15x15_f15 = 7;
    public static final int MODE_s15x15_f25 = 8;
    public static final int MODE_s18x18_f36 = 9;
    public static final int MODE_sXxX_fX = 99;

    /**
     * The matching constructor case stores each string in gameModeName, so these pair one to one
     * with the int ids above.
     */
    public static final String MODE_s9x9_f9_STR = "MODE_s9x9_f9";
    public static final String MODE_s9x12_f9_STR = "MODE_s9x12_f9";
    public static final String MODE_s12x12_f9_STR = "MODE_s12x12_f9";
    public static final String MODE_s12x12_f12_STR = "MODE_s12x12_f12";
    public static final String MODE_s12x12_f16_STR = "MODE_s12x12_f16";
    public static final String MODE_s12x15_f20_STR = "MODE_s12x15_f20";
    public static final String MODE_s15x15_f9_STR = "MODE_s15x15_f9";
    public static final String MODE_s15x15_f15_STR = "MODE_s15x15_f15";
    public static final String MODE_s15x15_f25_STR = "MODE_s15x15_f25";
    public static final String MODE_s18x18_f36_STR = "MODE_s18x18_f36";
    public static final String MODE_sXxX_fX_STR = "MODE_sXxX_fX";

    public static final String TYPE_INT = "Integer";
    public static final String TYPE_LONG = "Long";
    public static final String TYPE_FLOAT = "Float";
    public static final String TYPE_STRING = "String";
    public static final String TYPE_BOOLEAN = "Boolean";
    public static final String TYPE_UNKNOWN = "unknown";

    public static final String DEF_USER_ID = "unknown";

    /**
     * The constructor writes these static fields, and each call with a known mode overwrites all
     * of them. They hold null and zero until the first such call.
     */
    public static String gameModeName;
    public static int gameMode;
    public static int fieldNumOfColumns;
    public static int fieldNumOfRows;
    public static int sectionNumOfColumns;
    public static int sectionNumOfRows;
    /**
     * numOfSectionsH counts sections across and multiplies the column count; numOfSectionsV counts
     * sections down and multiplies the row count.
     */
    public static int numOfSectionsH;
    public static int numOfSectionsV;

    public static final int COUNTDOWN = 30;

    // Settings

    public static final String GAME_SETTINGS = "game_settings";

    public static final String START_HELP_SHOWN = "start_help_shown";
    public static final String ENTRANCE_TO_SAVE = "entrance_to_save";

    public static final String LANGUAGE = "language";
    public static final String LANGUAGE_RUS = "rus";
    /**
     * The default aliases the Russian code, and LANGUAGES lists it as its only entry.
     */
    public static final String LANGUAGE_DEF = LANGUAGE_RUS;

    public static final String[] LANGUAGES = {LANGUAGE_RUS};

    public static final String SOUND = "sound";
    public static final String SESSION_STARTED_TIME = "session_started_time";

    // Sets the field and section dimensions for the given mode; unknown modes leave them unchanged
    public GameSettings(int mode){
        // Every case sets the section size and section counts first, then derives the field size
        // from them. For example, MODE_s12x12_f12 gives 4 sections of 3 columns, so 12 columns,
        // and 3 sections of 4 rows, so 12 rows, for 12 sections in all.
        switch (mode){
            case MODE_s9x9_f9:
                sectionNumOfRows = 3;
                sectionNumOfColumns = 3;
                numOfSectionsH = 3;
                numOfSectionsV = 3;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s9x9_f9;
                gameModeName = MODE_s9x9_f9_STR;
                break;
            case MODE_s9x12_f9:
                // Sections are 3 columns by 4 rows, so the field comes out as 9 columns by 12
                // rows; the mode name puts columns first.
                sectionNumOfRows = 4;
                sectionNumOfColumns = 3;
                numOfSectionsH = 3;
                numOfSectionsV = 3;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s9x12_f9;
                gameModeName = MODE_s9x12_f9_STR;
                break;
            case MODE_s12x12_f9:
                sectionNumOfRows = 4;
                sectionNumOfColumns = 4;
                numOfSectionsH = 3;
                numOfSectionsV = 3;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s12x12_f9;
                gameModeName = MODE_s12x12_f9_STR;
                break;
            case MODE_s12x12_f12:
                sectionNumOfRows = 4;
                sectionNumOfColumns = 3;
                numOfSectionsH = 4;
                numOfSectionsV = 3;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s12x12_f12;
                gameModeName = MODE_s12x12_f12_STR;
                break;
            case MODE_s12x12_f16:
                sectionNumOfRows = 3;
                sectionNumOfColumns = 3;
                numOfSectionsH = 4;
                numOfSectionsV = 4;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s12x12_f16;
                gameModeName = MODE_s12x12_f16_STR;
                break;
            case MODE_s12x15_f20:
                sectionNumOfRows = 3;
                sectionNumOfColumns = 3;
                numOfSectionsH = 4;
                numOfSectionsV = 5;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s12x15_f20;
                gameModeName = MODE_s12x15_f20_STR;
                break;
            case MODE_s15x15_f9:
                sectionNumOfRows = 5;
                sectionNumOfColumns = 5;
                numOfSectionsH = 3;
                numOfSectionsV = 3;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s15x15_f9;
                gameModeName = MODE_s15x15_f9_STR;
                break;
            case MODE_s15x15_f15:
                sectionNumOfRows = 5;
                sectionNumOfColumns = 3;
                numOfSectionsH = 5;
                numOfSectionsV = 3;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s15x15_f15;
                gameModeName = MODE_s15x15_f15_STR;
                break;
            case MODE_s15x15_f25:
                sectionNumOfRows = 3;
                sectionNumOfColumns = 3;
                numOfSectionsH = 5;
                numOfSectionsV = 5;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s15x15_f25;
                gameModeName = MODE_s15x15_f25_STR;
                break;
            case MODE_s18x18_f36:
                sectionNumOfRows = 3;
                sectionNumOfColumns = 3;
                numOfSectionsH = 6;
                numOfSectionsV = 6;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_s18x18_f36;
                gameModeName = MODE_s18x18_f36_STR;
                break;
            // This uses the same geometry as MODE_s12x15_f20 (4 by 5 sections of 3 by 3, giving 12
            // columns and 15 rows) but sets its own id and name.
            case MODE_sXxX_fX:
                sectionNumOfRows = 3;
                sectionNumOfColumns = 3;
                numOfSectionsH = 4;
                numOfSectionsV = 5;
                fieldNumOfColumns = numOfSectionsH * sectionNumOfColumns;
                fieldNumOfRows = numOfSectionsV * sectionNumOfRows;
                gameMode = MODE_sXxX_fX;
                gameModeName = MODE_sXxX_fX_STR;
                break;
            default:
                break;
        }
    }

    /**
     * Multiplies by the display density and truncates toward zero; for example, 10 dp at density
     * 2.75 gives 27.5, which is returned as 27.
     */
    public static int pxFromDp(final int dp, final Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Per-type state in the preferences file: the shown flag is stored under the type itself, the
     * last-shown time in milliseconds under type + "_time", and a call counter under type +
     * "_counter".
     */
    public static class Message{

        public static final String TUTORIAL = "tutorial";
        public static final String APPRECIATE = "appreciate";

        public static final int ABSENTS = -1;
        public static final int NOT_SHOWN = 0;
        public static final int SHOWN = 1;

        private Context context;
        private SharedPreferences mainPreferences;

        /**
         * Opens the private GAME_SETTINGS preferences file once, and every method below reads and
         * writes through that handle.
         */
        public Message(Context context){
            this.context = context;
            this.mainPreferences = context.getSharedPreferences(GAME_SETTINGS, Context.MODE_PRIVATE);
        }

        /**
         * Returns false when the flag was never written.
         */
        public boolean isShown(final String type){
            return mainPreferences.getBoolean(type, false);
        }

        /**
         * Returns true only when the flag is set and at least interval milliseconds have passed
         * since the stored time. For example, an interval of 3600000 with the message shown 30
         * minutes ago returns false. A missing time reads as 0, so a set flag with no time passes
         * any interval up to the current epoch time.
         */
        public boolean isShownInterval(final String type, long interval){
            long currentTime = new Date().getTime();
            long lastTimeShown = mainPreferences.getLong(type + "_time", 0);
            return mainPreferences.getBoolean(type, false) && currentTime - lastTimeShown >= interval;
        }

        /**
         * Every call advances the stored counter, wrapping it to 0 once it would reach counter,
         * and the answer comes from the value read before the update. With counter 3 and the flag
         * set, successive calls read 0, 1, 2, 0 and return false, true, true, false. A counter of
         * 1 or less resets on each call, so once the stored value is 0 it stays 0 and the result
         * is false.
         */
        public boolean isShownCounter(String type, int counter){

            int presentCounter = mainPreferences.getInt(type + "_counter", 0);
            int newCounter = presentCounter + 1;

            if(newCounter >= counter){
                // apply updates the in-memory preferences at once, so the next call reads the new
                // value even before the disk write finishes.
                mainPreferences.edit().putInt(type + "_counter", 0).apply();
            }else{
                mainPreferences.edit().putInt(type + "_counter", newCounter).apply();
            }

            // Testing presentCounter rather than newCounter means the call that wraps the counter
            // back to 0 still returns true.
            return mainPreferences.getBoolean(type, false) && presentCounter != 0;
        }

        /**
         * Sets the flag and stamps the current time in epoch milliseconds, using two separate
         * edits.
         */
        public void setMessageShown(final String type){
            long currentTime = new Date().getTime();
            mainPreferences.edit().putBoolean(type, true).apply();
            mainPreferences.edit().putLong(type + "_time", currentTime).apply();
        }

        /**
         * Clearing resets only the flag and leaves the stored time in place, so getTimeShown still
         * returns the old stamp.
         */
        public void setMessageShown(final String type, boolean shown){
            if (shown) setMessageShown(type);
            else mainPreferences.edit().putBoolean(type, false).apply();
        }

        /**
         * Returns 0 when no time was ever recorded for this type.
         */
        public long  getTimeShown(final String type){
            return mainPreferences.getLong(type + "_time", 0);
        }

    }
}

/*
 * Persists a word-jigsaw game's state in SQLite tables named per language: one game_status_<lang>
 * row per mode holds the game in progress, and game_ready_<lang>_<mode> tables hold prepared
 * crosswords keyed by id. An instance binds a caller-supplied database, a mode and a language, and
 * each of its read and write methods issues one query or update against those tables, leaving the
 * database open for the caller. Static methods open their own database through DBHelper, export
 * every language and mode into one JSON object or restore it, and close the database when done.
 * Export and import must agree on the keys "game_status" and "game_ready_".
 */
package com.melteno.wordjigsaw.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melteno.wordjigsaw.settings.GameSettings;
import com.melteno.wordjigsaw.settings.Mylog;

import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

    /**
     * Supplied by the caller and never closed here; every instance method queries or updates
     * through it.
     */
    private SQLiteDatabase db;
    // текущий режим
    private final int mode;
    /**
     * Suffix appended to every table name, giving game_status_ plus lang and game_ready_ plus
     * lang, an underscore and the mode.
     */
    private final String lang;

    public DBManager (SQLiteDatabase db, int mode, String lang) {
        this.db = db;
        this.mode = mode;
        this.lang = lang;
    }

    /* game status */
    public void writeStarted(boolean started, String cwCompleted, String cwCurrent, String frCompleted, String frCurrent, String incorrectSections, String hintedSections, String horWords, String verWords) {
        // Overwrites every progress column of this mode's game_status row except level; SQLite
        // stores the boolean started as 1 or 0, which readStarted compares against 1.
        ContentValues cv = new ContentValues();
        cv.put("started", started);
        cv.put("crossword_completed", cwCompleted);
        cv.put("crossword_current", cwCurrent);
        cv.put("fragments_completed", frCompleted);
        cv.put("fragments_current", frCurrent);
        cv.put("incorrect_sections", incorrectSections);
        cv.put("hinted_sections", hintedSections);
        cv.put("horizontal_words", horWords);
        cv.put("vertical_words", verWords);
        db.update("game_status_" + lang, cv, "mode = ?", new String[] { String.valueOf(mode) });
    }

    /**
     * Picks the game_ready table from the string lengths alone, not from this instance's mode. For
     * example, a 108-char crossword with 116-char fragments goes to mode 1.
     */
    public void writeCwReady(int id, String cwCompleted, String frCompleted, String frCurrent, String horWords, String verWords) {
        // This local shadows the mode field, so the update goes to whichever game_ready table the
        // lengths select, even one different from this instance's mode.
        int mode;
        // режим определяется по длинам строк кроссворда и фрагментов
        if (cwCompleted.length() == 81 && frCurrent.length() == 89) {
            mode = GameSettings.MODE_s9x9_f9;
        } else if (cwCompleted.length() == 108 && frCurrent.length() == 116) {
            mode = GameSettings.MODE_s9x12_f9;
        } else if (cwCompleted.length() == 144 && frCurrent.length() == 152) {
            mode = GameSettings.MODE_s12x12_f9;
        } else if (cwCompleted.length() == 144 && frCurrent.length() == 155) {
            mode = GameSettings.MODE_s12x12_f12;
        } else if (cwCompleted.length() == 144 && frCurrent.length() == 159) {
            mode = GameSettings.MODE_s12x12_f16;
        } else if (cwCompleted.length() == 180 && frCurrent.length() == 199) {
            mode = GameSettings.MODE_s12x15_f20;
        } else if (cwCompleted.length() == 225 && frCurrent.length() == 233) {
            mode = GameSettings.MODE_s15x15_f9;
        } else if (cwCompleted.length() == 225 && frCurrent.length() == 239) {
            mode = GameSettings.MODE_s15x15_f15;
        } else if (cwCompleted.length() == 225 && frCurrent.length() == 249) {
            mode = GameSettings.MODE_s15x15_f25;
        } else if (cwCompleted.length() == 324 && frCurrent.length() == 359) {
            mode = GameSettings.MODE_s18x18_f36;
        } else {
            // Any other length pair gives -1, so the update then names the table
            // game_ready_<lang>_-1.
            mode = -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("crossword_completed", cwCompleted);
        cv.put("fragments_completed", frCompleted);
        cv.put("fragments_current", frCurrent);
        cv.put("horizontal_words", horWords);
        cv.put("vertical_words", verWords);
        // Only the row whose id matches is changed; an id with no row updates nothing.
        db.update("game_ready_" + lang + "_" + mode, cv, "id = ?", new String[] { String.valueOf(id) });
    }

    public void writeEnded() {
        ContentValues cv = new ContentValues();
        cv.put("started", false);
        // readLevel() runs before the update, so the stored level is read and raised once: level 4
        // becomes 5 while started goes false and all progress strings are emptied.
        cv.put("level", readLevel() + 1);
        cv.put("crossword_completed", "");
        cv.put("crossword_current", "");
        cv.put("fragments_completed", "");
        cv.put("fragments_current", "");
        cv.put("incorrect_sections", "");
        cv.put("hinted_sections", "");
        cv.put("horizontal_words", "");
        cv.put("vertical_words", "");
        db.update("game_status_" + lang, cv, "mode = ?", new String[] { String.valueOf(mode) });
    }

    public void writeIncorrectFragments(String incorrectSections) {
        ContentValues cv = new ContentValues();
        cv.put("incorrect_sections", incorrectSections);
        db.update("game_status_" + lang, cv, "mode = ?", new String[] { String.valueOf(mode) });
    }

    public void writeHintedFragments(String hintedSections) {
        ContentValues cv = new ContentValues();
        cv.put("hinted_sections", hintedSections);
        db.update("game_status_" + lang, cv, "mode = ?", new String[] { String.valueOf(mode) });
    }

    /**
     * Touches only the two current-state columns, leaving the completed solution, word lists and
     * section marks of this mode's row unchanged.
     */
    public void writeGameStatus(String cwCurrent, String frCurrent) {
        ContentValues cv = new ContentValues();
        cv.put("crossword_current", cwCurrent);
        cv.put("fragments_current", frCurrent);
        db.update("game_status_" + lang, cv, "mode = ?", new String[] { String.valueOf(mode) });
    }

    /**
     * Builds a flat text dump: each column of this mode's status row as name=value;, then a |
     * before each game_ready row, then a closing |. One status row and two ready rows give the
     * shape status;|ready0;|ready1;|.
     */
    public String readAllDataString() {
        // считываем game_status
        Cursor curs = db.rawQuery("select * from `game_status_" + lang + "` where `mode`=" + mode, null);
        // moveToFirst on an empty result leaves isAfterLast true, so the loop appends nothing.
        curs.moveToFirst();
        StringBuilder readData = new StringBuilder();
        while (!curs.isAfterLast()) {
            for (int i = 0; i < curs.getColumnCount(); i++) {
                readData.append(curs.getColumnName(i))
                        .append("=")
                        .append(curs.getString(i))
                        .append(";");
            }
            curs.moveToNext();
        }
        curs.close();
        // считываем game_ready
        curs = db.rawQuery("select * from `game_ready_" + lang + "_" + mode + "`", null);
        curs.moveToFirst();
        while (!curs.isAfterLast()) {
            readData.append("|");
            for (int i = 0; i < curs.getColumnCount(); i++) {
                readData.append(curs.getColumnName(i))
                        .append("=")
                        .append(curs.getString(i))
                        .append(";");
            }
            curs.moveToNext();
        }
        curs.close();
        return readData.append("|").toString();
    }

    /**
     * Dumps the whole dictionary table for one language in the same name=value; format, with a |
     * before each row and one at the end, so an empty table yields just |; the result is also
     * logged.
     */
    public static String readDBDictionary(SQLiteDatabase db, String currentLang) {
        // считываем dictionary
        Cursor curs = db.rawQuery("select * from `dictionary_" + currentLang + "`", null);
        curs.moveToFirst();
        StringBuilder readData = new StringBuilder();
        while (!curs.isAfterLast()) {
            readData.append("|");
            for (int i = 0; i < curs.getColumnCount(); i++) {
                readData.append(curs.getColumnName(i))
                        .append("=")
                        .append(curs.getString(i))
                        .append(";");
            }
            curs.moveToNext();
        }
        curs.close();
        readData.append("|");
        Mylog.i(Mylog.TAG, readData.toString());
        return readData.toString();
    }

    // переносим все данные в json формат
    public static JSONObject readAllDataJson(Context context) {
        // Opens its own database and closes it at the end, unlike the instance methods, which use
        // the caller's.
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor;

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonLangObject;
        JSONObject jsonObjectAll;
        JSONObject jsonRowObject; // строка бд

        // Each language becomes its own object under its language code, holding lang, game_status
        // keyed by mode number, and game_ready_ keyed by mode and then by row id.
        for (int l = 0; l < GameSettings.LANGUAGES.length; l++) {
            String currentDBLang = GameSettings.LANGUAGES[l];
            jsonLangObject = new JSONObject();
            // lang
            try {
                jsonLangObject.put("lang", currentDBLang);
            } catch (JSONException e) {
                // JSON failures are printed and skipped, so the export continues with the
                // remaining keys.
                e.printStackTrace();
            }
            // game_status
            jsonObjectAll = new JSONObject();
            for (int mode = 0; mode < GameSettings.MODES_AMOUNT; mode++) {
                cursor = db.rawQuery("select * from `game_status_" + currentDBLang + "` where `mode`=" + mode, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    jsonRowObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            jsonRowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Keyed only by mode, so if several rows shared a mode, the last one read
                        // would replace the others.
                        jsonObjectAll.put(String.valueOf(mode), jsonRowObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            try {
                jsonLangObject.put("game_status", jsonObjectAll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // game_ready
            jsonObjectAll = new JSONObject();
            for (int mode = 0; mode < GameSettings.MODES_AMOUNT; mode++) {
                cursor = db.rawQuery("select * from `game_ready_" + currentDBLang + "_" + mode + "`", null);
                cursor.moveToFirst();
                JSONObject jsonGameReady = new JSONObject();
                while (!cursor.isAfterLast()) {
                    jsonRowObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            jsonRowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Rows are keyed by their id text; getColumnIndex returns -1 when there is
                        // no id column, and such rows are left out.
                        int idInd = cursor.getColumnIndex("id");
                        if (idInd >= 0) {
                            jsonGameReady.put(cursor.getString(idInd), jsonRowObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                try {
                    // Even a mode with no ready rows gets an empty object, which the importer
                    // relies on because it looks up every mode key.
                    jsonObjectAll.put(String.valueOf(mode), jsonGameReady);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.close();
            }
            try {
                jsonLangObject.put("game_ready_", jsonObjectAll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // json put
            try {
                // version is put at the top level on every language pass; rewriting the same value
                // leaves a single entry.
                jsonObject.put("version", 3);
                jsonObject.put(currentDBLang, jsonLangObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.close();
        return jsonObject;
    }

    /**
     * Reverses readAllDataJson by writing values back as strings with update only, so the target
     * rows must already exist; nothing is inserted.
     */
    public static void writeAllDataFromJson(Context context, JSONObject jsonObject) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        JSONObject langObject;
        JSONObject jsonObjectMode;
        for (int l = 0; l < GameSettings.LANGUAGES.length; l++) {
            String currentDBLang = GameSettings.LANGUAGES[l];
            try {
                // A language missing from the JSON is skipped rather than ending the whole import.
                langObject = jsonObject.getJSONObject(currentDBLang);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            // game status
            try {
                jsonObjectMode = langObject.getJSONObject("game_status");
                for (int i = 0; i < GameSettings.MODES_AMOUNT; i++) {
                    // A missing mode key throws and ends this language's game_status section;
                    // modes handled before it keep their writes.
                    JSONObject jsonGameStatus = jsonObjectMode.getJSONObject(String.valueOf(i));
                    ContentValues cv = new ContentValues();
                    for (int j = 0; j < jsonGameStatus.length(); j++) {
                        String column = jsonGameStatus.names().get(j).toString();
                        String val = jsonGameStatus.getString(column);
                        cv.put(column, val);
                    }
                    // Every exported column, including mode and level, goes back into the row
                    // selected by mode i.
                    db.update("game_status_" + currentDBLang, cv, "mode = ?", new String[] { String.valueOf(i) });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // game ready
            try {
                jsonObjectMode = langObject.getJSONObject("game_ready_");
                for (int i = 0; i < GameSettings.MODES_AMOUNT; i++) {
                    JSONObject jsonGameReady = jsonObjectMode.getJSONObject(String.valueOf(i));
                    for (int j = 0; j < jsonGameReady.length(); j++) {
                        // Rows are looked up by keys 0 up to the count minus one and written to
                        // the same id, so this expects ids numbered from 0 without gaps; three
                        // exported rows keyed 0, 1, 2 update ids 0, 1, 2.
                        JSONObject jsonGameReadyRow = jsonGameReady.getJSONObject(String.valueOf(j));
                        ContentValues cv = new ContentValues();
                        for (int k = 0; k < jsonGameReadyRow.length(); k++) {
                            String column = jsonGameReadyRow.names().get(k).toString();
                            String val = jsonGameReadyRow.getString(column);
                            cv.put(column, val);
                        }
                        db.update("game_ready_" + currentDBLang + "_" + i, cv, "id = ?", new String[] { String.valueOf(j) });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    /* game status */
    public int readMode() {
        return mode;
    }

    /**
     * Reads through the instance's database; returns false when the mode has no row, since started
     * stays 0.
     */
    public boolean readStarted(SQLiteDatabase db) {
        Cursor curs = this.db.rawQuery("select * from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        int started = 0;
        if (curs.getCount() > 0) {
            started = curs.getInt(curs.getColumnIndex("started"));
        }
        curs.close();
        return started == 1;
    }

    // возвращаем из таблицы game_status по mode
    public int readLevel() {
        return readLevel(mode);
    }

    /**
     * A missing row yields level 0; the no-argument overload passes the instance's mode.
     */
    public int readLevel(int mode) {
        Cursor curs = db.rawQuery("select level from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        int level = 0;
        if (curs.getCount() > 0) {
            level = curs.getInt(0);
        }
        curs.close();
        return level;
    }

    /**
     * Static counterpart for callers without an instance: it opens and closes its own database.
     */
    public static int readLevel(Context context, int mode, String lang) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor curs = db.rawQuery("select level from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        int level = 0;

        if (curs.getCount() > 0) {
            level = curs.getInt(0);
        }
        curs.close();
        db.close();
        return level;
    }

    public String readCwCurrent() {
        // This reader and the single-column readers below check no row count; they expect this
        // mode's status row to exist, because getString on an empty cursor throws Cursor's index
        // exception.
        Cursor curs = db.rawQuery("select * from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String cwCurrent = curs.getString(curs.getColumnIndex("crossword_current"));
        curs.close();
        return cwCurrent;
    }

    public String readCwCompleted() {
        Cursor curs = db.rawQuery("select crossword_completed from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String cwCompleted = curs.getString(0);
        curs.close();
        return cwCompleted;
    }

    public String readFrCurrent() {
        Cursor curs = db.rawQuery("select fragments_current from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String frCurrent = curs.getString(0);
        curs.close();
        return frCurrent;
    }

    public String readFrComplete() {
        Cursor curs = db.rawQuery("select fragments_completed from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String frCompleted = curs.getString(0);
        curs.close();
        return frCompleted;
    }

    public String readIncorrectSections() {
        Cursor curs = db.rawQuery("select incorrect_sections from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String incorrectSections = curs.getString(0);
        curs.close();
        return incorrectSections;
    }

    public String readHintedSections() {
        Cursor curs = db.rawQuery("select hinted_sections from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String hintedSections = curs.getString(0);
        curs.close();
        return hintedSections;
    }

    public String readHorWords() {
        Cursor curs = db.rawQuery("select horizontal_words from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String horWords = curs.getString(0);
        curs.close();
        return horWords;
    }

    public String readVerWords() {
        Cursor curs = db.rawQuery("select vertical_words from `game_status_" + lang + "` where `mode`=" + mode, null);
        curs.moveToFirst();
        String verWords = curs.getString(0);
        curs.close();
        return verWords;
    }

    /* game ready */
    // сразу возвращаем номер кроссворда в таблице game ready
    public int readCwReadyId() {
        // Returns the id of a row whose crossword_completed is non-empty, or -1 when the table is
        // empty; as written, the first row read decides the result, since the loop test is false
        // right after moveToFirst.
        Cursor curs = db.rawQuery("select id, crossword_completed from `game_ready_" + lang + "_" + mode + "`", null);
        curs.moveToFirst();
        String s;
        int id = -1;
        if (curs.getCount() > 0) {
            s = curs.getString(1);
            while (curs.isAfterLast() && s.equals("")) {
                curs.moveToNext();
                s = curs.getString(1);
            }
            if (!s.equals("")) {
                id = curs.getInt(0);
            }
        }
        curs.close();
        return id;
    }

    public String readCwReadyCwCompleted(int id) {
        Cursor curs = db.rawQuery("select crossword_completed from `game_ready_" + lang + "_" + mode + "` where `id`=" + id, null);
        curs.moveToFirst();
        String s = curs.getString(0);
        curs.close();
        return s;
    }

    public String readCwReadyFrComplete(int id) {
        Cursor curs = db.rawQuery("select fragments_completed from `game_ready_" + lang + "_" + mode + "` where `id`=" + id, null);
        curs.moveToFirst();
        String s = curs.getString(0);
        curs.close();
        return s;
    }

    public String readCwReadyHorWords(int id) {
        Cursor curs = db.rawQuery("select horizontal_words from `game_ready_" + lang + "_" + mode + "` where `id`=" + id, null);
        curs.moveToFirst();
        String s = curs.getString(0);
        curs.close();
        return s;
    }

    public String readCwReadyVerWords(int id) {
        Cursor curs = db.rawQuery("select vertical_words from `game_ready_" + lang + "_" + mode + "` where `id`=" + id, null);
        curs.moveToFirst();
        String s = curs.getString(0);
        curs.close();
        return s;
    }

    // возвращаем номер первой строки, если она пустая
    public int readCwReadyEmpty() {
        // Returns the first row's id when its crossword_completed is empty, else -1; unlike
        // readCwReadyId it has no count check, so it expects the table to have at least one row.
        Cursor curs = db.rawQuery("select id, crossword_completed from `game_ready_" + lang + "_" + mode + "`", null);
        curs.moveToFirst();
        String s = curs.getString(1);
        while (curs.isAfterLast() && !s.equals("")) {
            curs.moveToNext();
            s = curs.getString(1);
        }
        int id = -1;
        if (s.equals("")) {
            id = curs.getInt(0);
        }
        curs.close();
        return id;
    }

    /**
     * A ready crossword counts as present when its crossword_completed string is non-empty; an
     * empty string marks a free slot.
     */
    public boolean readCwIsReady(int id) {
        Cursor curs = db.rawQuery("select crossword_completed from `game_ready_" + lang + "_" + mode + "` where `id`=" + id, null);
        curs.moveToFirst();
        String s = curs.getString(0);
        curs.close();
        return !s.equals("");
    }

    /**
     * Treats the table as a queue: each row after the first moves up one id, discarding the first
     * row's data, and the last slot is then cleared. With rows 0 to 4 in cursor order, row 1's
     * data goes to id 0 through row 4's to id 3, and id 4 is emptied.
     */
    public void writeCwReadyClear(int id) {
        // берём все данные с таблицы начиная со второй строки и сдвигаем их на одну строку вверх
        Cursor curs = db.rawQuery("select * from `game_ready_" + lang + "_" + mode + "`", null);
        curs.moveToFirst();
        curs.moveToNext();
        // Target ids start at 0 and rise with each source row, which assumes ids follow cursor
        // order from 0.
        int curId = 0;
        while (!curs.isAfterLast()) {
            ContentValues cv = new ContentValues();
            // Columns are read by position, so this depends on the table's column order: positions
            // 1 to 3 hold the crossword and fragment strings and 6 and 7 the word lists; other
            // columns are not copied.
            cv.put("crossword_completed", curs.getString(1));
            cv.put("fragments_completed", curs.getString(2));
            cv.put("fragments_current", curs.getString(3));
            cv.put("horizontal_words", curs.getString(6));
            cv.put("vertical_words", curs.getString(7));
            db.update("game_ready_" + lang + "_" + mode, cv, "id = ?", new String[] { String.valueOf(curId) });
            curs.moveToNext();
            curId++;
        }
        curs.close();
        // последняя строка заполнена очищенными данными
        ContentValues cv = new ContentValues();
        cv.put("crossword_completed", "");
        cv.put("fragments_completed", "");
        cv.put("fragments_current", "");
        cv.put("horizontal_words", "");
        cv.put("vertical_words", "");
        // The cleared slot is fixed at id 4, matching a table of five rows with ids 0 to 4.
        db.update("game_ready_" + lang + "_" + mode, cv, "id = ?", new String[] { String.valueOf(4) });
    }
}

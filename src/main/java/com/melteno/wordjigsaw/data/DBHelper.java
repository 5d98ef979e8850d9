package com.melteno.wordjigsaw.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Creates, for each language, the dictionary_<lang>, game_status_<lang> and
 * game_ready_<lang>_<mode> tables that DBManager and Dictionary read.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wordjigsaw.db";
    private static final int DATABASE_VERSION = 1;

    // every mode id of GameSettings
    private static final int[] MODES = {
            GameSettings.MODE_s9x9_f9, GameSettings.MODE_s9x12_f9, GameSettings.MODE_s12x12_f9,
            GameSettings.MODE_s12x12_f12, GameSettings.MODE_s12x12_f16, GameSettings.MODE_s12x15_f20,
            GameSettings.MODE_s15x15_f9, GameSettings.MODE_s15x15_f15, GameSettings.MODE_s15x15_f25,
            GameSettings.MODE_s18x18_f36, GameSettings.MODE_sXxX_fX};

    private final Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String lang : GameSettings.LANGUAGES) {
            createDictionary(db, lang);
            db.execSQL("create table " + DBContract.GameDB.GAME_STATUS + "_" + lang + " ("
                    + DBContract.GameDB.MODE + " integer primary key, "
                    + DBContract.GameDB.LEVEL + " integer default 0, "
                    + DBContract.GameDB.STARTED + " integer default 0, "
                    + DBContract.GameDB.CROSSWORD_CURRENT + " text default '', "
                    + DBContract.GameDB.CROSSWORD_COMPLETED + " text default '', "
                    + DBContract.GameDB.FRAGMENTS_COMPLETED + " text default '', "
                    + DBContract.GameDB.FRAGMENTS_CURRENT + " text default '', "
                    + DBContract.GameDB.INCORRECT_SECTIONS + " text default '', "
                    + DBContract.GameDB.HINTED_SECTIONS + " text default '', "
                    + DBContract.GameDB.HORIZONTAL_WORDS + " text default '', "
                    + DBContract.GameDB.VERTICAL_WORDS + " text default '')");
            for (int mode : MODES) {
                ContentValues status = new ContentValues();
                status.put(DBContract.GameDB.MODE, mode);
                db.insert(DBContract.GameDB.GAME_STATUS + "_" + lang, null, status);

                // DBManager.writeCwReadyClear reads these columns by position
                String readyTable = DBContract.GameReadyDB.TABLE_NAME + lang + "_" + mode;
                db.execSQL("create table " + readyTable + " ("
                        + DBContract.GameReadyDB.ID + " integer primary key, "
                        + DBContract.GameReadyDB.CROSSWORD_COMPLETED + " text default '', "
                        + DBContract.GameReadyDB.FRAGMENTS_COMPLETED + " text default '', "
                        + DBContract.GameReadyDB.FRAGMENTS_CURRENT + " text default '', "
                        + DBContract.GameReadyDB.INCORRECT_SECTIONS + " text default '', "
                        + DBContract.GameReadyDB.HINTED_SECTIONS + " text default '', "
                        + DBContract.GameReadyDB.HORIZONTAL_WORDS + " text default '', "
                        + DBContract.GameReadyDB.VERTICAL_WORDS + " text default '')");
                for (int id = 0; id < DBContract.CW_READY_AMOUNT; id++) {
                    ContentValues ready = new ContentValues();
                    ready.put(DBContract.GameReadyDB.ID, id);
                    db.insert(readyTable, null, ready);
                }
            }
        }
    }

    /**
     * One row a word of res/raw/dictionary: size is its length, every word simple and unused.
     */
    private void createDictionary(SQLiteDatabase db, String lang) {
        String table = DBContract.DictionaryDB.DICTIONARY + "_" + lang;
        db.execSQL("create table " + table + " ("
                + DBContract.DictionaryDB._ID + " integer primary key autoincrement, "
                + DBContract.DictionaryDB.SIZE + " integer, "
                + DBContract.DictionaryDB.WORD + " text, "
                + DBContract.DictionaryDB.WORD_RARENESS + " integer, "
                + DBContract.DictionaryDB.LETTER_RARENESS + " integer, "
                + DBContract.DictionaryDB.COUNTDOWN + " integer)");
        SQLiteStatement insert = db.compileStatement("insert into " + table + " ("
                + DBContract.DictionaryDB.SIZE + ", " + DBContract.DictionaryDB.WORD + ", "
                + DBContract.DictionaryDB.WORD_RARENESS + ", " + DBContract.DictionaryDB.LETTER_RARENESS + ", "
                + DBContract.DictionaryDB.COUNTDOWN + ") values (?, ?, ?, ?, ?)");
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.dictionary)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String word;
            while ((word = reader.readLine()) != null) {
                insert.bindLong(1, word.length());
                insert.bindString(2, word);
                insert.bindLong(3, DBContract.WORD_SIMPLE);
                insert.bindLong(4, 0);
                insert.bindLong(5, 0);
                insert.executeInsert();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

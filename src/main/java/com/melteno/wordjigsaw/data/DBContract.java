/*
 * Holds the database column names and the shared constants for the dictionary and game tables.
 * Each nested class implements Android's BaseColumns, so it also carries the standard _ID and
 * _COUNT column names. The word constants give three non-negative category codes and a negative
 * marker for deleted words.
 */
package com.melteno.wordjigsaw.data;

import android.provider.BaseColumns;

public class DBContract {

    public static final int CW_READY_AMOUNT = 5;

    /**
     * Word category codes; WORD_DELETED uses -1, apart from the three non-negative categories.
     */
    public static final int WORD_SIMPLE = 0;
    public static final int WORD_RARE = 1;
    public static final int WORD_OTHER = 2;
    public static final int WORD_DELETED = -1;

    /**
     * Declares column names only; unlike GameReadyDB, it has no TABLE_NAME.
     */
    public static final class DictionaryDB implements BaseColumns {
        public static final String SIZE = "size";
        public static final String WORD = "word";
        public static final String WORD_RARENESS = "word_rareness";
        public static final String LETTER_RARENESS = "letter_rareness";
        public static final String DICTIONARY = "dictionary";
        public static final String COUNTDOWN = "countdown";
    }

    /**
     * Column names for a game's status, mode, level and start, plus its crossword and fragment
     * states, incorrect and hinted sections, and horizontal and vertical words.
     */
    public static final class GameDB implements BaseColumns {
        public static final String GAME_STATUS = "game_status";
        public static final String MODE = "mode";
        public static final String LEVEL = "level";
        public static final String STARTED = "started";
        public static final String CROSSWORD_CURRENT = "crossword_current";
        public static final String CROSSWORD_COMPLETED = "crossword_completed";
        public static final String FRAGMENTS_COMPLETED = "fragments_completed";
        public static final String FRAGMENTS_CURRENT = "fragments_current";
        public static final String INCORRECT_SECTIONS = "incorrect_sections";
        public static final String HINTED_SECTIONS = "hinted_sections";
        public static final String HORIZONTAL_WORDS = "horizontal_words";
        public static final String VERTICAL_WORDS = "vertical_words";
    }

    /**
     * Repeats GameDB's crossword, fragment, section and word column names with the same strings.
     * It adds a TABLE_NAME string and its own ID column alongside BaseColumns._ID.
     */
    public static final class GameReadyDB implements BaseColumns {
        public static final String TABLE_NAME = "game_ready_";
        public static final String ID = "id";
        public static final String CROSSWORD_COMPLETED = "crossword_completed";
        public static final String FRAGMENTS_COMPLETED = "fragments_completed";
        public static final String FRAGMENTS_CURRENT = "fragments_current";
        public static final String INCORRECT_SECTIONS = "incorrect_sections";
        public static final String HINTED_SECTIONS = "hinted_sections";
        public static final String HORIZONTAL_WORDS = "horizontal_words";
        public static final String VERTICAL_WORDS = "vertical_words";
    }

}

/*
 * Holds string keys for saved game-state entries and a private per-cell record of line colour,
 * background colour, letter and fixed flag.
 */
package com.melteno.wordjigsaw;

public class GameStatus {

    public static String SPEED = "gameSpeed";
    public static String SCORE = "score";
    public static String MODE = "mode";
    public static String WORDS = "words";
    public static String FIELD = "field";
    public static String NEXT_FIGURE = "next_figure";

    private class CellStatus {
        int lineColor;
        int bgColor;
        char let;
        boolean fixed;
    }
}

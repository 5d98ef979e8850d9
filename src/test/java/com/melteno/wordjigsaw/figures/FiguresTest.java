/*
 * Checks that the square four-cell figure, in each of its four turns, reports the word read along
 * its two rows, top row first and left to right within a row.
 */
package com.melteno.wordjigsaw.figures;

import static org.junit.Assert.assertTrue;

import com.melteno.wordjigsaw.settings.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class FiguresTest {

    @Test
    public void squareChecksItsTwoRowsReadInOrderInEveryTurn() {
        // The cast to GameSettings picks the constructor overload that takes settings, here with
        // null.
        FigureO4 square = new FigureO4(RuntimeEnvironment.getApplication(), (GameSettings) null);
        for (int turn = 0; turn < 4; turn++) {
            // Sorting by y and then x puts the cells in reading order before the letters of "рука"
            // are set. The array is a shallow clone, so figureCells keeps its own order while
            // setLetter changes the shared cell objects.
            Figure.FigureCell[] cells = square.figureCells.clone();
            Arrays.sort(cells, Comparator.comparingInt((Figure.FigureCell c) -> c.y).thenComparingInt(c -> c.x));
            for (int i = 0; i < 4; i++) cells[i].setLetter("рука".substring(i, i + 1));
            square.getCheckWords();
            assertTrue(square.checkWords.toString(), square.checkWords.contains("рука"));
            // The letters are written again in the new reading order on each turn, so every turn
            // checks a fresh orientation.
            square.rotate();
        }
    }
}

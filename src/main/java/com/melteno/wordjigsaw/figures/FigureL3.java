/*
 * Defines a corner figure of three letter cells. Cell 1 is the corner and the other two cells are
 * its arms. createFigure places the arms to the right and below. Each rotateN method moves only
 * the two arm cells around the fixed corner, one quarter-turn from the previous orientation.
 * getCheckWords offers every ordering of the three letters.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureL3 extends Figure {
    public FigureL3(Context context, GameSettings gameSettings) {
        // The 3 matches the three slots that createFigure fills.
        super(context, gameSettings, 3);
    }

    public FigureL3(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        // Cell 1 at (x, y) is the corner. Cell 0 is to its right at (x+1, y) and cell 2 is below
        // it at (x, y+1). Only cells 0 and 2 are moved by the rotations.
        figureCells[0] = new FigureCell(context, x + 1, y);
        figureCells[1] = new FigureCell(context, x, y);
        figureCells[2] = new FigureCell(context, x, y + 1);
    }

    /**
     * This takes the 270 layout back to the created one. Cell 0 goes from (x, y-1) to (x+1, y),
     * and cell 2 goes from (x+1, y) to (x, y+1). For each arm, the x and y offsets over the four
     * methods sum to zero.
     */
    @Override
    protected void rotate0() {
        figureCells[0].y = figureCells[0].y + 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y + 1;

        figureCells[0].x = figureCells[0].x + 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x - 1;
    }

    /**
     * From the created layout, cell 0 moves to (x, y+1) and cell 2 to (x-1, y), so the arms point
     * down and left.
     */
    @Override
    protected void rotate90() {
        figureCells[0].y = figureCells[0].y + 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y - 1;

        figureCells[0].x = figureCells[0].x - 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x - 1;
    }

    /**
     * The arms now point left and up: cell 0 at (x-1, y) and cell 2 at (x, y-1).
     */
    @Override
    protected void rotate180() {
        figureCells[0].y = figureCells[0].y - 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y - 1;

        figureCells[0].x = figureCells[0].x - 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x + 1;
    }

    /**
     * The arms now point up and right: cell 0 at (x, y-1) and cell 2 at (x+1, y).
     */
    @Override
    protected void rotate270() {
        figureCells[0].y = figureCells[0].y - 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y + 1;

        figureCells[0].x = figureCells[0].x + 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x + 1;
    }

    @Override
    void getCheckWords() {
        // All six permutations of the three letters are listed. Any order in which they spell a
        // word is therefore present regardless of orientation.
        checkWords.clear();
        checkWords.add(figureCells[0].getLetter()
                + figureCells[1].getLetter() + figureCells[2].getLetter());
        checkWords.add(figureCells[0].getLetter()
                + figureCells[2].getLetter() + figureCells[1].getLetter());
        checkWords.add(figureCells[1].getLetter()
                + figureCells[0].getLetter() + figureCells[2].getLetter());
        checkWords.add(figureCells[1].getLetter()
                + figureCells[2].getLetter() + figureCells[0].getLetter());
        checkWords.add(figureCells[2].getLetter()
                + figureCells[1].getLetter() + figureCells[0].getLetter());
        checkWords.add(figureCells[2].getLetter()
                + figureCells[0].getLetter() + figureCells[1].getLetter());
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureL3);
    }

    @Override
    public int getAction() {
        return ACTION_ROTATE_FIGURE;
    }

    @Override
    public String getActionSound() {
        return "sound_rotate.mp3";
    }

    @Override
    public int getOnFixedAction() {
        return ACTION_FIX_FIGURE;
    }

    @Override
    public String getOnFixedActionSound() {
        return "sound_fixed.mp3";
    }

    @Override
    public int getShape() {
        return 401;
    }

    @Override
    public int getType() {
        return TYPE_WITH_LETTERS;
    }

    @Override
    public int getMoving() {
        return MOVING_USUALLY;
    }

    @Override
    int getLineColor() {
        return -1;
    }

    @Override
    int getIdBackground() {
        return NO_BACKGROUND;
    }
}

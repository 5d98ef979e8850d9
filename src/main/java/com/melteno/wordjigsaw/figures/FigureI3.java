/*
 * Defines a straight figure of three letter cells. The word it forms can be read either forwards
 * or backwards. createFigure lays the cells out as a horizontal row around (x, y). Each rotateN
 * method adds fixed offsets to the current cell positions, which moves the cells from the previous
 * quarter-turn orientation into the named one. The remaining overrides return the constants that
 * describe this figure to Figure.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureI3 extends Figure {
    public FigureI3(Context context, GameSettings gameSettings) {
        // The 3 matches the three slots, indices 0 to 2, that createFigure fills.
        super(context, gameSettings, 3);
    }

    public FigureI3(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        // The cells start as a row at (x-1, y), (x, y), (x+1, y). Cell 1 is the pivot, and no
        // rotation ever moves it.
        figureCells[0] = new FigureCell(context, x - 1, y);
        figureCells[1] = new FigureCell(context, x, y);
        figureCells[2] = new FigureCell(context, x + 1, y);
    }

    /**
     * This undoes the 270 layout. Cell 0 goes from (x, y+1) back to (x-1, y), and cell 2 goes from
     * (x, y-1) back to (x+1, y). For each cell, the offsets of the four methods sum to zero, which
     * is what makes a full cycle land exactly where it started.
     */
    @Override
    protected void rotate0() {
        figureCells[0].y = figureCells[0].y - 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y + 1;

        figureCells[0].x = figureCells[0].x - 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x + 1;
    }

    /**
     * This takes the created row to a column, with cell 0 at (x, y-1) and cell 2 at (x, y+1). Each
     * rotate method assumes the cells are already in the preceding orientation, so calling 90,
     * 180, 270 and 0 in turn is what keeps the shape intact.
     */
    @Override
    protected void rotate90() {
        figureCells[0].y = figureCells[0].y - 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y + 1;

        figureCells[0].x = figureCells[0].x + 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x - 1;
    }

    /**
     * This takes the column to a reversed row, with cell 0 ending at (x+1, y) and cell 2 at (x-1,
     * y).
     */
    @Override
    protected void rotate180() {
        figureCells[0].y = figureCells[0].y + 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y - 1;

        figureCells[0].x = figureCells[0].x + 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x - 1;
    }

    /**
     * This takes the reversed row to a column, with cell 0 at (x, y+1) below the pivot and cell 2
     * at (x, y-1) above it.
     */
    @Override
    protected void rotate270() {
        figureCells[0].y = figureCells[0].y + 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y - 1;

        figureCells[0].x = figureCells[0].x - 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x + 1;
    }

    @Override
    void getCheckWords() {
        // The words follow cell indices, not screen positions, and rotate180 puts cell 0 on the
        // right. Adding both orders therefore covers left-to-right reading in every orientation.
        // The list is cleared first so that words from an earlier call are replaced rather than
        // kept.
        checkWords.clear();
        checkWords.add(figureCells[0].getLetter()
                + figureCells[1].getLetter() + figureCells[2].getLetter());
        checkWords.add(figureCells[2].getLetter()
                + figureCells[1].getLetter() + figureCells[0].getLetter());
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureI3);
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
        return SHAPE_FIGURE_I3;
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

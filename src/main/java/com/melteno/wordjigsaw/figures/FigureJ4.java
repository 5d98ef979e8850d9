/*
 * Defines a hook figure of four letter cells. Cells 0 to 2 form a three-cell bar with cell 0 in
 * the middle, and cell 3 is attached beside one end. createFigure builds the starting layout. The
 * rotateN methods add per-cell offsets that turn the figure a quarter at a time, and they must run
 * in the order 90, 180, 270, 0. Unlike the straight figures, no cell stays fixed, so the whole
 * figure drifts by a cell during the cycle. getCheckWords supplies four fixed letter orders for
 * word checking.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureJ4 extends Figure {
    public FigureJ4(Context context, GameSettings gameSettings) {
        // The 4 matches the four slots that createFigure fills.
        super(context, gameSettings, 4);
    }

    public FigureJ4(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        // The bar runs along y from (x-1, y) to (x+1, y), with cell 0 in the middle. Cell 3 sits
        // at (x+1, y+1), directly under the right end of the bar.
        figureCells[0] = new FigureCell(context, x, y);
        figureCells[1] = new FigureCell(context, x - 1, y);
        figureCells[2] = new FigureCell(context, x + 1, y);
        figureCells[3] = new FigureCell(context, x + 1, y + 1);
    }

    /**
     * This returns the 270 layout exactly to the created one. Cells 0 to 2 use the same offsets
     * here and in every other rotation as FigureL4; only cell 3's offsets differ. For each cell,
     * the offsets across the four methods sum to zero.
     */
    @Override
    protected void rotate0() {
        figureCells[0].y = figureCells[0].y - 1;
        figureCells[1].y = figureCells[1].y - 2;
        figureCells[2].y = figureCells[2].y;
        figureCells[3].y = figureCells[3].y + 1;

        figureCells[0].x = figureCells[0].x + 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x + 2;
        figureCells[3].x = figureCells[3].x + 1;
    }

    /**
     * Traced from the created layout, this gives a column at x+1 with cell 1 at y, cell 0 at y+1
     * and cell 2 at y+2. Cell 3 ends at (x, y+2), left of the bottom.
     */
    @Override
    protected void rotate90() {
        figureCells[0].y = figureCells[0].y + 1;
        figureCells[1].y = figureCells[1].y;
        figureCells[2].y = figureCells[2].y + 2;
        figureCells[3].y = figureCells[3].y + 1;

        figureCells[0].x = figureCells[0].x + 1;
        figureCells[1].x = figureCells[1].x + 2;
        figureCells[2].x = figureCells[2].x;
        figureCells[3].x = figureCells[3].x - 1;
    }

    /**
     * This gives a row at y+1 reading cells 2, 0, 1 from x-1 to x+1. Cell 3 sits at (x-1, y),
     * above the left end.
     */
    @Override
    protected void rotate180() {
        figureCells[0].y = figureCells[0].y;
        figureCells[1].y = figureCells[1].y + 1;
        figureCells[2].y = figureCells[2].y - 1;
        figureCells[3].y = figureCells[3].y - 2;

        figureCells[0].x = figureCells[0].x - 1;
        figureCells[1].x = figureCells[1].x;
        figureCells[2].x = figureCells[2].x - 2;
        figureCells[3].x = figureCells[3].x - 1;
    }

    /**
     * This gives a column at x-1 reading cells 2, 0, 1 from y to y+2. Cell 3 sits at (x, y), right
     * of the top.
     */
    @Override
    protected void rotate270() {
        figureCells[0].y = figureCells[0].y;
        figureCells[1].y = figureCells[1].y + 1;
        figureCells[2].y = figureCells[2].y - 1;
        figureCells[3].y = figureCells[3].y;

        figureCells[0].x = figureCells[0].x - 1;
        figureCells[1].x = figureCells[1].x - 2;
        figureCells[2].x = figureCells[2].x;
        figureCells[3].x = figureCells[3].x + 1;
    }

    @Override
    void getCheckWords() {
        // These are four fixed letter orders built from cell indices rather than current
        // positions, so the list is identical in every orientation. FigureL4 uses the same four
        // orders.
        checkWords.clear();
        checkWords.add(figureCells[1].getLetter()
                + figureCells[0].getLetter() + figureCells[3].getLetter()
                + figureCells[2].getLetter());
        checkWords.add(figureCells[1].getLetter()
                + figureCells[2].getLetter() + figureCells[0].getLetter()
                + figureCells[3].getLetter());
        checkWords.add(figureCells[2].getLetter()
                + figureCells[3].getLetter() + figureCells[0].getLetter()
                + figureCells[1].getLetter());
        checkWords.add(figureCells[3].getLetter()
                + figureCells[0].getLetter() + figureCells[2].getLetter()
                + figureCells[1].getLetter());
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureJ4);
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
        return SHAPE_FIGURE_J4;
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

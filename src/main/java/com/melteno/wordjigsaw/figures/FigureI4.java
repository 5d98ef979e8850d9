/*
 * Defines a straight figure of four letter cells, read forwards or backwards. createFigure places
 * the cells in a horizontal row. The four rotateN methods then shift each cell by fixed offsets,
 * stepping the figure through quarter-turns around the cell at (x, y). Each method relies on the
 * cells being in the orientation the previous method left them in.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureI4 extends Figure {
    public FigureI4(Context context, GameSettings gameSettings) {
        // The 4 matches the four slots, indices 0 to 3, that createFigure fills.
        super(context, gameSettings, 4);
    }

    public FigureI4(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        // A row of even length has no centre cell. Cell 2 at (x, y) is used as the pivot, so the
        // row reaches two cells to the left and one to the right.
        figureCells[0] = new FigureCell(context, x - 2, y);
        figureCells[1] = new FigureCell(context, x - 1, y);
        figureCells[2] = new FigureCell(context, x, y);
        figureCells[3] = new FigureCell(context, x + 1, y);
    }

    /**
     * This takes the 270 column back to the created row. Its offsets are the exact negation of
     * rotate180's, and for every cell the offsets of all four methods add up to zero. Changing one
     * offset therefore needs a matching change elsewhere to keep a full cycle closed.
     */
    @Override
    protected void rotate0() {
        figureCells[0].y = figureCells[0].y - 2;
        figureCells[1].y = figureCells[1].y - 1;
        figureCells[2].y = figureCells[2].y;
        figureCells[3].y = figureCells[3].y + 1;

        figureCells[0].x = figureCells[0].x - 2;
        figureCells[1].x = figureCells[1].x - 1;
        figureCells[2].x = figureCells[2].x;
        figureCells[3].x = figureCells[3].x + 1;
    }

    /**
     * This takes the row to a column, with cell 0 at (x, y-2), cell 1 at (x, y-1) and cell 3 at
     * (x, y+1), so the longer arm points up.
     */
    @Override
    protected void rotate90() {
        figureCells[0].y = figureCells[0].y - 2;
        figureCells[1].y = figureCells[1].y - 1;
        figureCells[2].y = figureCells[2].y;
        figureCells[3].y = figureCells[3].y + 1;

        figureCells[0].x = figureCells[0].x + 2;
        figureCells[1].x = figureCells[1].x + 1;
        figureCells[2].x = figureCells[2].x;
        figureCells[3].x = figureCells[3].x - 1;
    }

    /**
     * This takes the column to a reversed row spanning x-1 to x+2, with cell 0 at (x+2, y). The
     * occupied span therefore sits one column further right than the created row.
     */
    @Override
    protected void rotate180() {
        figureCells[0].y = figureCells[0].y + 2;
        figureCells[1].y = figureCells[1].y + 1;
        figureCells[2].y = figureCells[2].y;
        figureCells[3].y = figureCells[3].y - 1;

        figureCells[0].x = figureCells[0].x + 2;
        figureCells[1].x = figureCells[1].x + 1;
        figureCells[2].x = figureCells[2].x;
        figureCells[3].x = figureCells[3].x - 1;
    }

    /**
     * This takes the reversed row to a column, with cell 0 at (x, y+2), cell 1 at (x, y+1) and
     * cell 3 at (x, y-1).
     */
    @Override
    protected void rotate270() {
        figureCells[0].y = figureCells[0].y + 2;
        figureCells[1].y = figureCells[1].y + 1;
        figureCells[2].y = figureCells[2].y;
        figureCells[3].y = figureCells[3].y - 1;

        figureCells[0].x = figureCells[0].x - 2;
        figureCells[1].x = figureCells[1].x - 1;
        figureCells[2].x = figureCells[2].x;
        figureCells[3].x = figureCells[3].x + 1;
    }

    @Override
    void getCheckWords() {
        // Both reading directions are added by cell index. After rotate180 cell 0 is rightmost, so
        // the reversed string is what a left-to-right reader sees in that orientation.
        checkWords.clear();
        checkWords.add(figureCells[0].getLetter()
                + figureCells[1].getLetter() + figureCells[2].getLetter()
                + figureCells[3].getLetter());
        checkWords.add(figureCells[3].getLetter()
                + figureCells[2].getLetter() + figureCells[1].getLetter()
                + figureCells[0].getLetter());
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureI4);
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
        return SHAPE_FIGURE_I4;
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

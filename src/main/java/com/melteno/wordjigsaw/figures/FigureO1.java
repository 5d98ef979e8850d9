/*
 * Defines a figure of a single letter cell. A single cell looks the same after any quarter-turn,
 * so every rotateN method and getCheckWords are empty. The other overrides return the constants
 * that identify and colour this figure.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureO1 extends Figure {
    public FigureO1(Context context, GameSettings gameSettings) {
        // The 1 matches the single slot that createFigure fills.
        super(context, gameSettings, 1);
    }

    public FigureO1(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        figureCells[0] = new FigureCell(context, x, y);
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureO1);
    }

    /**
     * This returns 0, whereas the multi-cell figures here return ACTION_ROTATE_FIGURE.
     */
    @Override
    public int getAction() {
        return 0;
    }

    @Override
    public String getActionSound() {
        return "sound_rotate.mp3";
    }

    /**
     * No letter orders are added, because one cell gives no sequence to read.
     */
    @Override
    void getCheckWords() {
    }

    @Override
    protected void rotate0() {
    }

    @Override
    protected void rotate90() {
    }

    @Override
    protected void rotate180() {
    }

    @Override
    protected void rotate270() {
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
        return SHAPE_FIGURE_O1;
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

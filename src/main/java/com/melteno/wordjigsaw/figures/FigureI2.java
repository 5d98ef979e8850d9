/*
 * A two-cell letter piece that turns around its first cell, which never moves, while each rotation
 * hook shifts only the second cell. It takes its colour from R.color.figureI2 and uses no
 * drawable. It reports rotation with the rotate sound while falling and fixing with the fixed
 * sound once landed.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureI2 extends Figure {
    public FigureI2(Context context, GameSettings gameSettings) {
        super(context, gameSettings, 2);
    }

    public FigureI2(Context context, JSONObject figureJSON) {
        super(context, figureJSON);
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureI2);
    }

    @Override
    int getLineColor() {
        return NO_BACKGROUND;
    }

    @Override
    protected void createFigure(){
        // The start layout is horizontal: (x, y) and (x + 1, y).
        figureCells[0] = new FigureCell(context, x, y);
        figureCells[1] = new FigureCell(context, x + 1, y);
    }

    @Override
    protected void rotate0(){
        figureCells[0].y += 0;
        figureCells[1].y += 1;
        figureCells[0].x += 0;
        figureCells[1].x += 1;
    }

    @Override
    protected void rotate90(){
        figureCells[0].y += 0;
        figureCells[1].y += 1;
        figureCells[0].x += 0;
        figureCells[1].x += -1;
    }

    @Override
    protected void rotate180(){
        figureCells[0].y += 0;
        figureCells[1].y += -1;
        figureCells[0].x += 0;
        figureCells[1].x += -1;
    }
    @Override
    protected void rotate270(){
        figureCells[0].y += 0;
        figureCells[1].y += -1;
        figureCells[0].x += 0;
        figureCells[1].x += 1;
    }

    @Override
    public int getAction() {
        return ACTION_ROTATE_FIGURE;
    }

    @Override
    public int getOnFixedAction(){
        return ACTION_FIX_FIGURE;
    }
    @Override
    public String getActionSound() {
        return SOUND_ROTATE;
    }

    @Override
    public String getOnFixedActionSound() {
        return SOUND_FIXED;
    }

    @Override
    public int getShape() {
        return SHAPE_FIGURE_I2;
    }

    @Override
    public int getType() {
        return TYPE_WITH_LETTERS;
    }

    @Override
    void getCheckWords() {

    }

    @Override
    public int getMoving() {
        return MOVING_USUALLY;
    }

    @Override
    int getIdBackground() {
        return NO_BACKGROUND;
    }
}

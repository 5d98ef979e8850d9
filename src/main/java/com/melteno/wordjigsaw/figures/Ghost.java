/*
 * A one-cell figure drawn with the ghost drawable. It never rotates, adds no check words, moves
 * with MOVING_ACROSS and reports ACTION_STOP_GHOST as its action, while its other overrides return
 * constants the base Figure reads.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class Ghost extends Figure {

    public Ghost(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    public Ghost(Context context, GameSettings gameSettings) {
        super(context, gameSettings, 1);
    }

    @Override
    protected void createFigure() {
        // Passing getIdBackground gives the single cell the ghost drawable rather than a plain
        // colour.
        figureCells[0] = new FigureCell(context, x, y, getIdBackground());
    }

    /**
     * With one cell there is nothing to turn, so all four rotate steps leave the cell where it is.
     */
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

    /**
     * Unlike the letter figures this does not clear checkWords, so it leaves whatever the list
     * already held.
     */
    @Override
    void getCheckWords() {
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.ghost);
    }

    @Override
    public int getShape() {
        return SHAPE_GHOST;
    }

    @Override
    int getLineColor() {
        return -1;
    }

    @Override
    int getIdBackground() {
        return R.drawable.ghost;
    }

    @Override
    public int getAction() {
        return ACTION_STOP_GHOST;
    }

    @Override
    public String getActionSound() {
        return "sound_fixed.mp3";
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
    public int getType() {
        return TYPE_WITH_LETTERS;
    }

    @Override
    public int getMoving() {
        return MOVING_ACROSS;
    }
}

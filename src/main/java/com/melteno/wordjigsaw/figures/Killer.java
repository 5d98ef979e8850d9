/*
 * A one-cell figure with no letters, drawn with the killer drawable. Its action is
 * ACTION_KILL_CELL with a shoot sound, and once fixed it asks for ACTION_REMOVE_FIGURE with no
 * sound. Its rotations and check words do nothing.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class Killer extends Figure {

    public Killer(Context context, GameSettings gameSettings) {
        super(context, gameSettings, 1);
    }

    public Killer(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        figureCells[0] = new FigureCell(context, x, y, getIdBackground());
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
    void getCheckWords() {

    }

    @Override
    int getBgColor() {
        // 0 is a colour int with zero alpha, and the cell's look comes from the killer drawable
        // set in createFigure.
        return 0;
    }

    @Override
    public int getShape() {
        return SHAPE_KILLER;
    }

    @Override
    int getLineColor() {
        return 0;
    }

    @Override
    int getIdBackground() {
        return R.drawable.killer;
    }

    @Override
    public int getAction() {
        return ACTION_KILL_CELL;
    }

    @Override
    public String getActionSound() {
        return "sound_shoot.mp3";
    }

    @Override
    public int getOnFixedAction() {
        return ACTION_REMOVE_FIGURE;
    }

    @Override
    public String getOnFixedActionSound() {
        // This returns null in place of a sound file name, so code that plays the fixed-action
        // sound must handle null for this figure.
        return null;
    }

    @Override
    public int getType() {
        return TYPE_NO_LETTERS;
    }

    @Override
    public int getMoving() {
        return MOVING_USUALLY;
    }
}

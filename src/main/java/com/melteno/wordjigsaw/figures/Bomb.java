/*
 * A one-cell piece that shows a bomb drawable instead of a letter. It reports the blow action and
 * the blow sound both while falling and once fixed. All four rotation hooks are empty, so
 * Figure.rotate only steps the angle and a cancel restores the same spot.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class Bomb extends Figure {

    public Bomb(Context context, JSONObject figureJSON) {
        super(context, figureJSON);
    }
    /**
     * Size 1, so the Figure constructor allocates exactly one cell for createFigure to fill.
     */
    public Bomb(Context context, GameSettings gameSettings) {
        super(context, gameSettings, 1);
    }

    @Override
    int getBgColor() {
        return 0;
    }

    @Override
    int getLineColor() {
        return 0;
    }

    @Override
    int getIdBackground() {
        return R.drawable.bomb;
    }

    @Override
    protected void createFigure(){
        // The single cell sits at the start anchor, because the Figure constructor sets x and y
        // before it calls this.
        figureCells[0] = new FigureCell(context, x, y, getIdBackground());
    }

    @Override
    public int getAction() {
        return ACTION_BLOW_BOMB;
    }

    @Override
    public int getOnFixedAction() {
        return ACTION_BLOW_BOMB;
    }

    @Override
    public String getActionSound() {
        return SOUND_BLOW;
    }

    @Override
    public String getOnFixedActionSound() {
        return SOUND_BLOW;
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
    public int getShape() {
        return SHAPE_BOMB;
    }

    /**
     * No letters, so the cell shows its drawable.
     */
    @Override
    public int getType() {
        return TYPE_NO_LETTERS;
    }

    @Override
    void getCheckWords() {

    }

    @Override
    public int getMoving() {
        return MOVING_USUALLY;
    }
}

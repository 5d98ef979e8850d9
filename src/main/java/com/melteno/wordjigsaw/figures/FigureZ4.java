/*
 * A four-cell letter figure in a Z layout. createFigure places cells 1 and 0 along row y and cells
 * 3 and 2 along row y+1, one column to the right. The rotate methods shift cells 1 to 3 in place
 * by fixed offsets around the unmoving cell 0, and getCheckWords reads the current letters into
 * four strings. The other overrides return constants the base Figure uses for colour, shape,
 * actions and sounds.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

import org.json.JSONObject;

public class FigureZ4 extends Figure {

    public FigureZ4(Context context, GameSettings gameSettings) {
        // The 4 must cover figureCells indices 0 to 3 used throughout.
        super(context, gameSettings, 4);
    }

    public FigureZ4(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected void createFigure() {
        figureCells[0] = new FigureCell(context, x, y);
        figureCells[1] = new FigureCell(context, x-1, y);
        figureCells[2] = new FigureCell(context, x+1, y+1);
        figureCells[3] = new FigureCell(context, x, y+1);
    }

    // Each rotation step shifts every cell by a fixed offset

    @Override
    protected void rotate0()  {
        // Each cell's offsets across rotate90, rotate180, rotate270 and this step sum to zero, so
        // that sequence restores createFigure's layout.
        figureCells[0].y += 0;
        figureCells[1].y += -1;
        figureCells[2].y += 2;
        figureCells[3].y += 1;
        figureCells[0].x += 0;
        figureCells[1].x += -1;
        figureCells[2].x += 0;
        figureCells[3].x += -1;
    }

    @Override
    protected void rotate90()  {
        // From createFigure's layout this gives cell 1 (x, y-1), cell 2 (x-1, y+1) and cell 3
        // (x-1, y), the Z turned upright about cell 0.
        figureCells[0].y += 0;
        figureCells[1].y += -1;
        figureCells[2].y += 0;
        figureCells[3].y += -1;
        figureCells[0].x += 0;
        figureCells[1].x += 1;
        figureCells[2].x += -2;
        figureCells[3].x += -1;
    }

    @Override
    protected void rotate180()  {
        figureCells[0].y += 0;
        figureCells[1].y += 1;
        figureCells[2].y += -2;
        figureCells[3].y += -1;
        figureCells[0].x += 0;
        figureCells[1].x += 1;
        figureCells[2].x += 0;
        figureCells[3].x += 1;
    }

    @Override
    protected void rotate270()  {
        figureCells[0].y += 0;
        figureCells[1].y += 1;
        figureCells[2].y += 0;
        figureCells[3].y += 1;
        figureCells[0].x += 0;
        figureCells[1].x += -1;
        figureCells[2].x += 2;
        figureCells[3].x += 1;
    }

    @Override
    void getCheckWords() {
        // All words for checking built from the figure's letters
        checkWords.clear();
        // In createFigure's layout word one follows the Z from (x-1, y) through (x, y) and (x,
        // y+1) to (x+1, y+1). Word two swaps its middle letters, and words three and four reverse
        // words one and two.
        checkWords.add(figureCells[1].getLetter() + figureCells[0].getLetter() + figureCells[3].getLetter() + figureCells[2].getLetter());
        checkWords.add(figureCells[1].getLetter() + figureCells[3].getLetter() + figureCells[0].getLetter() + figureCells[2].getLetter());
        checkWords.add(figureCells[2].getLetter() + figureCells[3].getLetter() + figureCells[0].getLetter() + figureCells[1].getLetter());
        checkWords.add(figureCells[2].getLetter() + figureCells[0].getLetter() + figureCells[3].getLetter() + figureCells[1].getLetter());
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.figureZ4);
    }

    @Override
    public int getShape() {
        return SHAPE_FIGURE_Z4;
    }

    @Override
    int getLineColor() {
        return -1;
    }

    @Override
    int getIdBackground() {
        return NO_BACKGROUND;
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
    public int getType() {
        return TYPE_WITH_LETTERS;
    }

    @Override
    public int getMoving() {
        return MOVING_USUALLY;
    }
}

/*
 * A rectangular block of letter cells built from a string, rows wide along x and columns deep
 * along y, with no rotation, no action and no sound. It relies on Figure's grid constructor
 * storing rows, columns and letters before it calls createFigure.
 */
package com.melteno.wordjigsaw.figures;

import android.content.Context;
import android.util.Log;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

public class CwFragment extends Figure {

    public CwFragment(Context context, GameSettings gameSettings, int rows, int columns, String letters) {
        super(context, gameSettings, rows, columns, letters);
    }

    @Override
    protected void createFigure(){
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Letters are read in runs of rows characters, one run per y offset. Example: rows
                // = 2, columns = 3, i = 1, j = 2 gives index 5, placed at (x + 1, y + 2). letters
                // must hold at least rows * columns characters or substring throws, and a "-"
                // character yields an empty cell.
                int index = rows * j + i;
                Log.i("crossword", "x=" + x + " y=" + y + " i=" + i + " j=" + j + " index=" + index);
                figureCells[index] = new FigureCell(context, x + i, y + j, letters.substring(rows * j + i, rows * j + i + 1));
            }
        }
    }

    @Override
    int getLineColor() {
        return context.getResources().getColor(R.color.cellLine);
    }

    @Override
    int getBgColor() {
        return context.getResources().getColor(R.color.cellBackground);
    }

    @Override
    protected void rotate0(){

    }

    @Override
    protected void rotate90(){

    }

    @Override
    protected void rotate180(){

    }
    @Override
    protected void rotate270(){

    }

    @Override
    public int getAction() {
        return 0;
    }

    @Override
    public int getOnFixedAction(){
        return 0;
    }
    @Override
    public String getActionSound() {
        return null;
    }

    @Override
    public String getOnFixedActionSound() {
        return null;
    }

    @Override
    public int getShape() {
        return 0;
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
        return 0;
    }
}

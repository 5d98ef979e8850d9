/*
 * Draws a grid of sectionNumOfRows by sectionNumOfColumns cells, sized from the width passed in,
 * as a vertical LinearLayout of horizontal rows. setFigure copies a figure's cells into the grid
 * row by row. clear and setInvisibilityForFigure replace every cell with a blank one in the
 * current colours. getString reads the grid back as one string. Touch handling returns false, so
 * events fall through to the views beneath.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melteno.wordjigsaw.figures.Figure;
import com.melteno.wordjigsaw.settings.GameSettings;


//Предиктор. отвечает за отображение фигуры и тени

//класс используется для работы нескольких объектов: отображения фигур(шаблонов),
//отображения их движущихся копий и представления тени фигуры на поле.
public class PredictorView extends ViewGroup {
    /**
     * Only getTouchable reads this; when it is false, new gestures that start on the view are
     * refused.
     */
    boolean touchable = true;
    int width;
    int LINE_COLOR;
    int BG_COLOR;
    Cell[][] cells;
    Figure figure;
    Context context;
    LinearLayout predictor;
    GameManager gameManager;
    /**
     * Offset of the touch point from the top-left corner, set by subclasses; MovingFigure
     * subtracts it from the raw touch position.
     */
    int xDelta, yDelta;


    public PredictorView(Context context, GameManager gameManager, int width) {
        super(context);
        this.context = context;
        this.gameManager = gameManager;
        this.width = width;
        // The colours are read before the cells are built, so a subclass that changes them after
        // super() affects only cells created later.
        LINE_COLOR = getResources().getColor(R.color.cellLine);
        BG_COLOR = getResources().getColor(R.color.cellBackground);

        predictor = new LinearLayout(context);
        predictor.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        predictor.setLayoutParams(lp);

        cells = new Cell[GameSettings.sectionNumOfRows][GameSettings.sectionNumOfColumns];
        // The integer division runs first: with a width of 500 and 4 columns, 500/4 = 125, and
        // times 0.9 that gives 112 px per cell.
        int sizeOfCells =  (int)(0.9 * (width/GameSettings.sectionNumOfColumns));

        // Each side gets five percent padding, which is 25 for a width of 500, so 4 cells of 112
        // plus 50 of padding fit in 498.
        int padding = (int)(0.05 * width);
        predictor.setPadding(padding,padding,padding,padding);

        for(int i = 0; i < GameSettings.sectionNumOfRows; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j] = new Cell(context, LINE_COLOR, BG_COLOR);
                cells[i][j].setCellSize(sizeOfCells);
                if(j == GameSettings.sectionNumOfColumns - 1) cells[i][j].setCellRowEnd();
                if(i == GameSettings.sectionNumOfRows - 1) cells[i][j].setCellColumnEnd();
                row.addView(cells[i][j]);
            }
            predictor.addView(row);
        }
        addView(predictor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size the parent offers and gives every child exactly that size, so the
        // grid fills the view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = getChildAt(j);
            // Each child is pinned at the top-left corner, and the layout bounds passed in are not
            // used.
            child.layout(0, 0, child.getMeasuredWidth(),  child.getMeasuredHeight());
        }
    }


    /**
     * Figure cells are indexed row-major: with 4 columns, grid cell (1, 2) takes figure cell 1*4+2
     * = 6, so the figure must hold at least rows times columns cells. Each cell is then unfixed
     * and redrawn.
     */
    public void setFigure(Figure figure) {//важно.
        this.figure = figure;
        for(int i = 0; i < GameSettings.sectionNumOfRows; i++){ //заполнение ячеек по ячейкам фигуры.
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].replace(figure.getFigureCell(i * GameSettings.sectionNumOfColumns + j).getCell());
                cells[i][j].setFixed(false);
                cells[i][j].invalidate();
            }
        }
    }
    public void clear() {
        for(int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                // Each cell gets a fresh blank Cell in the current LINE_COLOR and BG_COLOR, so in
                // a MovingFigure this yields transparent cells.
                cells[i][j].replace(new Cell(context, LINE_COLOR, BG_COLOR));
                cells[i][j].invalidate();
            }
        }
    }

    public void setInvisibilityForFigure() {
        for(int i = 0; i < GameSettings.sectionNumOfRows; i++){
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++){
                cells[i][j].replace(new Cell(context, LINE_COLOR, BG_COLOR));
                cells[i][j].invalidate();
            }
        }
    }

    public void setOffset (int dx, int dy) {
        // Only left and top padding are set; right and bottom padding are reset to zero.
        setPadding(dx, dy, 0, 0);}

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture so it passes to the view underneath, although
        // performClick is still called.
        performClick();
        return false;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Returns false only for ACTION_DOWN while touchable is false; every other action returns
     * true, so a gesture already under way is not cut off.
     */
    public boolean getTouchable(MotionEvent event) {
        if(touchable) return true;
        else {
            if(event.getAction() == MotionEvent.ACTION_DOWN) return false;
        }
        return true;
    }

    public Figure getFigure() {
        return figure;
    }

    /**
     * Reads the cells row-major and writes "-" for an empty letter; for example, a 2x2 grid
     * holding A, empty, B, C gives "A-BC".
     */
    public String getString() {
        StringBuilder string = new StringBuilder();
        for(int i = 0; i < GameSettings.sectionNumOfRows; i++) {
            for(int j = 0; j < GameSettings.sectionNumOfColumns; j++) {
                String letter = cells[i][j].getLetter();
                if(letter.equals("")) string.append("-");
                else string.append(letter);
            }
        }
        return string.toString();
    }
}

/*
 * A transparent copy of a figure view that follows the finger. On each down or move event it is
 * repositioned inside its FrameLayout parent, so the touch point stays at the offset given by
 * setDeltaXY from the view's top-left corner. The cells built by the parent constructor keep the
 * normal colours, and the transparent colours apply only to cells created later by clear().
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

//Ресурс для перемещения. отвечает на сенсорные сигналы.
public class MovingFigure extends PredictorView {
    /**
     * This class only stores the flag and reads it back through isMoving and setMoving; it never
     * changes the flag itself.
     */
    boolean isMoving = false;


    public MovingFigure(Context context, GameManager gameManager, int width) {
        super(context, gameManager, width);
        LINE_COLOR = Color.TRANSPARENT;
        BG_COLOR = Color.TRANSPARENT;
        setBackgroundColor(Color.TRANSPARENT);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The cast requires the view to sit in a FrameLayout; any other parent makes this
                // line throw ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.leftMargin = X - xDelta;
                // Example: a touch at raw (300, 500) with a delta of (40, 60) gives margins of 260
                // and 440.
                layoutParams.topMargin = Y - yDelta;
                setLayoutParams(layoutParams);
                break;
        }
        // Returning true keeps the later move events of the gesture coming to this view.
        return true;
    }

    public boolean isMoving() {return isMoving;}
    public void setMoving(boolean b) {isMoving = b;}

    /**
     * Смещение точки касания относительно левого верхнего угла фигуры
     */

    public void setDeltaXY(int dx, int dy) {
        xDelta = dx;
        yDelta = dy;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

}

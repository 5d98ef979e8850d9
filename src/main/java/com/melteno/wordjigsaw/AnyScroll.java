/*
 * A horizontal strip of PredictorView items, all held in one LinearLayout child whose width is
 * kept equal to fieldWidth. Touches reach a GestureDetector through anyScrollTouch: a drag scrolls
 * directly, while a fling starts the Scroller, which computeScroll advances frame by frame.
 * onScrollChanged copies each new offset into scrollX, and the add, remove and highlight code use
 * it to turn screen positions into item indices. highlight places a coloured divider at a drop
 * index, and addPredictorTo inserts there and then clears the index.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.Vector;

public class AnyScroll extends ViewGroup {


    /**
     * Total content width in pixels. init sets it to (predWidth + straps*2) * ammPredictors, but
     * each later add or remove changes it by predictorWidth alone, without the straps term.
     */
    private float fieldWidth = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector ;
    LinearLayout llScrollView;
    Vector<PredictorView> predictorViews;

    int predictorsCount = 0;
    int predictorWidth = 0;
    private int scrollX;
    private int scrollY;
    /**
     * Visible width, set in onSizeChanged. It stays zero until the first size change, so scroll
     * bounds before then span the whole field.
     */
    private float scrW;
    View divider = null;
    /**
     * Drop index chosen by highlight, or -1 when no divider is shown.
     */
    int _idxDivider= -1;

    Context context;
    public AnyScroll(Context context, int predWidth, int straps, int ammPredictors) {
        super(context);
        this.context = context;
        init(context, predWidth, straps, ammPredictors);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent specs are exact at this view's size, but measureChild combines them with the
        // child's own layout params, so the LinearLayout is measured at fieldWidth wide.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child sits at the origin, so scrolling this view moves the whole LinearLayout.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
    /**
     * Example: predWidth 100, straps 5 and 4 predictors give (100 + 10) * 4 = 440 px.
     */
    private void init(Context context, int predWidth, int straps, int ammPredictors) {
        predictorViews = new Vector<>();

        // добавляем LinearLayout и работаем с ним

        fieldWidth = (predWidth + straps*2) *ammPredictors;

        llScrollView = new LinearLayout(context);
        llScrollView.setLayoutParams(new LinearLayout.LayoutParams((int) fieldWidth, LayoutParams.WRAP_CONTENT));
        addView(llScrollView);

        predictorWidth = predWidth;
        predictorsCount = ammPredictors;

        scroller = new Scroller(context);

        gestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    //добавляем Predictor в LinearLayout
    public void addPredictor(PredictorView predictor){
        llScrollView.addView(predictor);
        predictorViews.add(predictor);
    }
    /**
     * Unlike addPredictor, which leaves predictorsCount and fieldWidth as init set them, this
     * grows both and reapplies the width so the strip re-measures.
     */
    public void addPredictor2(PredictorView predictor){
        llScrollView.addView(predictor);
        predictorViews.add(predictor);
        predictorsCount ++;
        fieldWidth += predictorWidth;
        llScrollView.setLayoutParams(new LinearLayout.LayoutParams((int) fieldWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        invalidate();
    }
    public void addPredictorTo(PredictorView predictor){
        // The divider comes out first, so the child now at _idxDivider is the one that followed
        // it. Example: A,B,[div],C becomes A,B,C, and inserting at 2 gives A,B,P,C. An index of -1
        // or past the end appends instead.
        llScrollView.removeView(divider);
        if(_idxDivider >= 0 && _idxDivider < predictorViews.size()){
            llScrollView.addView(predictor, _idxDivider);
            predictorViews.add(_idxDivider, predictor);
        }else{
            llScrollView.addView(predictor);
            predictorViews.add(predictor);
        }
        predictorsCount ++;
        fieldWidth += predictorWidth;
        llScrollView.setLayoutParams(new LinearLayout.LayoutParams((int) fieldWidth,LayoutParams.WRAP_CONTENT));
        _idxDivider = -1;
        invalidate();
    }
    /**
     * Example: after removal fieldWidth is 1000, scrW is 400 and scrollX is 700. Since 1000 - 700
     * < 400, the strip moves back one predictor. scrollBy triggers onScrollChanged at once, so the
     * second check already sees the new scrollX.
     */
    public void removePredictor(PredictorView predictorView){
        predictorsCount --;
        predictorViews.remove(predictorView);
        fieldWidth -= predictorWidth;
        llScrollView.setLayoutParams(new LinearLayout.LayoutParams((int) fieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        //если видимый участок становится меньше поля и мы не в начале -- смещаем на ширину предиктора
        if((fieldWidth- scrollX < scrW) && fieldWidth >= scrW){
            scrollBy(-predictorWidth,0);
        }
        // если не в зоне видимости слева или весь предиктор меньше поля -- выстраиваем
        if(scrollX < 0 || fieldWidth < scrW){
            scrollBy(-scrollX,0);
        }

        // The view is detached only after the width and scroll offset are adjusted.
        llScrollView.removeView(predictorView);
        invalidate();
    }
    /**
     * Shows the divider and returns true while event.getRawY() - dY rounds above zero and
     * intersect is false. Otherwise it removes the divider, drops the reference so the next call
     * builds a fresh one, and returns false.
     */
    public boolean highlight(MovingFigure f, MotionEvent event, double Y, double dY, boolean intersect) {
        if(Math.round(event.getRawY() - dY)>0 && !intersect){
            if(divider == null){
                divider = new View(f.getContext());
                divider.setBackgroundColor(Color.parseColor("#"+"1976D2"));
                divider.setLayoutParams(new LinearLayout.LayoutParams(10, LayoutParams.MATCH_PARENT));
            }
            // Content x is divided by the item width and rounded. Example: scrollX 150, rawX 230
            // and width 100 give 3.8, so idx is 4.
            int idx = Math.round((scrollX + event.getRawX())/predictorWidth);
            // The layout is rebuilt only when the index changes. An index equal to predictorsCount
            // still passes, meaning after the last item.
            if(_idxDivider != idx && idx <= predictorsCount){
                _idxDivider = idx;

                llScrollView.removeView(divider);
                if(idx >= 0 && idx < llScrollView.getChildCount()){
                    llScrollView.addView(divider, idx);
                }else{
                    llScrollView.addView(divider);
                }
            }
            return true;
        }else{

            llScrollView.removeView(divider);
            divider = null;
            _idxDivider = -1;
            return false;
        }
    }
    //событие Touch
    public void anyScrollTouch(MotionEvent e) {
        // if we click on the screen while scrolling, scrolling stops
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }
        gestureDetector.onTouchEvent(e);
    }
    public float getAllPredictorsWidth(){
        return fieldWidth;
    }
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the gesture detector receives the whole sequence from
        // ACTION_DOWN on.
        performClick();
        anyScrollTouch(event);
        return true;
    }
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left. A step that would leave [0,
            // fieldWidth - scrW) is dropped entirely rather than clamped, so the strip can stop
            // short of either edge.
            if((scrollX + distanceX >= 0) && (scrollX + distanceX < fieldWidth - scrW)){
                scrollBy((int) distanceX, 0);
            }
            return true;
        }

        //возрастание скорости при быстром листании
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because content moves opposite to the finger. X is bounded to
            // 0..fieldWidth - scrW and Y is fixed at 0.
            scroller.fling(scrollX, scrollY, -((int) velocityX), 0, 0, ((int) (fieldWidth-scrW)), 0, 0);
            invalidate();
            return true;
        }
    }

    @Override
    public void computeScroll() {
        // Runs as part of drawing. While the fling is active it moves to the current position and
        // invalidates to request the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (scrollX != getScrollX() || scrollY != getScrollY()) {
                onScrollChanged(getScrollX(), getScrollY(), scrollX,scrollY);
            }
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        scrollX = x;
        // Only the horizontal offset is tracked.
        scrollY = 0;
    }

    /**
     * @return - возвращает строки всех предикторов через запятую
     */
    public String getFrCurrent() {
        // Joins the strings in list order with commas. Example: "ab" and "cd" give "ab,cd", and an
        // empty list gives "".
        StringBuilder str = new StringBuilder();
        for(int i=0,size=predictorViews.size(); i<size; i++){
            str.append(predictorViews.elementAt(i).getString()).append(",");
        }
        if(str.length() > 0)
            str.deleteCharAt(str.length() - 1);
        return str.toString();
    }

    public int getPredictorsCount() {
        return predictorsCount;
    }

    public void deletePredictorView(String mJumbleText) {
        PredictorView fr = null;
        // Bounded by predictorsCount rather than predictorViews.size(). Only the first item whose
        // string matches is removed.
        for (int i=0; i<predictorsCount; i++){
            if(predictorViews.elementAt(i).getString().equals(mJumbleText)){
                fr = predictorViews.elementAt(i);
                break;
            }
        }
        if(fr != null) removePredictor(fr);// удаляем предиктор
    }

    public void clearPredictors() {
        predictorsCount = 0;
        predictorViews.removeAllElements();
        fieldWidth = 0;
        // The width goes to zero and the offset is reset before the children are removed, so the
        // strip restarts empty at the left edge.
        llScrollView.setLayoutParams(new LinearLayout.LayoutParams((int) fieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollTo(0,0);
        llScrollView.removeAllViews();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept in a field because the scroll bounds and removePredictor compare against it.
        scrW = getWidth();
    }
}

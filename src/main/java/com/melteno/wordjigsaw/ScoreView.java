/*
 * Shows a caption above the current level number, stacked in a vertical LinearLayout that fills
 * the view. The number is read from dbManager.readLevel when the view is built and again in
 * reloadScore, while setScore displays any value without storing it. On each size change, onLayout
 * gives the caption and the number half the height each and sets their text sizes from their
 * heights.
 */
package com.melteno.wordjigsaw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melteno.wordjigsaw.data.DBManager;

public class ScoreView extends ViewGroup {
    /**
     * Holds the last value shown in tvScore; getScore returns this value rather than reading the
     * database again.
     */
    int score;
    Context context;//не понятно с какими задачами передается этот объект как параметр. возможно из за класса ресурса игры
    TextView tvTitle;
    TextView tvScore;
    DBManager dbManager;
    public ScoreView(Context context, GameManager gameManager, DBManager dbManager) {
        super(context);
        this.context = context;
        this.dbManager = dbManager;

        LinearLayout scoreContainer = new LinearLayout(context);
        scoreContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scoreContainer.setLayoutParams(layoutParams);

        scoreContainer.setGravity(Gravity.CENTER);

        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setBackgroundColor(getResources().getColor(R.color.elementBackground));
        tvTitle.setTextColor(getResources().getColor(R.color.buttonText));
        tvTitle.setAllCaps(true);
        tvTitle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The caption comes from the level string resource, while the number comes from the
        // database.
        tvTitle.setText(R.string.level);

        tvScore = new TextView(context);
        tvScore.setGravity(Gravity.CENTER);
        tvScore.setBackgroundColor(Color.WHITE);
        score = this.dbManager.readLevel();
        tvScore.setText(String.valueOf(score));

        scoreContainer.addView(tvTitle);
        scoreContainer.addView(tvScore);

        addView(scoreContainer);



}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Gives every child exactly the size offered to this view, so the container fills it.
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
            child.layout(0, 0, child.getMeasuredWidth(),  child.getMeasuredHeight());
        }
        // Only on a new size: setHeight asks for another layout, which would otherwise repeat every frame.
        if (changed) {
            tvTitle.setHeight(getHeight()/2);
            // The text size is 70% of the view's height as getHeight reports it now; for example,
            // a height of 120 gives 84 px text.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(tvTitle.getHeight() *0.7));
            tvScore.setHeight(getHeight()/2);
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(tvScore.getHeight() *0.7));
        }

    }


    /**
     * Overrides the text size of both views until the next size change, when onLayout sets the
     * sizes again.
     */
    public void setTextSize(int unit, float size) {
        tvTitle.setTextSize(unit, size);
        tvScore.setTextSize(unit, size);
    }


    /**
     * Changes only the display; nothing is written to dbManager, so reloadScore replaces this
     * value with the stored level.
     */
    public void setScore(int points) {
        score = points;
        tvScore.setText(String.valueOf(score));
    }

    public void clear() {
    }

    public void reloadScore() {
        score = dbManager.readLevel();
        tvScore.setText(String.valueOf(score));
    }

    public int getScore(){
        return score;
    }

    public void incScore(int points){
    }
}

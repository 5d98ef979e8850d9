/*
 * A full-width button view built in code. A horizontal, centered LinearLayout holds an icon
 * ImageView and an auto-sizing TextView, and both stay hidden until setButtonIcon or setText fills
 * them. The layoutParams field is created once and attached to the view, and setButtonHeight and
 * setButtonMargins edit that same object and apply it again, so the width stays MATCH_PARENT.
 * onMeasure and onLayout give each child the full measured size of this view at its top-left
 * corner, which leaves the centering to the inner layout's gravity.
 */
package com.melteno.wordjigsaw.elements;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

import com.melteno.wordjigsaw.R;

public class GameButton extends ViewGroup {

    /**
     * The only child of this view, sized in onMeasure to fill the button exactly.
     */
    LinearLayout llButton;
    ImageView imageView;
    TextView tvText;
    /**
     * The same params object is reused by setButtonHeight and setButtonMargins, and changes to it
     * take effect only when it is set on the view again.
     */
    LinearLayout.LayoutParams layoutParams;

    public GameButton(Context context) {
        super(context);
        init(context);
    }

    public GameButton(Context context, int startItems, int endItems){
        super(context);
        init(context);
    }
    private void init(Context context){

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);

        llButton = new LinearLayout(context);
        llButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llButton.setOrientation(LinearLayout.HORIZONTAL);
        llButton.setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setVisibility(GONE);

        tvText = new TextView(context);
        // Text shrinks in 1px steps, from 70% of the menu button height down to 1px, to fit its
        // area. For example, a 100px dimension gives a 70px maximum.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvText, 1, (int) (0.7 * getResources().getDimension(R.dimen.menu_button_height)), 1, TypedValue.COMPLEX_UNIT_PX
        );
        tvText.setAllCaps(true);
        tvText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvText.setGravity(Gravity.CENTER);
        tvText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Hidden until setText makes it visible, so an unlabeled button shows only its icon, or
        // nothing.
        tvText.setVisibility(GONE);

        setBackgroundColor(getResources().getColor(R.color.buttonBackgroundNeutral));
        // setTextColor is this class's own method, so tvText must already exist at this point.
        setTextColor(getResources().getColor(R.color.buttonText));

        llButton.addView(imageView);
        llButton.addView(tvText);

        addView(llButton);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each spec's size is used whatever its mode, so under AT_MOST the view takes the full
        // size on offer.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Every child gets EXACTLY specs equal to this view's size.
            int width = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            measureChild(view, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Positions are relative to this view, so the left and top arguments are not needed
            // and every child starts at 0,0.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    /**
     * A null drawable clears the image, but the icon slot still becomes visible.
     */
    public void setButtonIcon(@Nullable Drawable drawable){

        imageView.setImageDrawable(drawable);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Only the height changes; the width stays MATCH_PARENT from init.
     */
    public void setButtonHeight(int height){
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
    public void setTextColor(int color){
        tvText.setTextColor(color);
    }
    public void setText(String text){
        tvText.setText(text);
        tvText.setVisibility(VISIBLE);
    }
    public void setText(@StringRes int resid){
        tvText.setText(resid);
        tvText.setVisibility(VISIBLE);
    }
    public void setTextSize(float size){
        tvText.setTextSize(size);
    }
    public void setTextSize(int unit, float size){
        tvText.setTextSize(unit, size);
    }
    /**
     * Replaces the icon's params with a square of size pixels. LinearLayout params are used
     * because the icon sits in llButton.
     */
    public void setImageSize(int size){
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

    public void setButtonMargins(int left, int top, int right, int bottom){
        layoutParams.setMargins(left, top, right, bottom);
        setLayoutParams(layoutParams);
    }
}

/*
 * A styled menu button with a neutral background, a fixed menu button height, bold auto-sizing
 * text, and full-width LinearLayout params with margins from the caller. The background can be
 * changed through setItemStyle, which takes a color resource id such as a Style field. The
 * one-argument constructor skips all of this styling.
 */
package com.melteno.wordjigsaw.elements;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import com.melteno.wordjigsaw.R;

public class GameMenuItem extends AppCompatButton {

    // Color resource ids used as item background styles
    public static class  Style{
        public static int NEUTRAL = R.color.buttonBackgroundNeutral;
        public static int POSITIVE = R.color.buttonBackgroundPositive;
        public static int NEGATIVE = R.color.buttonBackgroundNegative;
        public static int ACCENT = R.color.buttonBackgroundAccent;
        public static int WARMING = R.color.buttonBackgroundWarming;
    }

    public GameMenuItem(Context context) {
        super(context);
    }

    public GameMenuItem(Context context, int margin, String tittle) {
        super(context);
        create(context, margin, tittle, false);
     }

    public GameMenuItem(Context context, int margin, String tittle, boolean marginMode4) {
        super(context);
        create(context, margin, tittle, marginMode4);
    }

    private void create(Context context, int margin, String tittle, boolean marginMode4){

        setBackgroundColor(getResources().getColor(R.color.buttonBackgroundNeutral));
        // A fixed pixel height taken from the menu_button_height dimension.
        setHeight((int)getResources().getDimension(R.dimen.menu_button_height));
        // Side padding equals the margin, so the text keeps that distance from the button edges.
        setPadding(margin, 0 , margin,0);
        setTextColor(getResources().getColor(R.color.buttonText));
        setText(tittle);
        // Text auto-sizes between 1px and 40% of the button height; for example, 100px gives a
        // 40px maximum.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, (int)(0.4 * getResources().getDimension(R.dimen.menu_button_height)), 1, TypedValue.COMPLEX_UNIT_PX);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With marginMode4 the item also gets a top margin. Otherwise the top is 0, so stacked
        // items are spaced once, by the bottom margin.
        if (marginMode4)
            params.setMargins(margin, margin, margin, margin);
        else
            params.setMargins(margin, 0, margin, margin);
        setLayoutParams(params);

        setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    public void setTittle(String tittle){
        setText(tittle);
    }

    /**
     * itemStyle must be a color resource id, not a color value; an id that does not resolve throws
     * Resources.NotFoundException.
     */
    public void setItemStyle(int itemStyle)
    {
        setBackgroundColor(getResources().getColor(itemStyle));
    }
}

/*
 * Shows a short toast whose content is a padded TextView with the toast_success background, the
 * button text color and the hint-explanation text size. The constructor builds the text view and
 * the Toast together, and show only displays that prepared toast. The GameToast view itself is not
 * part of what appears on screen, and each show reuses the same Toast instance.
 */
package com.melteno.wordjigsaw.elements;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.settings.GameSettings;

public class GameToast extends ViewGroup {

    Toast toast;
    TextView tvToast;

    public GameToast(Context context, String text) {
        super(context);

        tvToast = new TextView(context);
        tvToast.setText(text);
        tvToast.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.toast_success, context.getTheme()));
        // Padding of 5dp on each side, converted to pixels by GameSettings.pxFromDp for the
        // current context.
        tvToast.setPadding(
                GameSettings.pxFromDp(5, context), GameSettings.pxFromDp(5, context),
                GameSettings.pxFromDp(5, context), GameSettings.pxFromDp(5, context)
        );
        tvToast.setTextColor(getResources().getColor(R.color.buttonText));
        // The size is given in pixels because getDimension already returns pixels.
        tvToast.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hint_explain_text_size));

        toast = new Toast(context);
        toast.setView(tvToast);
        // LENGTH_SHORT applies to every show call on this toast.
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show(){
        toast.show();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by each spec, whatever its mode, and measures every child
        // exactly at that size.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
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
            // Every child is placed at 0,0, relative to this view.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
}

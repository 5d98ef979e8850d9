/*
 * Builds a menu dialog in code. An AlertDialog holds a vertical LinearLayout with a title bar
 * (icon, upper-case title, close image), then a hidden warning row, then one GameMenuItem per
 * setMenuItem call, in call order. The GameMenu view is not itself put into the dialog; it owns
 * the dialog and the inner views, and show, close and delete drive the dialog. setMenuItem appends
 * to the layout already set on the dialog, so it can run before or after show.
 */
package com.melteno.wordjigsaw.elements;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melteno.wordjigsaw.R;

public class GameMenu extends ViewGroup {

    /**
     * Created once in the constructor, so every show and close acts on this one dialog.
     */
    final AlertDialog alert;
    LinearLayout llMenu, llTittle;
    ImageView imageView;
    String tittle;
    Context context;
    GameMenuItem warmingMsgItem;
    /**
     * The menu button margin in pixels. It spaces the title from what follows, and each item gets
     * it as padding and as side and bottom margins.
     */
    int margin;

    public GameMenu(Context context, String tittle) {
        super(context);

        this.context = context;
        this.tittle = tittle;
        this.margin = (int)getResources().getDimension(R.dimen.menu_button_margin);
        // The title bar height in pixels; the title text size below is derived from it.
        int tittleHeight = (int)getResources().getDimension(R.dimen.menu_tittle_size);

        alert = new AlertDialog.Builder(context).create();

        llMenu = new LinearLayout(context);
        llMenu.setOrientation(LinearLayout.VERTICAL);

        llTittle = new LinearLayout(context);
        llTittle.setOrientation(LinearLayout.HORIZONTAL);
        llTittle.setGravity(Gravity.CENTER);
        llTittle.setBackgroundColor(getResources().getColor(R.color.titleBackground));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tittleHeight);
        params.setMargins(0, 0, 0, margin);
        llTittle.setLayoutParams(params);

        imageView = new ImageView(context);
        // A square icon with weight 0 keeps its size while the title text takes the remaining
        // width.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.message_tittle_image_size), (int)getResources().getDimension(R.dimen.message_tittle_image_size), 0);
        params2.setMargins(0,0, (int)getResources().getDimension(R.dimen.message_image_margin),0);
        imageView.setLayoutParams(params2);

        TextView tvTittle = new TextView(context);
        tvTittle.setPadding(0,0,0,0);
        tvTittle.setTextColor(getResources().getColor(R.color.titleText));
        tvTittle.setText(tittle);
        // Weight 1 lets the title fill the space between the icon and the close button.
        tvTittle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tittleHeight, 1));
        tvTittle.setGravity(Gravity.CENTER);
        tvTittle.setAllCaps(true);
        tvTittle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Text size in pixels at half the bar height; for example, an 80px bar gives 40px text.
        tvTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(tittleHeight * 0.5));

        ImageView btnClose = new ImageView(context);
        btnClose.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.close, context.getTheme()));
        btnClose.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.message_tittle_image_size), (int)getResources().getDimension(R.dimen.message_tittle_image_size), 0));
        btnClose.setBackgroundColor(getResources().getColor(R.color.titleBackground));
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        llTittle.addView(imageView);
        llTittle.addView(tvTittle);
        llTittle.addView(btnClose);

        // The warning row is built up front with empty text and hidden, so setWarmingMsg and
        // setWarming only change its text and visibility. It always stays second, above every
        // item.
        warmingMsgItem = new GameMenuItem(context, margin, "");
        warmingMsgItem.setItemStyle(GameMenuItem.Style.WARMING);
        warmingMsgItem.setVisibility(GONE);

        llMenu.addView(llTittle);
        llMenu.addView(warmingMsgItem);
        alert.setView(llMenu);
    }

    /**
     * Each call appends a new item at the bottom. Nothing here removes items, so calling twice
     * with the same title gives two rows.
     */
    public void setMenuItem(String tittle, OnClickListener onClickListener){

        GameMenuItem gameMenuItem = new GameMenuItem(context, margin, tittle);
        gameMenuItem.setOnClickListener(onClickListener);

        llMenu.addView(gameMenuItem);
    }

    public void setWarmingMsg(String tittle){
        warmingMsgItem.setTittle(tittle);
    }

    public void setWarming(boolean warming)
    {
        // GONE removes the row's space from the layout, not just its pixels.
        if (warmingMsgItem != null) warmingMsgItem.setVisibility(warming ? VISIBLE : GONE);
    }

    public void show(){
        alert.show();
    }
    public void close(){
        alert.dismiss();
    }
    /**
     * Dismisses the dialog just as close does. The dialog object is kept, so show can display it
     * again.
     */
    public void delete(){
        alert.dismiss();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by each spec, whatever its mode.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            // Every child is measured exactly at this view's size.
            int height = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            measureChild(view, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Children are placed at 0,0, relative to this view.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
}

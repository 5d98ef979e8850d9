/*
 * Builds a message dialog in code. An AlertDialog holds a vertical layout with a title bar
 * (optional icon and upper-case title), a text body that keeps spans, an optional no-show-again
 * checkbox row, and a right-aligned row of buttons. Buttons are added one at a time through the
 * addButton overloads, which resolve an action code or listener, a color by button type and a
 * width by size mode. If the checkbox is ticked when a button is clicked, the message name is
 * saved as true in private preferences, and isNoShowAgain reads this back so callers can skip the
 * message.
 */
package com.melteno.wordjigsaw.elements;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melteno.wordjigsaw.R;

public class GameMessage extends ViewGroup {

    /**
     * The only action code the int addButton overloads handle. Any other value gives a button with
     * no listener of its own.
     */
    public static final int ACTION_CLOSE = 0;

    /**
     * Button types. Only YES and NO change the color; ACTION, CANCEL, OK and any other value keep
     * the neutral background.
     */
    public static final int BUTTON_ACTION = 0;
    public static final int BUTTON_NO = 1;
    public static final int BUTTON_YES = 2;
    public static final int BUTTON_CANCEL = 3;
    public static final int BUTTON_OK = 4;

    /**
     * Width modes for addButton. SIZE_FIX uses the message_button_width dimension, SIZE_FREE wraps
     * the text, SIZE_MAX fills the row, and any other value is treated as SIZE_FIX.
     */
    public static final int SIZE_FIX = 0;
    public static final int SIZE_FREE = 1;
    public static final int SIZE_MAX = 2;

    /**
     * Name of the private preferences file, which holds one boolean per message name.
     */
    public static final String MESSAGES_NO_SHOW_AGAIN = "messages_no_show_again";

    public static final String MESSAGE_RATE_GAME = "message_rate_game";

    AlertDialog alert;
    LinearLayout llMessage, llTittle, llEndingButtons, llNoShowAgain;
    int button_margin, text_padding;
    ImageView imageView;
    /**
     * messageName is the key written on click when the checkbox is ticked. It is set only by
     * setNoShowAgain.
     */
    String tittle, messageName;
    SpannableString messageSpannable;
    Context context;
    CheckBox checkBox;

    public GameMessage(Context context, String tittle, String text) {
        super(context);

        // A null text becomes an empty body instead of failing in valueOf.
        if (text == null) text = "";

        create(context, tittle, SpannableString.valueOf(text));
    }

    public GameMessage(Context context, String tittle, SpannableString text) {
        super(context);

        create(context, tittle, text);
    }


    /**
     * Both constructors share this method. It builds every field and view, but the dialog appears
     * only on show.
     */
    public void create(Context context, String tittle, SpannableString text) {

        this.context = context;
        this.tittle = tittle;
        this.messageSpannable = text;
        text_padding = (int)getResources().getDimension(R.dimen.message_text_padding);
        button_margin = (int)getResources().getDimension(R.dimen.message_button_margin);
        int tittleSize = (int)getResources().getDimension(R.dimen.menu_tittle_size);

        // Created here and reused by show, close and setCancelable.
        alert = new AlertDialog.Builder(context).create();

        llMessage = new LinearLayout(context);
        llMessage.setOrientation(LinearLayout.VERTICAL);

        llTittle = new LinearLayout(context);
        llTittle.setOrientation(LinearLayout.HORIZONTAL);
        llTittle.setGravity(Gravity.CENTER);
        llTittle.setBackgroundColor(getResources().getColor(R.color.titleBackground));
        llTittle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.message_tittle_height)));

        imageView = new ImageView(context);
        // Hidden until setTittleIcon supplies a drawable.
        imageView.setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.message_tittle_image_size),
                (int)getResources().getDimension(R.dimen.message_tittle_image_size)
        );
        params.setMargins(0,0, (int)getResources().getDimension(R.dimen.message_image_margin),0);
        imageView.setLayoutParams(params);

        TextView tvTittle = new TextView(context);
        tvTittle.setPadding(0,0,0,0);
        tvTittle.setTextColor(getResources().getColor(R.color.titleText));
        tvTittle.setText(tittle);
        tvTittle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tittleSize, 1));
        tvTittle.setGravity(Gravity.CENTER);
        tvTittle.setAllCaps(true);
        tvTittle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The title is 60% of menu_tittle_size in pixels; for example, 50px gives 30px.
        tvTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(tittleSize * 0.6));

        llTittle.addView(imageView);
        llTittle.addView(tvTittle);

        TextView tvText = new TextView(context);
        tvText.setGravity(Gravity.CENTER);
        tvText.setBackgroundColor(getResources().getColor(R.color.spaceBackground));
        tvText.setTextColor(getResources().getColor(R.color.spaceText));
        // The body is 70% of the title's pixel size, read back through getTextSize, so the title
        // size must be set first. With a 30px title this gives 21px.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(tvTittle.getTextSize() * 0.7));
        tvText.setMinHeight((int)getResources().getDimension(R.dimen.message_minimum_height));
        // The SPANNABLE buffer keeps the caller's spans, such as links or styles, in the body.
        tvText.setText(text, TextView.BufferType.SPANNABLE);
        tvText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvText.setPadding(text_padding, text_padding, text_padding, text_padding);

        llNoShowAgain = new LinearLayout(context);
        llNoShowAgain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llNoShowAgain.setGravity(Gravity.CENTER);

        checkBox = new CheckBox(context);
        TextView textView = new TextView(context);
        textView.setText("больше не показывать");
        llNoShowAgain.addView(checkBox);
        llNoShowAgain.addView(textView);

        // The row stays hidden until setNoShowAgain. Until then the checkbox cannot be ticked, so
        // nothing is saved.
        llNoShowAgain.setVisibility(GONE);

        llEndingButtons = new LinearLayout(context);
        llEndingButtons.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity and the right padding push the buttons to the right edge.
        llEndingButtons.setGravity(Gravity.END);
        llEndingButtons.setPadding(0, 0, button_margin, 0);

        // The child order is title, body, checkbox row, buttons.
        llMessage.addView(llTittle);
        llMessage.addView(tvText);
        llMessage.addView(llNoShowAgain);
        llMessage.addView(llEndingButtons);

        alert.setView(llMessage);
    }

    public void setTittleIcon(@Nullable Drawable drawable){
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Shows the checkbox row and sets the key that later button clicks will write.
     */
    public void setNoShowAgain(String messageName){
        llNoShowAgain.setVisibility(VISIBLE);
        this.messageName = messageName;
    }

    /**
     * Static, so callers can check before building a message. Returns false for any name never
     * saved.
     */
    public static boolean isNoShowAgain(Context context, String messageName){
        return context.getSharedPreferences(MESSAGES_NO_SHOW_AGAIN, Context.MODE_PRIVATE).getBoolean(messageName, false);
    }

    public void addButton(int type, String tittle, int action){
        addButton(type, tittle, action, SIZE_FIX);
    }
    public void addButton(int type, String tittle, int action, int size){

        View.OnClickListener onClickListener = null;

        // Any action other than ACTION_CLOSE leaves the listener null. The button then only does
        // the checkbox save.
        if (action == ACTION_CLOSE) {
            onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            };
        }

        addButton(type, tittle, onClickListener, size);
    }

    public void addButton(int type, String tittle, OnClickListener onClickListener){
        addButton(type, tittle, onClickListener, SIZE_FIX);
    }
    public void addButton(int type, String tittle, OnClickListener onClickListener, int size){

        // Neutral by default; only BUTTON_YES and BUTTON_NO override it.
        int color = getResources().getColor(R.color.buttonBackgroundNeutral);

        switch (type){

            case BUTTON_YES:
                color = getResources().getColor(R.color.buttonBackgroundPositive);
                break;
            case BUTTON_NO:
                color = getResources().getColor(R.color.buttonBackgroundNegative);
                break;
        }

        GameButton button = new GameButton(context);
        button.setBackgroundColor(color);
        button.setPadding(0,0,0,0);
        button.setText(tittle);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.message_button_text_size));
        LinearLayout.LayoutParams params;
        // The height is always message_button_height; only the width depends on the size mode.
        if (size == SIZE_MAX)
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  (int)getResources().getDimension(R.dimen.message_button_height));
        else if (size == SIZE_FREE)
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  (int)getResources().getDimension(R.dimen.message_button_height));
        else
            params = new LinearLayout.LayoutParams( (int)getResources().getDimension(R.dimen.message_button_width),  (int)getResources().getDimension(R.dimen.message_button_height));
        // No right margin is set, because the row's right padding supplies the gap after the last
        // button.
        params.setMargins(button_margin, button_margin, 0, button_margin);
        button.setLayoutParams(params);
        button.setOnClickListener(onClickListener);
        // This wrapper is the click handler in effect. It runs the caller's listener first and
        // then saves the checkbox state, so with ACTION_CLOSE the dialog is dismissed before the
        // preference is written.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick(v);

                if (checkBox.isChecked()){
                    // apply writes in the background, and the value is stored under messageName
                    // from setNoShowAgain.
                    context.getSharedPreferences(MESSAGES_NO_SHOW_AGAIN, Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(messageName, true)
                            .apply();
                }
            }
        });

        llEndingButtons.addView(button);
    }

    /**
     * Uses the close string as its label, with the neutral color of BUTTON_CANCEL and the fixed
     * SIZE_FIX width.
     */
    public void addButtonClose(){
        addButton(BUTTON_CANCEL, context.getString(R.string.close), ACTION_CLOSE);
    }

    public void show(){
        alert.show();
    }
    public void close(){
        alert.dismiss();
    }
    /**
     * false stops dismissal by the back key and by touching outside, so a button must close the
     * dialog.
     */
    public void setCancelable(boolean cancelable){
        alert.setCancelable(cancelable);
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

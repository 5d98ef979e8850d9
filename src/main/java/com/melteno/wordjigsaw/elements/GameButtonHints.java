/*
 * A hint button that shows a coin count in its label and switches its icon between a default
 * drawable and a waiting drawable, based on the waiting flag in Hints. The label is the hint
 * string resource with %num% replaced by the count. Icon and label updates are posted to the UI
 * thread from a short-lived thread, so callers may trigger them from any thread.
 */
package com.melteno.wordjigsaw.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.melteno.wordjigsaw.Hints;
import com.melteno.wordjigsaw.R;

public class GameButtonHints extends GameButton {

    Activity context;
    Drawable iconDef, iconWaiting;
    Hints hints;
    /**
     * The template is kept so that each reload substitutes into the original text, not into text
     * that was already replaced.
     */
    final String hintsText;

    public GameButtonHints(Context context, Hints hints) {
        super(context);
        // Requires an Activity, because runOnUiThread is needed later; any other context throws
        // ClassCastException here.
        this.context = (Activity) context;
        this.hints = hints;

        hintsText = getResources().getString(R.string.hint);
        setText(hintsText.replace("%num%", String.valueOf(hints.amountCoins())));

        iconDef = ResourcesCompat.getDrawable(context.getResources(), R.drawable.hint, context.getTheme());
        iconWaiting = ResourcesCompat.getDrawable(context.getResources(), R.drawable.coins_waiting, context.getTheme());

        setIcon();
    }

    private void setIcon(){
        // The thread only posts the work. The check reads hints when the UI thread runs it, not
        // when setIcon is called.
        new Thread(() -> context.runOnUiThread(() -> {
            if (hints.isCoinsWaiting()){
                setButtonIcon(iconWaiting);
            }else {
                setButtonIcon(iconDef);
            }
        })).start();
    }
    public void reloadAmountCoins(Integer coins){
        new Thread(() -> context.runOnUiThread(() -> setText(hintsText.replace("%num%", String.valueOf(coins))))).start();
    }

    public void setCoinsWaiting(boolean waiting)
    {
        // The flag is stored first so that the posted icon check sees the new value.
        hints.setCoinsWaiting(waiting);
        setIcon();
    }

    public void setCoinsWaiting(boolean waiting, String time)
    {
        hints.setCoinsWaiting(waiting, time);
        setIcon();
    }
}

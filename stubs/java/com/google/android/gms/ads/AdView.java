// Stand-in for the AdMob banner view (not served here): a plain placeholder, the word "Реклама"
// on a solid grey background, shown as soon as an ad is loaded. Every request is filled at once;
// a click on the placeholder is reported to the listener and opens nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    private static final String PLACEHOLDER_TEXT = "Реклама";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loaded && !destroyed && adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setTextColor(Color.rgb(0x42, 0x42, 0x42));
        setText(PLACEHOLDER_TEXT);
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** The banner stops showing and reports nothing more. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        setVisibility(GONE);
    }
}

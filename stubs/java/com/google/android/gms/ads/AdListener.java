// Stand-in for AdMob's banner listener (not served here): told by the AdView stand-in when its
// placeholder has loaded and when it is clicked.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}

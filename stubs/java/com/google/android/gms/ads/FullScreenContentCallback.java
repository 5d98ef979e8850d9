// Stand-in for AdMob's full-screen ad callback (not served here): told by the interstitial
// stand-in when it is shown and dismissed, or cannot be shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}

// Stand-in for AdMob's reward item (not served here): handed to the reward listener when a
// rewarded ad is watched; the app reads nothing from it, the reward itself is the app's own.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    RewardItem() {
    }
}

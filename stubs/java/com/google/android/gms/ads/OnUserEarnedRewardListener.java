// Stand-in for AdMob's reward listener (not served here): told by the rewarded ad stand-in when
// it grants its reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}

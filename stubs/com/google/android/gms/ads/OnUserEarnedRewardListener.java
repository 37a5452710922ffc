// Stand-in for the Google Mobile Ads SDK (not available here): called by RewardedAd.show
// between the shown and dismissed callbacks.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

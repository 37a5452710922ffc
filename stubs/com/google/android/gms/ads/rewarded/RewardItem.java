// Stand-in for the Google Mobile Ads SDK (not available here): the reward handed to
// OnUserEarnedRewardListener; the app passes it on without reading it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}

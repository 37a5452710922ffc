// Stand-in for the Facebook Audience Network SDK (not available here): rewarded video events.
// The stand-in's RewardedVideoAd never calls it.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener {
    void onRewardServerSuccess();

    void onRewardServerFailed();

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}

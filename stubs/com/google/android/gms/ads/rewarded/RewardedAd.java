// Stand-in for the Google Mobile Ads SDK (not available here): rewarded ad. load() reports a
// plain ad (or a LoadAdError while MobileAds.failLoadsForTesting is set) on the main looper;
// show() then calls, in order on the main looper, onAdShowedFullScreenContent, the
// OnUserEarnedRewardListener with a RewardItem, and onAdDismissedFullScreenContent.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private ServerSideVerificationOptions serverSideVerificationOptions;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        AdLoadCallback.report(callback, new RewardedAd());
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {
        this.serverSideVerificationOptions = serverSideVerificationOptions;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        FullScreenContentCallback.show(fullScreenContentCallback, () -> onUserEarnedRewardListener.onUserEarnedReward(new RewardItem()));
    }
}

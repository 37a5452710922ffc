// Stand-in for the Facebook Audience Network SDK (not available here): a rewarded video that
// accepts a load and a show and only writes them to the Android log; no listener is ever called.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Accepts a load and a show that only write to the Android log in this stub; no listener is ever
 * called and show always returns false, unlike the Facebook SDK, which fetches, plays and reports
 * events.
 */
public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAd";

    private final String placementId;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        Log.i(TAG, "loadAd " + placementId + " " + config.rewardData);
    }

    public boolean show() {
        Log.i(TAG, "show " + placementId);
        return false;
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private S2SRewardedVideoAdListener listener;
        private RewardData rewardData;

        public RewardedVideoAdLoadConfigBuilder withAdListener(S2SRewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withRewardData(RewardData rewardData) {
            this.rewardData = rewardData;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, rewardData);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        private final S2SRewardedVideoAdListener listener;
        private final RewardData rewardData;

        private RewardedVideoLoadAdConfig(S2SRewardedVideoAdListener listener, RewardData rewardData) {
            this.listener = listener;
            this.rewardData = rewardData;
        }
    }
}

/*
 * Loads an Audience Network rewarded video for one Activity and reports its load, click,
 * impression and server-confirmed reward events through DotSender. Each load creates a random id
 * and stores it in preferences under "SP_KEY_CURRENT_NODE". Every event reads that key when it
 * fires, so reports carry whatever value the key holds at that moment. A boolean guard rejects new
 * loads until stopLoad() clears it, since the listener never resets it. When the server confirms
 * the reward, the reward flows are added to the resource flows once the report's response arrives,
 * and only then is the caller's listener told.
 */
package cn.hg.dovpn.ad.an;

import android.app.Activity;

import cn.hg.dovpn.util.NotificationUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;

public class AnRewardedManager {
    private Activity activity;

    /**
     * Set by loadANRewardedAd and cleared only by stopLoad, so a finished or failed load still
     * blocks the next one until the caller calls stopLoad.
     */
    private boolean isLoading;

    public long getLoadTime() {
        return loadTime;
    }

    /**
     * Wall-clock millis taken when the most recent load started, exposed through getLoadTime.
     */
    private long loadTime;

    public boolean isLoading() {
        return isLoading;
    }

    public void stopLoad() {
        isLoading = false;
    }

    private RewardedVideoAd rewardedVideoAd;

    public AnRewardedManager(Activity activity) {
        this.activity = activity;
    }

    public void loadANRewardedAd(String pid, S2SRewardedVideoAdListener callback) {
        // A call made while a load is pending returns without touching the callback, so that
        // caller gets no event at all.
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadTime = System.currentTimeMillis();
        // The id is "an_rewarded" followed by a 12-character random code, and it overwrites any
        // earlier value under the key.
        String rewardedUuid = "an_rewarded" + DeviceUtils.getRandomCode(12);
        PreferencesUtils.getInstance(activity).putString("SP_KEY_CURRENT_NODE", rewardedUuid);
        rewardedVideoAd = new RewardedVideoAd(activity, pid);

        S2SRewardedVideoAdListener listener = new S2SRewardedVideoAdListener() {
            @Override
            public void onRewardServerSuccess() {
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.IN_EFFECTIVE, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), new HttpCallBackHandler() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        // A negative stored balance is treated as zero before the reward is added,
                        // e.g. resource -5 with reward 100 gives 100, while resource 40 with
                        // reward 100 gives 140.
                        DataCenter.getInstance(activity).setResourceFlows(
                                (DataCenter.getInstance(activity).getResourceFlows() < 0 ? 0 : DataCenter.getInstance(activity).getResourceFlows())
                                        + DataCenter.getInstance(activity).getRewardFlows());
                        NotificationUtils.updateNotificationFlow(activity);
                        callback.onRewardServerSuccess();
                    }
                });
            }

            // A server-side reward failure is swallowed and never reaches the caller's listener.
            @Override
            public void onRewardServerFailed() {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                callback.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.REQ_SUCCESS, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), null);
                callback.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.CLICK, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.SHOW_SUCCESS, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), null);
            }

            @Override
            public void onRewardedVideoClosed() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        };

        // The reward payload pairs the device id with the fixed string "100MB".
        RewardData rewardData = new RewardData(DeviceUtils.getDeviceId(activity), "100MB");
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(listener)
                .withRewardData(rewardData)
                .build());
    }

    public void show() {
        // Requires an earlier loadANRewardedAd call, because that method is the only place
        // rewardedVideoAd is assigned.
        rewardedVideoAd.show();
    }
}

/*
 * Loads and shows rewarded ads through the Google Mobile Ads SDK, reporting each stage to
 * DotSender and recording results in DataCenter. loadAd fills one of two slots and tags each ad
 * with a random id, which it sends as server-side verification custom data. showAd then displays
 * whichever slot is unexpired and keeps SP_KEY_CURRENT_NODE pointed at the shown ad's id, so show,
 * click and reward events report that id. When the user earns the reward, the server's reply to
 * the IN_EFFECTIVE event credits flow and is passed to rewardCompleteEvents, which may show a
 * reward dialog and updates activity counters. The isLoading and isShowing flags block overlapping
 * loads and shows.
 */
package cn.hg.dovpn.ad.admob;

import android.app.Activity;

import cn.hg.dovpn.R;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.util.AdUtils;
import cn.hg.dovpn.util.NotificationUtils;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.RewardDialog;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdFormatEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpResponse.ActivitySelectResponse;
import com.solrodor.common.http.HttpResponse.DotAdResponse;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;

import java.util.Date;

import org.jsoup.helper.StringUtil;

/**
 * Holds two rewarded ads: one for immediate use and one loaded with cache=true. showAd() promotes
 * the cached ad when one exists and has not expired, so the cached ad is shown first.
 */
public class AdMobRewardedManager {

    /**
     * Slot filled by loads with cache=false; emptied once its ad is on screen or fails to show.
     */
    private RewardedAd rewardedAd;
    /**
     * Slot filled by loads with cache=true; showAd moves an unexpired ad from here into
     * rewardedAd.
     */
    private RewardedAd rewardedAdCache;

    /**
     * Id of the ad in rewardedAdCache; it is written to SP_KEY_CURRENT_NODE only when showAd
     * promotes that ad.
     */
    private String rewardedUuidCache;

    // 广告是否在展示
    private boolean isShowing;

    // 广告是否在加载
    private boolean isLoading;

    // 广告加载时间戳
    private long loadTime;
    // 广告缓存时间戳
    private long cacheLoadTime;
    // 即时广告加载完成时间戳
    private long adLoadTime;
    // 是否缓存
    private boolean isCache;

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Clears the loading guard; neither load callback in loadAd clears it, so a later load can
     * start only after this is called.
     */
    public void stopLoading() {
        this.isLoading = false;
    }

    /**
     * Time of the last loadAd call or refreshLoadTime, not of a finished load; the expiry checks
     * use adLoadTime and cacheLoadTime instead.
     */
    public long getLoadTime() {
        return loadTime;
    }

    public boolean isCache() {
        return isCache;
    }

    public void refreshLoadTime() {
        this.loadTime = System.currentTimeMillis();
    }

    /**
     * Clears only this flag; the slot chosen when a load finishes comes from loadAd's captured
     * cache argument, not from this field.
     */
    public void stopCache() {
        this.isCache = false;
    }

    private Activity activity;

    public AdMobRewardedManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * True while either slot holds an ad that has not reached the cache time limit.
     */
    public boolean hasAd() {
        return isAdAvailable();
    }

    /**
     * Returns at once while a load is in progress, so the callback of that second call is never
     * invoked. Failures are passed to the caller's callback unchanged, and a loaded ad reaches it
     * only after being stored and tagged.
     */
    public synchronized void loadAd(String adUnitId, RewardedAdLoadCallback rewardedAdLoadCallback, boolean cache) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        isCache = cache;
        this.refreshLoadTime();
        // Random id with a fixed prefix, later sent as adunionkey in the custom data and as the id
        // in DotSender events.
        String adUuiId = "admode_rewarded" + DeviceUtils.getRandomCode(12);
        // 构造AdRequest对象
        AdRequest adRequest = new AdRequest.Builder().build();
        DotSender.dotAdNormal(activity, "loadAd", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);

        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DotSender.dotAdNormal(activity, "onAdFailedToLoad", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
                rewardedAdLoadCallback.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                DotSender.dotAdNormal(activity, "onAdLoaded", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
                // Each slot keeps the time of its own ad, so a later load does not extend the
                // expiry of an ad already held in the other slot.
                if (!cache) {
                    adLoadTime = System.currentTimeMillis();
                    rewardedAd = ad;
                    // The immediate ad's id becomes current at once, and customData reads it back
                    // from preferences.
                    PreferencesUtils.getInstance(activity).putString("SP_KEY_CURRENT_NODE", adUuiId);
                    String customData = "adunionkey=" + PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE") + ";adSchemeId=1";

                    ServerSideVerificationOptions serverSideVerificationOptions = new ServerSideVerificationOptions.Builder()
                            .setCustomData(customData)
                            .setUserId(DeviceUtils.getDeviceId(activity))
                            .build();


                    // Set before the ad is shown, so the reward verification for it carries this
                    // adunionkey and the device id as the user id.
                    ad.setServerSideVerificationOptions(serverSideVerificationOptions);
                    DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.REQ_SUCCESS, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), null);
                    rewardedAdLoadCallback.onAdLoaded(ad);
                } else {
                    // The cached ad's id stays in this object, leaving SP_KEY_CURRENT_NODE
                    // unchanged for any ad currently held in rewardedAd.
                    cacheLoadTime = System.currentTimeMillis();
                    rewardedAdCache = ad;
                    rewardedUuidCache = adUuiId;
                    String customData = "adunionkey=" + rewardedUuidCache + ";adSchemeId=1";

                    ServerSideVerificationOptions serverSideVerificationOptions = new ServerSideVerificationOptions.Builder()
                            .setCustomData(customData)
                            .setUserId(DeviceUtils.getDeviceId(activity))
                            .build();

                    rewardedAdCache.setServerSideVerificationOptions(serverSideVerificationOptions);
                    DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.REQ_SUCCESS, rewardedUuidCache, null);
                    rewardedAdLoadCallback.onAdLoaded(ad);
                }

            }
        });


    }

    /**
     * Does nothing when no slot holds an unexpired ad or an ad is already showing. While the app
     * is in the background it shows nothing and only records in DataCenter that a reward show is
     * pending.
     */
    public synchronized void showAd(OnUserEarnedRewardListener onUserEarnedRewardListener) {
        if (!isAdAvailable() || isShowing) {
            return;
        }
        if (!MainActivity.isAppForeground) {
            DataCenter.getInstance(activity).setHasRewardShow(true);
            return;
        }
        isShowing = true;
        // A cached ad that has not expired replaces any ad held in rewardedAd, and its id becomes
        // current before any event reads SP_KEY_CURRENT_NODE.
        if (rewardedAdCache != null && wasLoadTimeLessThanNHoursAgo(cacheLoadTime)) {
            PreferencesUtils.getInstance(activity).putString("SP_KEY_CURRENT_NODE", rewardedUuidCache);
            rewardedAd = rewardedAdCache;
            rewardedAdCache = null;
            rewardedUuidCache = null;
        }
        // When the cache branch above is skipped, isAdAvailable could only have passed through the
        // first slot, so rewardedAd is non-null and unexpired here.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // The slot is emptied as soon as the ad is on screen so a new load can fill it,
                // while isShowing stays true until dismissal.
                rewardedAd = null;
                // This timestamp is reset to 0 in onUserEarnedReward, so a non-zero value remains
                // only for a show that gave no reward.
                DataCenter.getInstance(activity).setRewardShowTimestamp(System.currentTimeMillis());
                DataCenter.getInstance(activity).setShowAd(true);
                DotSender.dotAdNormal(activity, "onAdShowedFullScreenContent", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.SHOW_SUCCESS, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show releases both the slot and the showing guard, so the next showAd
                // can proceed.
                rewardedAd = null;
                isShowing = false;
                DotSender.dotAdNormal(activity, "onAdFailedToShowFullScreenContent", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowing = false;
                DataCenter.getInstance(activity).setShowAd(false);
                DotSender.dotAdNormal(activity, "onAdDismissedFullScreenContent", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                DotSender.dotAdNormal(activity, "onAdClicked", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.CLICK, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), null);
                // 记录广告点击日期
                AdUtils.setAdClickDate(activity);
            }

        });

        // The caller's listener is not called from here; it runs only after the HTTP response to
        // the IN_EFFECTIVE event arrives.
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                DataCenter.getInstance(activity).setRewardShowTimestamp(0);
                DotSender.dotAdNormal(activity, "onUserEarnedReward", AdTypeEnum.REWARDED, AdFormatEnum.REWARDED, null);
                DotSender.dotAd(activity, AdTypeEnum.REWARDED, AdBehaviorEnum.IN_EFFECTIVE, PreferencesUtils.getInstance(activity).getString("SP_KEY_CURRENT_NODE"), new HttpCallBackHandler() {
                    @Override
                    public void onResponse(String json) {
                        super.onResponse(json);
                        // Adds the per-reward flow to the current balance, treating a negative
                        // balance as zero; for example a balance of -5 with a reward flow of 100
                        // gives 100.
                        DataCenter.getInstance(activity).setResourceFlows((DataCenter.getInstance(activity).getResourceFlows() >= 0 ? DataCenter.getInstance(activity).getResourceFlows() : 0) + DataCenter.getInstance(activity).getRewardFlows());
                        // The server reply may add task reward flow on top and update the activity
                        // counters.
                        rewardCompleteEvents(json);
                        NotificationUtils.updateNotificationFlow(activity);
                        AdUtils.updateRewardCache(activity);
                        onUserEarnedRewardListener.onUserEarnedReward(rewardItem);
                    }
                });
            }
        });
    }

    /**
     * Applies the server's reply to a reward event. A blank reply changes nothing. When complete
     * is true, it adds the task reward and shows a dialog that cannot be cancelled. Fields present
     * in adActivity are copied to DataCenter, and a missing adActivity resets the counters.
     */
    public void rewardCompleteEvents(String json) {
        if (StringUtil.isBlank(json)) {
            return;
        }
        DotAdResponse dotAdResponse = JSONObject.parseObject(json, DotAdResponse.class);
        if (dotAdResponse.getComplete()) {
            double taskReward = dotAdResponse.getTaskReward();
            // The task reward is multiplied by 1024 and truncated; for example 0.5 adds 512 to the
            // flow.
            DataCenter.getInstance(activity).setResourceFlows(DataCenter.getInstance(activity).getResourceFlows() + (long) (1024 * taskReward));
            final RewardDialog rewardDialog = new RewardDialog(activity, R.style.ConfirmDialog);
            rewardDialog.setCancelable(false);
            rewardDialog.setTitle(activity.getString(R.string.reward_dialog_001));
            rewardDialog.setMessage(activity.getString(R.string.upgrade_app_dialog_002) + " " + Utils.flowFormatMbDouble(taskReward));
            rewardDialog.setConfirmOnclickListener(activity.getString(R.string.reward_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                @Override
                public void onConfirmOnclick() {
                    rewardDialog.dismiss();
                }
            });
            rewardDialog.show();
        }
        ActivitySelectResponse activitySelectResponse = dotAdResponse.getAdActivity();
        if (activitySelectResponse != null) {
            if (activitySelectResponse.getTaskNum() != null && activitySelectResponse.getCompleteNum() != null) {
                // Remaining tasks are taskNum minus completeNum; for example 5 and 2 give 3.
                DataCenter.getInstance(activity).setEventRewardCount(activitySelectResponse.getTaskNum().intValue() - activitySelectResponse.getCompleteNum().intValue());
            }
            if (activitySelectResponse.getNum() != null) {
                DataCenter.getInstance(activity).setActivityCount(activitySelectResponse.getNum());
            }
            if (activitySelectResponse.getTaskReward() != null) {
                DataCenter.getInstance(activity).setEventRewardFlow(activitySelectResponse.getTaskReward());
            }
            if (activitySelectResponse.getDeadline() != null) {
                DataCenter.getInstance(activity).setDeadline(activitySelectResponse.getDeadline());
            }
            if (activitySelectResponse.getActivityId() != null) {
                DataCenter.getInstance(activity).setActivityId(activitySelectResponse.getActivityId());
            }
            if (activitySelectResponse.getTitle() != null) {
                DataCenter.getInstance(activity).setActivityTitle(activitySelectResponse.getTitle());
            }
            if (activitySelectResponse.getDescription() != null) {
                DataCenter.getInstance(activity).setActivityMessage(activitySelectResponse.getDescription());
            }
        } else {
            // Without an activity, counts, flow, deadline and id are zeroed, while title and
            // message keep their previous values.
            DataCenter.getInstance(activity).setActivityCount(0);
            DataCenter.getInstance(activity).setEventRewardCount(0);
            DataCenter.getInstance(activity).setEventRewardFlow(0.0);
            DataCenter.getInstance(activity).setDeadline(0L);
            DataCenter.getInstance(activity).setActivityId(0L);
        }
    }

    /**
     * Elapsed milliseconds since adTime are compared strictly with the limit, so an ad exactly at
     * the limit counts as expired.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long adTime) {
        long dateDifference = (new Date()).getTime() - adTime;
        // 缓存时长以秒为单位存储
        long numMilliSecondsPerSecond = 1000;
        // The limit is stored in seconds and defaults to 3600, so the ad is usable for 3,600,000
        // ms after its load.
        return (dateDifference < (numMilliSecondsPerSecond * PreferencesUtils.getInstance(activity).getLong("SP_KEY_REWARD_AD_CACHE_TIME", 3600)));
    }

    /**
     * Used by both hasAd and showAd; neither slot is cleared here when its ad has expired.
     */
    private boolean isAdAvailable() {
        // True if either slot holds an ad whose own load time has not expired.
        return (rewardedAd != null && wasLoadTimeLessThanNHoursAgo(adLoadTime))
                || (rewardedAdCache != null && wasLoadTimeLessThanNHoursAgo(cacheLoadTime));
    }
}

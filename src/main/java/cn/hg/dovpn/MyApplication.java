/*
 * Loads and shows app-open ads and sets up process-wide libraries when the application starts. The
 * application watches two things: the process lifecycle, which tells it when the app moves to the
 * foreground or background, and each activity's lifecycle, which tells it which activity is
 * current. A foreground start tries to show a cached ad in that activity; going to the background
 * may preload one a second later. AppOpenAdManager holds the single ad and the flags for loading,
 * showing and expiry, and every load, show, dismiss and click is reported through DotSender.
 */
package cn.hg.dovpn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.hg.dovpn.util.AdUtils;
import cn.hg.dovpn.util.NetWorkUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdFormatEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.LogUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Registers itself both as the activity-lifecycle callback and as the process-lifecycle observer,
 * so one object both tracks the current activity and reacts to foreground and background changes.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private AppOpenAdManager appOpenAdManager;

    /**
     * The last started activity, used as the host for showing ads and as the context for
     * preloading; it stays null until the first activity starts.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        //okhttp设置
        okhttpInit();

        // The initialization-complete callback is empty, so nothing here waits for the ads SDK
        // before loading ads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });

        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The manager is created after the observer is registered, so lifecycle callbacks that
        // fire before this line would find it null.
        appOpenAdManager = new AppOpenAdManager();
    }

    static {
        // Runs once when the class is loaded, before onCreate, so every SmartRefreshLayout in the
        // app gets the classic header and footer unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsHeader(context).setDrawableSize(20);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    private void okhttpInit() {
        // The connect and read timeouts are 15000 ms, which is 15 seconds, and a failed connection
        // is not retried automatically.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
        // Installs this client as the shared client behind OkHttpUtils, so its timeouts apply to
        // requests made through that helper.
        OkHttpUtils.initClient(okHttpClient);
    }

    /** LifecycleObserver methods */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Called when the whole process comes to the foreground; when isShowAd() returns true the
        // app-open ad is skipped here.
        if (DataCenter.getInstance(this).isShowAd()) return;
        // The reward flag only suppresses a single foreground ad: it is cleared here, so the next
        // foreground start can show an ad again.
        if (DataCenter.getInstance(this).isHasRewardShow()) {
            DataCenter.getInstance(this).setHasRewardShow(false);
            return;
        }
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        // Preloads an ad when the app goes to the background, but only if no valid ad is cached
        // and the cache preference is enabled.
        if (!appOpenAdManager.isAdAvailable() && PreferencesUtils.getInstance(getApplicationContext()).getBoolean("SP_KEY_CACHE_OPEN_AD")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null listener is passed, so a failed preload is only recorded through
                    // DotSender and no caller is notified.
                    appOpenAdManager.loadAd(currentActivity, null);
                }
            }, 1000);
        }
    }

    /** ActivityLifecycleCallback methods */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is on screen, newly started activities do not replace currentActivity, so it
        // keeps pointing to an activity of the app.
        if (!appOpenAdManager.isShowingAd) currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        // Public entry point that lets callers receive show, completion and load-failure events
        // from the shared manager.
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        /**
         * Called when the ad's full-screen content appears.
         */
        void onShowAd();
        /**
         * Called both when the ad is dismissed and when it fails to show, so callers cannot tell
         * the two apart.
         */
        void onShowAdComplete();
        /**
         * Called only when a load started by a show attempt fails; a successful load does not call
         * back and does not show the ad.
         */
        void onLoadFailed();
    }

    /**
     * Inner class that loads and shows app open ads.
     */
    private class AppOpenAdManager {

        /**
         * The single cached ad; it is set in onAdLoaded and cleared after the ad is dismissed or
         * fails to show.
         */
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;

        /**
         * Constructor.
         */
        public AppOpenAdManager() {}

        /** Request an ad. */
        private void loadAd(Context context, OnShowAdCompleteListener onShowAdCompleteListener) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            // 检查是否使用其它vpn
            if (NetWorkUtils.isConnectOtherVpn(context)) return;
            // 限制请求
            if (!AdUtils.getCanLoadAd(context)) {
                LogUtils.logI("DO_VPN", "Limit advertising requests");
                return;
            }

            // Set before the asynchronous load so repeated calls return early until one of the
            // callbacks clears it.
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            DotSender.dotAdNormal(context, "loadAd", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
            // Loading is asynchronous; the callbacks update the cache and flags later, and a
            // loaded ad waits for the next showAdIfAvailable call.
            AppOpenAd.load(context,
                    "ca-app-pub-0000000000000000/0000000000",
                    request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // Stores the load time in epoch milliseconds, which the expiry check
                            // compares against.
                            loadTime = (new Date()).getTime();
                            DotSender.dotAdNormal(context, "onAdLoaded", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.
                            isLoadingAd = false;
                            if (onShowAdCompleteListener != null) {
                                onShowAdCompleteListener.onLoadFailed();
                            }
                            DotSender.dotAdNormal(context, "onAdFailedToLoad", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
                        }
                    });
        }

        /** Check if ad exists and can be shown. */
        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
        }

        private boolean wasLoadTimeLessThanNHoursAgo() {
            // The cache time is stored in seconds. With the default of 14400, the limit is
            // 14,400,000 ms, or 4 hours: an ad loaded 3 hours ago is still available, one loaded 5
            // hours ago is not. While loadTime is 0, no ad is cached, so appOpenAd being null
            // decides the result.
            long cacheTime = PreferencesUtils.getInstance(getApplicationContext()).getLong("SP_KEY_OPEN_AD_CACHE_TIME", 14400L);
            return new Date().getTime() - this.loadTime < cacheTime * 1000L;
        }

        /** Show the ad if one isn't already showing. */
        private void showAdIfAvailable(@NonNull final Activity activity) {
            // The process-start path supplies a listener that ignores all events.
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAd() {}

                        @Override
                        public void onShowAdComplete() {}

                        @Override
                        public void onLoadFailed() {}
                    });
        }

        private void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                return;
            }
            // If the app open ad is not available yet, load the ad.
            if (!isAdAvailable()) {
                // When nothing valid is cached, this call only starts a load and returns; the ad
                // is shown on a later call after it has loaded.
                loadAd(activity, onShowAdCompleteListener);
                return;
            }
            // The callbacks must be attached before show() so the dismiss and failure events reset
            // the cache and the showing flag.
            setListener(activity, onShowAdCompleteListener);

            // Set before show() so onActivityStarted stops updating currentActivity while the ad
            // is on screen.
            isShowingAd = true;

            try {
                // Pauses for 10 ms before showing; if the thread is interrupted, the exception is
                // rethrown unchecked and the ad is not shown.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            appOpenAd.show(activity);
        }

        private void setListener(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            // Returns without attaching callbacks when no ad is cached.
            if (appOpenAd == null) return;
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            onShowAdCompleteListener.onShowAdComplete();
                            DotSender.dotAdNormal(activity, "onAdDismissedFullScreenContent", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            onShowAdCompleteListener.onShowAdComplete();
                            DotSender.dotAdNormal(activity, "onAdFailedToShowFullScreenContent", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            onShowAdCompleteListener.onShowAd();
                            DotSender.dotAdNormal(activity, "onAdShowedFullScreenContent", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
                            // Besides the normal event report, records a successful show as its
                            // own ad behavior.
                            DotSender.dotAd(activity, AdTypeEnum.OPEN, AdBehaviorEnum.SHOW_SUCCESS, null, null);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            DotSender.dotAdNormal(activity, "onAdClicked", AdTypeEnum.OPEN, AdFormatEnum.OPEN, null);
                            DotSender.dotAd(activity, AdTypeEnum.OPEN, AdBehaviorEnum.CLICK, null, null);
                            // Records the click through AdUtils, the same helper that loadAd
                            // consults through getCanLoadAd before each request.
                            AdUtils.setAdClickDate(activity);
                        }
                    });
        }
    }
}

/*
 * Drives the main screen of a VPN client: it shows the node, the traffic balance and the sign-in
 * counts, runs reward and banner ads, and starts or stops the OpenVPN tunnel. onCreate wires the
 * views, reads the account state kept in the DataCenter singleton and in PreferencesUtils, and
 * schedules exact alarms aimed at SignUpdateReceiver. It then starts a one-second Timer whose
 * "RECEIVER_CURRENT_TIMER" local broadcast does all periodic work: connection timeouts, the reward
 * cool-down, ad preloading, flow refresh and banner loading. A connection runs vpnSuggestList
 * (fetch and ping nodes), then the 500 ms text timer (pick the node), then prepareVpn, VpnService
 * consent, requestServer, vpnCert and startVpn. Tunnel states come back as "connectionState"
 * broadcasts and reach setVpnStatus.
 */
package cn.hg.dovpn.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobBannerManager;
import cn.hg.dovpn.ad.admob.AdMobInterstitialManager;
import cn.hg.dovpn.ad.admob.AdMobRewardedManager;
import cn.hg.dovpn.adapter.ViewPagerAdapter;
import cn.hg.dovpn.enums.DotLogBehaviorEnum;
import cn.hg.dovpn.enums.DotTargetEnum;
import cn.hg.dovpn.enums.NodeIconEnum;
import cn.hg.dovpn.enums.ViewActionEnum;
import cn.hg.dovpn.enums.VipIconEnum;
import cn.hg.dovpn.job.ping.PingJob;
import cn.hg.dovpn.job.ping.PingJobCallBack;
import cn.hg.dovpn.receiver.SignUpdateReceiver;
import cn.hg.dovpn.util.APKVersionInfoUtils;
import cn.hg.dovpn.util.AdUtils;
import cn.hg.dovpn.util.NetWorkUtils;
import cn.hg.dovpn.util.NotificationUtils;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.AppManager;
import cn.hg.dovpn.view.ConfirmDialog;
import cn.hg.dovpn.view.EmailCenterTextView;
import cn.hg.dovpn.view.LoadingDialog;
import cn.hg.dovpn.view.LoadingRewardDialog;
import cn.hg.dovpn.view.RewardDialog;
import cn.hg.dovpn.view.RewardNativeDialog;
import cn.hg.dovpn.view.Rotate3dAnimation;
import cn.hg.dovpn.view.UpdateDialog;
import cn.hg.dovpn.vpn.CheckInternetConnection;
import cn.hg.dovpn.vpn.Server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solrodor.common.bean.Bill;
import com.solrodor.common.bean.DotLog;
import com.solrodor.common.bean.Node;
import com.solrodor.common.bean.NodeIp;
import com.solrodor.common.bean.PingRecord;
import com.solrodor.common.bean.Version;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AccessBehaviorEnum;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.enums.VpnBehaviorEnum;
import com.solrodor.common.enums.VpnStatusEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.ActivitySelectResponse;
import com.solrodor.common.http.HttpResponse.CdInfoVO;
import com.solrodor.common.http.HttpResponse.ReceiveRewardResponse;
import com.solrodor.common.http.HttpResponse.SignResponse;
import com.solrodor.common.http.HttpResponse.UserStateResponse;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.DesUtil;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.LogUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;
import com.solrodor.common.vpn.VpnDotParams;
import com.solrodor.common.vpn.VpnDotParamsKeyEnum;
import com.solrodor.common.vpn.VpnDotParamsTypeEnum;
import com.zhy.http.okhttp.callback.StringCallback;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.jsoup.helper.StringUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * admob广告格式管理
     */
    private AdMobBannerManager bannerManager = new AdMobBannerManager(this);
    /**
     * Interstitials are preloaded by loadInterstitialAd before a child screen opens, and shown
     * when the user comes back through onActivityResult or the "SIGN_BACK_MAIN" broadcast.
     */
    private AdMobInterstitialManager adMobInterstitialManager = new AdMobInterstitialManager(this);
    /**
     * Serves both user-requested reward videos and background preloads. Its isCache/isLoading
     * flags decide, in loadRewardedAd's callbacks and the one-second tick, whether a finished load
     * is shown or only kept.
     */
    private AdMobRewardedManager adMobRewardedManager = new AdMobRewardedManager(this);

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger appEventsLogger;

    /**
     * Used only by getInternetStatus, which prepareVpn checks before asking for VPN consent.
     */
    private CheckInternetConnection connection = new CheckInternetConnection();
    /**
     * These two fades restart each other from their end listeners while the status is PREPARE or
     * CONNECTING. This makes ivVpn pulse between 40% and 100% opacity until a status view cancels
     * them.
     */
    private AlphaAnimation animationFadeIn;
    private AlphaAnimation animationFadeOut;

    //vpn线程
    private OpenVPNThread vpnThread = new OpenVPNThread();

    /**
     * When true, onDestroy ends the whole process with System.exit. onCreate sets it to false only
     * on the redirect to StartActivity, so that the process the new activity runs in stays alive.
     */
    private boolean doExit = true;

    /**
     * Stays null until loadBanner creates the banner. After that loadBanner returns at once, so
     * one banner is made per activity instance even though the tick calls loadBanner every second.
     */
    private AdView adView;
    private FrameLayout flBannerContainer;

    private ConstraintLayout llNode;
    private ImageView ivNodeIcon;
    private TextView tvNodeName;
    private ImageView ivSet;
    private ImageView ivPoint;
    private ImageView ivPointInvite;
    private ImageView ivVip;
    private ImageView ivSignPrize;

    private TextView tvUseFlowText;
    private TextView tvPoolFlow;
    private TextView tvUseFlow;
    private ImageView ivVpn;
    /**
     * Its displayed text also acts as state: onClick opens the troubleshooting page only while it
     * shows the main_005 error text set by vpnErrorView.
     */
    private EmailCenterTextView tvConnect;
    private TextView tvSignNum;
    /**
     * Candidate nodes from "/vpn/suggest/list". The list is appended to, never cleared, and the
     * text timer reads it from its own thread to choose vpnServer.
     */
    private List<Node> suggestList;
    private TextView tvAvailable;
    private TextView tvRule;
    private RelativeLayout rlRewardedAd;
    private TextView btnLook;
    private ConstraintLayout clRewardEvents;
    private TextView tvEventsCount;
    private TextView tvEventsFlow;

    private ViewPager vpImage;
    private RadioGroup rgViewpagerPoint;
    private ViewPagerAdapter viewPagerAdapter;
    private List<View> mList;

    /**
     * True only on the first launch while the guide pager is visible. While it is set, loadBanner
     * does nothing; the tv_goto_main click clears it.
     */
    private boolean firstOpen;
    private ConstraintLayout rlFirstOpen;

    /**
     * The node currently selected, mirrored as JSON under SP_KEY_VPN_SERVER. Its vpnString carries
     * the encrypted OpenVPN config that vpnCert downloads and vpnErrorView clears.
     */
    private Server vpnServer;
    /**
     * Set when the suggestion list came back empty. The next iv_vpn click then offers to switch
     * node instead of connecting directly; both dialog buttons clear it.
     */
    private boolean isShowConnectDialog = false;
    /**
     * Number of reward dialogs from getReturnReward still open. The handler counts it down as each
     * is confirmed and calls getVersion only after the last one, so the update prompt never stacks
     * on top of the reward prompts.
     */
    private int returnRewardNum;

    /**
     * Count of 500 ms text-timer ticks. It drives the animated dots and the short wait for ping
     * results before a node is chosen.
     */
    private int currentTime = 0;
    private TimerTask taskText;
    private Timer timerText;
    private LoadingDialog loadingDialog;
    /**
     * Created fresh in each toLookReward request's onStart. The reward callbacks and the
     * ten-second timeout dismiss it, so those paths expect toLookReward to have run first.
     */
    private LoadingRewardDialog loadingRewardDialog;

    private Timer timer;
    private TimerTask task;

    /**
     * Set once the suggestion request has finished, whether it succeeded or failed. Until then the
     * text timer only animates and does not try to choose a node.
     */
    private boolean isGetSug = false;
    /**
     * Ping results (ip and round-trip time) gathered by the PingJob callbacks in vpnSuggestList.
     * The text timer picks the fastest non-zero entry from it.
     */
    private List<NodeIp> nodeIpList;
    private AlarmManager alarmManager;
    private AlarmManager alarmManagerEveryDay;

    /**
     * Both PendingIntents use request code 0 and the same receiver class. Their different actions
     * ("sign_list" and "sign_notification_alarm") keep them distinct, so each alarm can be
     * replaced or cancelled without touching the other.
     */
    private PendingIntent pendingIntent;
    private PendingIntent pendingIntentEveryDay;

    /**
     * Counts one-second ticks so that the VIP flip and the sign-in shake run every third tick.
     */
    private long timeAnim = 0;

    /**
     * Static flag that is true between onStart and onStop, so other components can ask whether
     * this screen is visible.
     */
    public static boolean isAppForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A null reward count means the account state was never loaded. The user is sent to
        // StartActivity, doExit is cleared so onDestroy won't kill the process, and the early
        // return skips every registration below.
        if (DataCenter.getInstance(this).getRewardCount() == null) {
            startActivity(new Intent(MainActivity.this, StartActivity.class));
            doExit = false;
            finish();
            return;
        }

        // Fetches the messaging token and posts it with the user's unionkey header to bind it to
        // the account. A failed task is ignored, and the post has no callback, so its result is
        // not checked.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                LogUtils.logT("=======token received=====");
                Map<String, String> headMap = new HashMap<>();
                headMap.put("unionkey", PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_USER_TOKEN"));
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("firebaseToken", token);
                HttpSender.sendPost(MainActivity.this, HttpConstant.getHttpHostUrl() + "/usr/bind/firebase/token", JSON.toJSONString(bodyMap), headMap, null);
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(new String[]{"00000000-0000-0000-0000-000000000000"})).build());
        //初始化
        initView();
        initAnimation();
        //获数据
        initData();
        //签到时间设置
        setAlarmManager(DataCenter.getInstance(this).getSignStartTime(), DataCenter.getInstance(this).getSignEndTime());
        setEveryDayAlarm();

        // Every action listed here is handled by a case of broadcastReceiver's switch. An action
        // dropped from this filter would silently stop that behaviour.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_CURRENT_TIMER");
        intentFilter.addAction("SIGN_BACK_MAIN");
        intentFilter.addAction("RECEIVER_RETURN_NOTIFICATION");
        intentFilter.addAction("RECEIVER_USER_SIGN");
        intentFilter.addAction("SIGN_LOAD_AD");
        intentFilter.addAction("RECEIVER_SET_SIGN_ALARM");
        intentFilter.addAction("connectionState");
        intentFilter.addAction("mainLevelUpdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        loadingDialog = new LoadingDialog(MainActivity.this, R.style.ConfirmDialog);
        loadingDialog.setCancelable(false);

        // A blank flag means this is the first launch. The flag is written straight away, so the
        // two-page guide appears only once per install.
        firstOpen = StringUtil.isBlank(PreferencesUtils.getInstance(this).getString("SP_KEY_FIRST_OPEN"));

        if (firstOpen) {
            rlFirstOpen.setVisibility(View.VISIBLE);
            rgViewpagerPoint.check(R.id.rb_viewpager_point_1);
            PreferencesUtils.getInstance(this).putString("SP_KEY_FIRST_OPEN", "SP_KEY_FIRST_OPEN");
            mList = new ArrayList<>();
            ImageView viewone = new ImageView(this);
            viewone.setImageDrawable(getResources().getDrawable(R.mipmap.view_paper_1));
            mList.add(viewone);

            ImageView viewtwo = new ImageView(this);
            viewtwo.setImageDrawable(getResources().getDrawable(R.mipmap.view_paper_2));
            mList.add(viewtwo);

            viewPagerAdapter = new ViewPagerAdapter(mList);
            vpImage.setAdapter(viewPagerAdapter);
            // Keeps the radio indicator in step with the two guide pages. Positions other than 0
            // and 1 cannot occur with this two-view adapter.
            vpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            rgViewpagerPoint.check(R.id.rb_viewpager_point_1);
                            break;
                        case 1:
                            rgViewpagerPoint.check(R.id.rb_viewpager_point_2);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // startTimer begins the one-second tick after one second. createTextTimer disables the VPN
        // button until a node is chosen. vpnSuggestList supplies the nodes that choice needs, and
        // getReturnReward shows any pending rewards before the version check.
        startTimer();
        createTextTimer();
        //获取服务器列表
        vpnSuggestList();
        getReturnReward();
    }

    /**
     * 初始化view
     */
    private void initView() {
        flBannerContainer = findViewById(R.id.fl_banner_container);
        llNode = findViewById(R.id.ll_node);
        ivNodeIcon = findViewById(R.id.iv_node_icon);
        tvNodeName = findViewById(R.id.tv_node_name);
        ivSet = findViewById(R.id.iv_set);
        ivPoint = findViewById(R.id.iv_point);
        ivPointInvite = findViewById(R.id.iv_point_invite);
        ivVip = findViewById(R.id.iv_vip);
        ivSignPrize = findViewById(R.id.iv_sign_prize);
        tvUseFlowText = findViewById(R.id.tv_use_flow_text);
        tvPoolFlow = findViewById(R.id.tv_pool_flow);
        tvUseFlow = findViewById(R.id.tv_use_flow);
        ivVpn = findViewById(R.id.iv_vpn);
        tvConnect = findViewById(R.id.tv_connect);
        tvSignNum = findViewById(R.id.tv_sign_num);
        rlRewardedAd = findViewById(R.id.rl_rewarded_ad);
        btnLook = findViewById(R.id.btn_look);
        tvAvailable = findViewById(R.id.tv_available);
        tvRule = findViewById(R.id.tv_rule);
        clRewardEvents = findViewById(R.id.cl_reward_events);
        tvEventsCount = findViewById(R.id.tv_events_count);
        tvEventsFlow = findViewById(R.id.tv_events_flow);

        rlFirstOpen = findViewById(R.id.rl_first_open);
        vpImage = findViewById(R.id.vp_image);
        rgViewpagerPoint = findViewById(R.id.rg_viewpager_point);

        // All these views share this activity's onClick, which switches on the view id.
        tvConnect.setOnClickListener(this);
        rlRewardedAd.setOnClickListener(this);
        ivVpn.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        llNode.setOnClickListener(this);
        ivVip.setOnClickListener(this);
        clRewardEvents.setOnClickListener(this);
        findViewById(R.id.ll_pool_flow).setOnClickListener(this);
        findViewById(R.id.cl_use_flow).setOnClickListener(this);
        findViewById(R.id.tv_rule).setOnClickListener(this);
        findViewById(R.id.rl_sign).setOnClickListener(this);
        findViewById(R.id.tv_goto_main).setOnClickListener(this);


    }

    /**
     * 初始化所有的数据
     */
    private void initData() {
        // These lists must exist before the text timer and the ping callbacks touch them;
        // createTextTimer and vpnSuggestList run later in onCreate.
        nodeIpList = new ArrayList<>();
        suggestList = new ArrayList<>();

        updateRewardCd();

        setPoolFlow();
        getLastUseFlow();
        updateUserLevel();
        // alarmManager and pendingIntent are kept in fields because "RECEIVER_USER_SIGN" cancels
        // and reschedules them, and onDestroy cancels them.
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(this, SignUpdateReceiver.class);
        intentAlarm.setAction("sign_list");
        pendingIntent = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);

        // The starting status is taken from whether this app's own tunnel is up. setVpnStatus then
        // draws the views for OpenVPNService's current status string and ignores it if null.
        if (NetWorkUtils.isConnectSelfVpn()) {
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.CONNECTED);
        } else {
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.WAIT);
        }
        setVpnStatus(OpenVPNService.getStatus());

        //防止太细的数字不显示
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvPoolFlow, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvUseFlow, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvConnect, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvRule, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        // Hides or fills the event panel from the activity data cached in DataCenter; startTimer's
        // "/activity/ad/select" call refreshes that data later.
        updateEvents();

    }

    /**
     * Schedules the sign-list refresh alarm. From Android 12 it is skipped when exact alarms
     * aren't allowed; from M it uses setExactAndAllowWhileIdle; on KitKat to L it uses setExact;
     * below KitKat nothing is set. Because the PendingIntent is always the same one, a new call
     * replaces the earlier alarm.
     */
    private void sendUpdateBroadcast(Long millis) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //排除电池优化时间，是时间准确
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }

    }

    /**
     * 签到跟新时间
     *
     * @param start
     * @param end
     */
    private void setAlarmManager(long start, long end) {
        // Chooses the next time the sign-in window changes. For a window of 09:00–21:00: at 08:00
        // it picks 09:00; at 10:00 it picks 21:00; after 21:00 it picks now plus 10 s, so the
        // receiver soon fetches the next window.
        long millis;

        if (System.currentTimeMillis() < start) {
            millis = start;
            sendUpdateBroadcast(millis);
        } else if (System.currentTimeMillis() < end) {
            millis = end;
            sendUpdateBroadcast(millis);
        } else {
            millis = System.currentTimeMillis() + 10000;
            sendUpdateBroadcast(millis);
        }

        // A refresh time that differs from the stored one means a new window, so the sign dialog
        // is flagged to show. The "after end" branch always makes a new time and so always sets
        // the flag.
        if (PreferencesUtils.getInstance(this).getLong("SP_KEY_SIGN_REFRESH_TIME") != millis) {
            DataCenter.getInstance(this).setShowSignDialog(true);
        }

        PreferencesUtils.getInstance(this).putLong("SP_KEY_SIGN_REFRESH_TIME", millis);
    }

    /**
     * Arms the daily alarm for 20:00 local time. "RECEIVER_SET_SIGN_ALARM" calls this again to
     * schedule the next day.
     */
    public void setEveryDayAlarm() {
        alarmManagerEveryDay = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(this, SignUpdateReceiver.class);
        intentAlarm.setAction("sign_notification_alarm");
        pendingIntentEveryDay = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);

        Calendar c = Calendar.getInstance();
        int h = 20;
        int m = 0;
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), h, m, 0);
        long now = System.currentTimeMillis();
        long todayAlarm = c.getTimeInMillis();
        long millis;
        // For example, at 21:30 today's 20:00 has passed, so one day (86,400,000 ms) is added and
        // the alarm fires at 20:00 tomorrow.
        if (now < todayAlarm) {
            millis = todayAlarm;
        } else {
            millis = todayAlarm + (1000 * 60 * 60 * 24);
        }

        // Unlike sendUpdateBroadcast, this path doesn't check canScheduleExactAlarms before
        // scheduling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //排除电池优化时间，是时间准确
            alarmManagerEveryDay.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntentEveryDay);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManagerEveryDay.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntentEveryDay);
        }
    }

    /**
     * The stored level defaults to 1. Levels VipIconEnum knows map to their icon, and any other
     * value shows icon_vip7.
     */
    private void updateUserLevel() {
        if (VipIconEnum.isContain(PreferencesUtils.getInstance(this).getInt("SP_KEY_USER_LEVEL", 1))) {
            ivVip.setImageDrawable(getResources().getDrawable(VipIconEnum.get(PreferencesUtils.getInstance(this).getInt("SP_KEY_USER_LEVEL", 1)).getIconRes()));
        } else {
            ivVip.setImageDrawable(getResources().getDrawable(R.mipmap.icon_vip7));
        }
    }

    private void updateUserSign() {
        // Shows progress as "signed/total", for example "3/7". The total is the size of the sign
        // list from the last "RECEIVER_USER_SIGN" broadcast.
        tvSignNum.setText(DataCenter.getInstance(this).getSignNum() + "/" + DataCenter.getInstance(this).getSignTotalNum());
    }

    private void updateEvents() {
        // An activity count of zero hides the whole event panel. Otherwise it shows the remaining
        // task count and the reward flow, formatted as MB.
        if (DataCenter.getInstance(this).getActivityCount() == 0) {
            clRewardEvents.setVisibility(View.GONE);
        } else {
            tvEventsCount.setText(DataCenter.getInstance(this).getEventRewardCount() + "");
            tvEventsFlow.setText(Utils.flowFormatMbDouble(DataCenter.getInstance(this).getEventRewardFlow()));
            clRewardEvents.setVisibility(View.VISIBLE);
        }
    }

    //显示总的可用流量
    private void setPoolFlow() {
        // Rewards are multiplied by 1024 before they are added to this balance, and updateRewardCd
        // divides by 1024 to label MB. So the stored unit is 1/1024 MB.
        tvPoolFlow.setText(Utils.flowFormat(DataCenter.getInstance(this).getResourceFlows()));
    }

    //显示使用流量
    private void setUseFlow(long useFlow) {
        tvUseFlow.setText(Utils.flowFormat(useFlow));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The invite dot stays visible until the SP_KEY_INVITE_INTO flag is set elsewhere.
        if (!PreferencesUtils.getInstance(this).getBoolean("SP_KEY_INVITE_INTO")) {
            ivPointInvite.setVisibility(View.VISIBLE);
        } else {
            ivPointInvite.setVisibility(View.GONE);
        }

        DotSender.dotAccess(MainActivity.this, AccessBehaviorEnum.VIEW.getType(), DotTargetEnum.VIEW.getType(), ViewActionEnum.IN.getType(), "首页切屏", null, null);

        isAppForeground = true;

        // When a preloaded reward ad is flagged for display, it is shown as soon as the screen
        // returns to the front. Earning the reward refreshes the events panel and the balance.
        if (DataCenter.getInstance(this).isHasRewardShow()) {


            adMobRewardedManager.showAd(new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    updateEvents();
                    setPoolFlow();
                }
            });
        }
    }

    /**
     * Claims rewards the server is holding for this user. An empty or null list goes straight to
     * getVersion. Otherwise each reward is credited, for example 1.5 becomes 1536 units, and a
     * what=3 message makes the handler show its dialog. getVersion is deferred until the last of
     * those dialogs is confirmed.
     */
    private void getReturnReward() {
        returnRewardNum = 0;
        Map<String, String> headMap = new HashMap<>();
        headMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendPost(this, HttpConstant.getHttpHostUrl() + "/usr/receive/reward", "", headMap, new HttpCallBackHandler() {
            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                List<ReceiveRewardResponse> listRewards = JSONObject.parseArray(json, ReceiveRewardResponse.class);
                if (listRewards == null || listRewards.size() == 0) {
                    getVersion();
                } else {
                    for (ReceiveRewardResponse rewardData : listRewards) {
                        long reward = (long) (rewardData.getReward() * 1024);
                        // A negative balance is treated as 0 before the reward is added, so a
                        // reward always lands on a non-negative base.
                        DataCenter.getInstance(MainActivity.this).setResourceFlows((DataCenter.getInstance(MainActivity.this).getResourceFlows() >= 0 ? DataCenter.getInstance(MainActivity.this).getResourceFlows() : 0) + reward);
                        NotificationUtils.updateNotificationFlow(MainActivity.this);
                        returnRewardNum++;

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        message.what = 3;
                        bundle.putString("title", rewardData.getTitle());
                        bundle.putString("content", rewardData.getDescription());
                        message.setData(bundle);
                        // The dialog is shown through the handler so it is built on the main
                        // thread, whatever thread this callback runs on.
                        handler.sendMessage(message);
                    }
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every return, because child screens such as SignActivity can change the
        // sign count and the balance.
        updateUserSign();
        setPoolFlow();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * 订阅广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "RECEIVER_CURRENT_TIMER":
                    timeAnim++;
                    // Runs on ticks 1, 4, 7 and so on, which is every three seconds.
                    if (timeAnim == 1 || (timeAnim - 1) % 3 == 0) {
                        levelAnim();
                        signAnim();
                    }

                    // The attempt times out after SP_SYS_VPN_TIMEOUT seconds (default 10) in
                    // PREPARE or CONNECTING. Integer division truncates, so an attempt that began
                    // 10.9 s ago counts as 10 and waits one more tick.
                    if ((DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.CONNECTING
                            || DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE)
                            && DataCenter.getInstance(MainActivity.this).getVpnStartTimestamp() > 0
                            && (System.currentTimeMillis() - DataCenter.getInstance(MainActivity.this).getVpnStartTimestamp()) / 1000 > PreferencesUtils.getInstance(MainActivity.this).getInt("SP_SYS_VPN_TIMEOUT", 10)) {
                        vpnTimeout();
                        // Clearing both timestamps makes vpnTimeout fire once per attempt. It also
                        // leaves them equal, so prepareVpn's "stuck" branch won't force a stop
                        // afterwards.
                        DataCenter.getInstance(MainActivity.this).setVpnStartTimestamp(0L);
                        DataCenter.getInstance(MainActivity.this).setVpnStartTimestampInit(0L);
                    }

                    // A stored cool-down start means the reward button is counting down.
                    // updateRewardCd removes the key once the countdown ends, which ends these
                    // refreshes.
                    if (PreferencesUtils.getInstance(MainActivity.this).getLong("SP_KEY_REWARD_CD_TIMER") > 0) {
                        updateRewardCd();
                    }

                    // A user-requested reward video still loading after 10 s is abandoned and
                    // handled as a failure. A background preload (isCache) is left alone.
                    if (adMobRewardedManager.isLoading() && System.currentTimeMillis() - adMobRewardedManager.getLoadTime() >= 10000
                            && !adMobRewardedManager.isCache()) {
                        //加载超过10s 就改成回调
                        adMobRewardedManager.stopLoading();
                        loadingRewardDialog.dismiss();
                        analyzeRewardError();
                    }

                    // Starts a background preload once caching is enabled and
                    // SP_KEY_REWARD_CACHE_DELAY_TIME seconds (default 10) have passed since the
                    // last reward was shown. Clearing the timestamp first makes this fire once per
                    // shown reward.
                    if (DataCenter.getInstance(MainActivity.this).getRewardCount() > 0 && PreferencesUtils.getInstance(MainActivity.this).getBoolean("SP_KEY_REWARD_CACHE_COMPLETE")
                            && DataCenter.getInstance(MainActivity.this).getRewardShowTimestamp() != 0
                            && System.currentTimeMillis() - DataCenter.getInstance(MainActivity.this).getRewardShowTimestamp() >= PreferencesUtils.getInstance(MainActivity.this).getLong("SP_KEY_REWARD_CACHE_DELAY_TIME", 10) * 1000) {
                        DataCenter.getInstance(MainActivity.this).setRewardShowTimestamp(0L);
                        loadRewardedAd(true);
                    }

                    // The used-flow counter and the notification change only while this app's
                    // tunnel is up, so they are refreshed every second only then.
                    if (NetWorkUtils.isConnectSelfVpn()) {
                        setPoolFlow();
                        setUseFlow(DataCenter.getInstance(MainActivity.this).getUsedFlows());
                        NotificationUtils.noticeNotification(MainActivity.this);
                    }

                    // The container follows AdUtils.getCanLoadAd on every tick and is hidden when
                    // ad requests are limited.
                    if (!AdUtils.getCanLoadAd(MainActivity.this)) {
                        if (flBannerContainer.getVisibility() == View.VISIBLE) {
                            flBannerContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (flBannerContainer.getVisibility() == View.GONE) {
                            flBannerContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    loadBanner();

                    break;
                // Shows the interstitial that "SIGN_LOAD_AD" asked for earlier.
                case "SIGN_BACK_MAIN":
                    adMobInterstitialManager.showAd();
                    break;
                case "RECEIVER_USER_SIGN":
                    // The payload is a SignResponse JSON. The old alarm is cancelled before the
                    // new window is stored and scheduled, so only the new boundary stays armed.
                    SignResponse data = JSONObject.parseObject(intent.getStringExtra("jsonData"), SignResponse.class);
                    DataCenter.getInstance(MainActivity.this).setSignNum(data.getSignNum());
                    DataCenter.getInstance(MainActivity.this).setSignTotalNum(data.getSignList().size());
                    alarmManager.cancel(pendingIntent);

                    DataCenter.getInstance(MainActivity.this).setSignStartTime(data.getSignStartTime());
                    DataCenter.getInstance(MainActivity.this).setSignEndTime(data.getSignEndTime());

                    setAlarmManager(data.getSignStartTime(), data.getSignEndTime());
                    updateUserSign();
                    break;
                case "SIGN_LOAD_AD":
                    loadInterstitialAd();
                    break;
                case "RECEIVER_RETURN_NOTIFICATION":
                    // Same reward claim as getReturnReward, but each dialog is built here directly
                    // on the top activity from AppManager, so it also appears over other screens.
                    // Type 2 rewards also send "RECEIVER_INVITE_NOTIFICATION". Getting no rewards
                    // still leads to getVersion.
                    Map<String, String> headMap = new HashMap<>();
                    headMap.put("unionkey", PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_USER_TOKEN"));
                    HttpSender.sendPost(MainActivity.this, HttpConstant.getHttpHostUrl() + "/usr/receive/reward", "", headMap, new HttpCallBackHandler() {
                        @Override
                        public void onResponse(String json) {
                            super.onResponse(json);

                            List<ReceiveRewardResponse> listRewards = JSONObject.parseArray(json, ReceiveRewardResponse.class);
                            if (listRewards == null || listRewards.size() == 0) {
                                getVersion();
                            } else {
                                for (ReceiveRewardResponse rewardData : listRewards) {
                                    long reward = (long) (rewardData.getReward() * 1024);
                                    DataCenter.getInstance(MainActivity.this).setResourceFlows((DataCenter.getInstance(MainActivity.this).getResourceFlows() >= 0 ? DataCenter.getInstance(MainActivity.this).getResourceFlows() : 0) + reward);
                                    setPoolFlow();
                                    NotificationUtils.updateNotificationFlow(MainActivity.this);
                                    RewardDialog dialog = new RewardDialog(AppManager.getInstance().getTopActivity(), R.style.ConfirmDialog);
                                    dialog.setCancelable(false);
                                    dialog.setMessage(rewardData.getDescription());
                                    dialog.setTitle(rewardData.getTitle());
                                    dialog.setConfirmOnclickListener(MainActivity.this.getString(R.string.upgrade_level_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                                        @Override
                                        public void onConfirmOnclick() {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();

                                    if (rewardData.getType() == 2) {
                                        Intent intent = new Intent("RECEIVER_INVITE_NOTIFICATION");
                                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                                    }
                                }
                            }
                        }

                    });

                    break;
                // Another screen changed the level, so the VIP icon and the reward cool-down view
                // are redrawn.
                case "mainLevelUpdate":
                    updateUserLevel();
                    updateRewardCd();
                    break;
                // Logs the alarm firing as an analytics event, then schedules the next day's 20:00
                // alarm.
                case "RECEIVER_SET_SIGN_ALARM": {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVERY_DAY_ALARM", "EVERY_DAY_ALARM");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    setEveryDayAlarm();
                }
                break;
                // Carries OpenVPN state strings into setVpnStatus. Exceptions are caught so that a
                // bad state update cannot crash the receiver.
                case "connectionState":
                    try {
                        setVpnStatus(intent.getStringExtra("state"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Created during construction on the main thread, so messages sent from Timer threads are
     * handled on the UI thread. what=1 means a node was chosen, what=2 updates the connect text,
     * and what=3 shows a reward dialog. Returning false lets the Handler's default handling also
     * run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // no node is chosen yet when no suggestion came (empty list or failed request)
                if (vpnServer != null) {
                    RequestOptions mRequestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(MainActivity.this).load(NodeIconEnum.iconRes(vpnServer.getIcon())).apply(mRequestOptions).into(ivNodeIcon);
                    tvNodeName.setText(vpnServer.getCountry());
                }
                // A node has been chosen or none is available, so the dots stop and the VPN button
                // is enabled again.
                cancelTextTimer();
            } else if (msg.what == 2) {
                tvConnect.setText(msg.getData().getString("content"));
            } else if (msg.what == 3) {
                String title = msg.getData().getString("title");
                String content = msg.getData().getString("content");
                setPoolFlow();

                // Each confirm counts returnRewardNum down. With two rewards the first confirm
                // goes 2 to 1, and the second, seeing 1, calls getVersion instead.
                RewardDialog dialog = new RewardDialog(MainActivity.this, R.style.ConfirmDialog);
                dialog.setCancelable(false);
                dialog.setMessage(content);
                dialog.setTitle(title);
                dialog.setConfirmOnclickListener(MainActivity.this.getString(R.string.upgrade_level_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                    @Override
                    public void onConfirmOnclick() {
                        dialog.dismiss();
                        if (returnRewardNum > 1) {
                            returnRewardNum--;
                        } else {
                            getVersion();
                        }
                    }
                });
                dialog.show();

            }
            return false;
        }
    });

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppForeground = false;
    }

    @Override
    public void onDestroy() {
        // Releases the banner, the receiver, the sign alarm and the tick timer. The daily 20:00
        // alarm stays scheduled.
        if (adView != null) {
            adView.destroy();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (timer != null) {
            timer.cancel(); // 退出计时器
            timer = null;
        }

        // System.exit does not return, so super.onDestroy below runs only when doExit is false,
        // which is the StartActivity redirect.
        if (doExit) {
            System.exit(0);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing. The activity stays alive
        // and onDestroy's process exit is not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. RESULT_OK from the VPN consent screen (request code 1) goes
        // on to requestServer.
        if (resultCode == RESULT_OK) {
            requestServer();
        } else if (resultCode == Constant.MAIN_RESULT_CODE) {
            adMobInterstitialManager.showAd();
            vpnServer = JSON.parseObject(PreferencesUtils.getInstance(this).getString("SP_KEY_VPN_SERVER"), Server.class);
            if (vpnServer != null) {
                RequestOptions mRequestOptions = new RequestOptions().transform(new RoundedCorners(20));
                Glide.with(MainActivity.this).load(NodeIconEnum.iconRes(vpnServer.getIcon())).apply(mRequestOptions).into(ivNodeIcon);
                tvNodeName.setText(vpnServer.getCountry());
            }
        } else if (resultCode == Constant.MAIN_RESULT_NODE_CODE) {
            DataCenter.getInstance(this).setConnectErrorNum(0);
            isShowConnectDialog = false;
            adMobInterstitialManager.showAd();
            if (NetWorkUtils.isConnectSelfVpn()) {
                DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.UPDATE_POINT);
                stopVpn();
            } else {
                if (DataCenter.getInstance(this).getVpnStatusEnum() == VpnStatusEnum.WAIT) {
                    String json = PreferencesUtils.getInstance(this).getString("SP_KEY_UPDATE_VPN");
                    PreferencesUtils.getInstance(this).putString("SP_KEY_VPN_SERVER", json);

                    vpnServer = JSON.parseObject(json, Server.class);
                    RequestOptions mRequestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(MainActivity.this).load(NodeIconEnum.iconRes(vpnServer.getIcon())).apply(mRequestOptions).into(ivNodeIcon);
                    tvNodeName.setText(vpnServer.getCountry());

                    prepareVpn();
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.main_010));
                }
            }

        } else {
            // Any other result, such as declining the VPN consent, returns the status to WAIT so
            // the next tap can try again.
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.WAIT);
        }
    }

    /**
     * rewardComplete is true while the cool-down runs. The button is enabled only when rewards
     * remain and the cool-down is over.
     */
    private void updateRewardView(boolean rewardComplete) {
        tvAvailable.setText(DataCenter.getInstance(MainActivity.this).getRewardCount() + "");
        String language = Locale.getDefault().getLanguage();
        if (!StringUtil.isBlank(DataCenter.getInstance(MainActivity.this).getRewardNameOne())) {
            // The rule text is a JSON map keyed by language code. A missing or blank entry for the
            // device language falls back to the "in" entry.
            Map<String, String> copywriting = JSON.parseObject(DataCenter.getInstance(MainActivity.this).getRewardNameOne(), Map.class);
            if (copywriting != null) {
                if (!StringUtil.isBlank(copywriting.get(language))) {
                    tvRule.setText(copywriting.get(language));
                } else {
                    tvRule.setText(copywriting.get("in"));
                }
            }
        }

        if (DataCenter.getInstance(MainActivity.this).getRewardCount() > 0 && !rewardComplete) {
            rlRewardedAd.setEnabled(true);
            rlRewardedAd.setBackground(getResources().getDrawable(R.drawable.background_btn));
            btnLook.setTextColor(getResources().getColor(R.color.white));
            tvAvailable.setTextColor(getResources().getColor(R.color.orange_color));
        } else {
            rlRewardedAd.setEnabled(false);
            rlRewardedAd.setBackground(getResources().getDrawable(R.drawable.background_btn_grey));
            btnLook.setTextColor(getResources().getColor(R.color.background_ad));
            tvAvailable.setTextColor(getResources().getColor(R.color.background_ad));
        }
    }

    /**
     * Ticks every 500 ms from time 0 and keeps ivVpn disabled until cancelTextTimer runs. Each
     * tick posts the "start" text with 1, 2 or 3 dots. Once suggestions exist it tries to choose
     * the fastest node.
     */
    private void createTextTimer() {
        ivVpn.setEnabled(false);
        timerText = new Timer();
        taskText = new TimerTask() {
            public void run() {
                String content = getString(R.string.start_003);
                if (currentTime % 3 == 0) {
                    content += ".";
                } else if (currentTime % 3 == 1) {
                    content += "..";
                } else if (currentTime % 3 == 2) {
                    content += "...";
                }
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                message.setData(bundle);
                handler.sendMessage(message);
                currentTime++;

                if (isGetSug) {
                    NodeIp node = new NodeIp();
                    int currentNode = 0;
                    /*区域问题，有可能节点数不是说有ping的时间*/
                    if (nodeIpList.size() <= 0 || nodeIpList.size() < suggestList.size()) {
                        if (currentTime < 4) {
                            return;
                        }

                        if (nodeIpList.size() <= 0) {
                            currentNode = 1;
                        }


                    }

                    if (currentNode == 0) {
                        // The scan runs over a copy, so pings added by callbacks during the loop
                        // don't disturb it. Entries with outTime 0 are skipped, so no reply never
                        // counts as fastest.
                        List<NodeIp> nodeIps = new ArrayList<>(nodeIpList);
                        for (NodeIp nodeIp : nodeIps) {
                            if (nodeIp.getOutTime() == 0) {
                                continue;
                            }

                            if (node.getIp() == null) {
                                node.setIp(nodeIp.getIp());
                                node.setOutTime(nodeIp.getOutTime());
                            } else {
                                // Keeps the lowest time seen. For pings A:0, B:80, C:45 the result
                                // is C, because A is skipped and 45 < 80.
                                if (nodeIp.getOutTime() < node.getOutTime()) {
                                    node.setIp(nodeIp.getIp());
                                    node.setOutTime(nodeIp.getOutTime());
                                }
                            }
                        }
                    }

                    //获取最优服务器
                    if (node.getIp() == null) {
                        // No usable ping, so a random suggestion is used. With no suggestions
                        // either, isShowConnectDialog is set to offer a node switch on the next
                        // tap. A connect already in PREPARE goes on with the previous vpnServer
                        // through vpnCert.
                        Random random = new Random();

                        if (suggestList.size() > 0) {
                            Node suggestNode = suggestList.get(random.nextInt(suggestList.size()));
                            spServer(suggestNode);
                        } else {
                            isShowConnectDialog = true;

                            Message messageComplete = new Message();
                            messageComplete.what = 1;
                            handler.sendMessage(messageComplete);
                            if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
                                vpnCert();
                            }
                        }
                    } else {
                        if (suggestList.size() > 0) {
                            // Matches the fastest ip back to its suggestion. If several
                            // suggestions share that ip, each match calls spServer and the last
                            // one wins.
                            for (Node suggestNode : suggestList) {
                                if (suggestNode.getIp().equals(node.getIp())) {
                                    spServer(suggestNode);
                                }
                            }
                        } else {
                            Message messageComplete = new Message();
                            messageComplete.what = 1;
                            handler.sendMessage(messageComplete);
                            if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
                                vpnCert();
                            }
                        }

                    }
                }
            }
        };
        timerText.schedule(taskText, 0, 500);
    }

    /**
     * Builds the selection from the node's name, id, icon and ip, leaving the other fields empty,
     * so vpnString is blank and the next connect goes through vpnCert. It is persisted so later
     * launches and vpnSuggestList start from it.
     */
    private void spServer(Node suggestNode) {
        vpnServer = new Server(
                suggestNode.getName(),
                "",
                "",
                suggestNode.getId(),
                "",
                suggestNode.getIcon(),
                suggestNode.getIp());
        PreferencesUtils.getInstance(MainActivity.this).putString("SP_KEY_VPN_SERVER", JSON.toJSONString(vpnServer));
        Message messageComplete = new Message();
        messageComplete.what = 1;
        handler.sendMessage(messageComplete);
    }

    /**
     * Also resets tvConnect to the idle "tap" text and icon, which wipes out the loading dots.
     */
    private void cancelTextTimer() {
        if (timerText != null) {
            timerText.cancel(); // 退出计时器
            timerText = null;
        }
        ivVpn.setEnabled(true);
        tvConnect.setText(getResources().getString(R.string.main_007));
        tvConnect.setTextColor(getResources().getColor(R.color.text_color_grey));
        tvConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_click), null, null, null);
    }

    /**
     * Runs every second after a one-second delay. It refreshes the account every 15 minutes and
     * then broadcasts the tick that broadcastReceiver handles on the main thread.
     */
    private void startTimer() {
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // A cool-down timestamp in the future, for example after the clock was set back,
                // is clamped to now so the 15-minute test below stays meaningful.
                if (DataCenter.getInstance(MainActivity.this).getRewardCdTimerTimestamp() > System.currentTimeMillis()) {
                    DataCenter.getInstance(MainActivity.this).setRewardCdTimerTimestamp(System.currentTimeMillis());
                }

                // Before the request the timestamp is moved to now minus 5 minutes, so a request
                // still in flight or lost is retried after 10 minutes, not on every tick. Success
                // sets it to now minus 1 s, giving a full 15 minutes until the next refresh.
                if (System.currentTimeMillis() - DataCenter.getInstance(MainActivity.this).getRewardCdTimerTimestamp() > 15 * 60 * 1000) {
                    DataCenter.getInstance(MainActivity.this).setRewardCdTimerTimestamp(System.currentTimeMillis() - 5 * 60 * 1000);
                    Map<String, String> headMap = new HashMap<>();
                    headMap.put("unionkey", PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_USER_TOKEN"));
                    HttpSender.sendGet(MainActivity.this, HttpConstant.getHttpHostUrl() + "/usr/state", headMap, null, new HttpCallBackHandler() {
                        @Override
                        public void onResponse(String json) {
                            super.onResponse(json);
                            DataCenter.getInstance(MainActivity.this).setRewardCdTimerTimestamp(System.currentTimeMillis() - 1000);
                            UserStateResponse userStateResponse = JSONObject.parseObject(json, UserStateResponse.class);
                            if (!CollectionUtils.isEmpty(userStateResponse.getCdInfoVOList())) {
                                // The rewards left is the smallest totals − used over all limits,
                                // with a null used counted as 0. For limits (10, 3) and (5, 4)
                                // that gives min(7, 1) = 1. Without a list, the single cdInfoVO
                                // gives the count.
                                int currentCount = -1;
                                for (CdInfoVO cdInfoVO : userStateResponse.getCdInfoVOList()) {
                                    int cdNum = cdInfoVO.getUsed() == null ? 0 : cdInfoVO.getUsed();
                                    if (currentCount == -1 || currentCount > (cdInfoVO.getTotals() - cdNum)) {
                                        currentCount = cdInfoVO.getTotals() - cdNum;
                                    }
                                }
                                DataCenter.getInstance(MainActivity.this).setRewardCount(currentCount);
                            } else {
                                int rewardCount = userStateResponse.getCdInfoVO().getUsed() == null ? 0 : userStateResponse.getCdInfoVO().getUsed();
                                DataCenter.getInstance(MainActivity.this).setRewardCount(userStateResponse.getCdInfoVO().getTotals() - rewardCount);
                            }

                            // The fallback-dialog quota is updated only when both of its fields
                            // are present; otherwise the old value stays.
                            if (userStateResponse.getCdInfoVO().getDialogTotal() != null && userStateResponse.getCdInfoVO().getDialogUse() != null) {
                                DataCenter.getInstance(MainActivity.this).setRewardDialogCount(userStateResponse.getCdInfoVO().getDialogTotal() - userStateResponse.getCdInfoVO().getDialogUse());
                            }

                            updateRewardView(false);

                        }
                    });

                    Map<String, String> headMapEvent = new HashMap<>();
                    headMapEvent.put("unionkey", PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_USER_TOKEN"));
                    HttpSender.sendGet(MainActivity.this, HttpConstant.getHttpHostUrl() + "/activity/ad/select", headMapEvent, null, new HttpCallBackHandler() {
                        @Override
                        public void onResponse(String json) {
                            super.onResponse(json);
                            ActivitySelectResponse response = JSONObject.parseObject(json, ActivitySelectResponse.class);
                            // A null body clears the activity fields, so updateEvents hides the
                            // panel. Otherwise each field present overwrites its cached value and
                            // missing fields keep the old values.
                            if (response != null) {
                                if (response.getTaskNum() != null && response.getCompleteNum() != null) {
                                    DataCenter.getInstance(MainActivity.this).setEventRewardCount(response.getTaskNum() - response.getCompleteNum());
                                }

                                if (response.getNum() != null) {
                                    DataCenter.getInstance(MainActivity.this).setActivityCount(response.getNum());
                                }

                                if (response.getTaskReward() != null) {
                                    DataCenter.getInstance(MainActivity.this).setEventRewardFlow(response.getTaskReward());
                                }

                                if (response.getDeadline() != null) {
                                    DataCenter.getInstance(MainActivity.this).setDeadline(response.getDeadline());
                                }

                                if (response.getActivityId() != null) {
                                    DataCenter.getInstance(MainActivity.this).setActivityId(response.getActivityId());
                                }

                                if (response.getTitle() != null) {
                                    DataCenter.getInstance(MainActivity.this).setActivityTitle(response.getTitle());
                                }

                                if (response.getDescription() != null) {
                                    DataCenter.getInstance(MainActivity.this).setActivityMessage(response.getDescription());
                                }

                            } else {
                                DataCenter.getInstance(MainActivity.this).setActivityCount(0);
                                DataCenter.getInstance(MainActivity.this).setEventRewardCount(0);
                                DataCenter.getInstance(MainActivity.this).setEventRewardFlow(0.0);
                                DataCenter.getInstance(MainActivity.this).setDeadline(0L);
                                DataCenter.getInstance(MainActivity.this).setActivityId(0L);
                            }

                            updateEvents();

                        }
                    });
                }


                // Sent through LocalBroadcastManager so the work runs in the receiver on the main
                // thread, not on this Timer thread.
                Intent intent = new Intent("RECEIVER_CURRENT_TIMER");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            }
        };
        timer.schedule(task, 1000, 1000);
    }

    //切换动画
    private void levelAnim() {
        // A 250 ms rotation of the VIP icon from 0 to 180 degrees about half its width. fillAfter
        // keeps the end frame until the next tick starts it again.
        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 180, ivVip.getWidth() / 2, 0f, 0, false);
        rotation.setDuration(250l);
        rotation.setFillAfter(true);
        ivVip.startAnimation(rotation);

    }

    private void signAnim() {
        // CycleInterpolator(1) maps progress to one sine period, so the icon swings to +20°, back
        // through 0 to −20°, and returns. With one repeat that happens twice over 500 ms.
        Animation shake = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setInterpolator(new CycleInterpolator(1));
        shake.setRepeatCount(1);
        shake.setDuration(250l);
        ivSignPrize.startAnimation(shake);
    }

    //初始化动画
    private void initAnimation() {
        // The two fades run between 40% and 100% opacity over 500 ms each. Each one's end listener
        // starts the other only while connecting, so the pulse stops by itself once the state
        // leaves PREPARE/CONNECTING.
        animationFadeIn = new AlphaAnimation(0.4f, 1.0f);
        animationFadeIn.setDuration(500);
        animationFadeOut = new AlphaAnimation(1.0f, 0.4f);
        animationFadeOut.setDuration(500);
        animationFadeIn.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE || DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.CONNECTING) {
                            ivVpn.startAnimation(animationFadeOut);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
        animationFadeOut.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE || DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.CONNECTING) {
                            ivVpn.startAnimation(animationFadeIn);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // The date format is built but not used. The device language is appended to the help links
        // so the pages open in the user's language.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String language = Locale.getDefault().getLanguage();
        switch (v.getId()) {
            case R.id.iv_set:
                // Every debounced case returns before doing anything when isFastDoubleClick
                // reports a repeated tap.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                loadInterstitialAd();
                startActivityForResult(new Intent(this, SetActivity.class), Constant.MAIN_RESULT_CODE);
                break;
            case R.id.ll_node:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The node cannot be changed while a connection is being prepared or made. That
                // prevents a second connect racing the first.
                if (DataCenter.getInstance(this).getVpnStatusEnum() != VpnStatusEnum.PREPARE && DataCenter.getInstance(this).getVpnStatusEnum() != VpnStatusEnum.CONNECTING) {
                    loadInterstitialAd();
                    startActivityForResult(new Intent(this, NodeActivity.class), Constant.MAIN_RESULT_NODE_CODE);
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.main_010));
                }
                break;
            case R.id.iv_vip:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                loadInterstitialAd();
                startActivityForResult(new Intent(this, LevelActivity.class), Constant.MAIN_RESULT_CODE);
                break;
            case R.id.tv_rule:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "https://www.help.example/FAQ?index=traffic&v=2.2.0&lang=" + language);
                startActivity(intent);
                break;
            case R.id.cl_use_flow:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                loadInterstitialAd();
                Intent flowIntent = new Intent(this, BillActivity.class);
                flowIntent.putExtra("from", 1);
                startActivityForResult(flowIntent, Constant.MAIN_RESULT_CODE);
                break;
            case R.id.rl_rewarded_ad:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The event intro is shown once per activity id. If the remembered id is 0 or
                // differs, for example 0 versus a current 42, the id is stored and the intro
                // shown, and confirming it goes on to the reward. When they match, the reward
                // request starts directly.
                if (DataCenter.getInstance(MainActivity.this).getActivityId() != 0 && (PreferencesUtils.getInstance(MainActivity.this).getLong("SP_KEY_CURRENT_ACTIVITY_ID", 0) == 0 || PreferencesUtils.getInstance(MainActivity.this).getLong("SP_KEY_CURRENT_ACTIVITY_ID") != DataCenter.getInstance(MainActivity.this).getActivityId())) {
                    PreferencesUtils.getInstance(MainActivity.this).putLong("SP_KEY_CURRENT_ACTIVITY_ID", DataCenter.getInstance(MainActivity.this).getActivityId());

                    ConfirmDialog dialogEvents = new ConfirmDialog(this, R.style.ConfirmDialog);
                    dialogEvents.setCancelable(false);
                    dialogEvents.setTitle(DataCenter.getInstance(MainActivity.this).getActivityTitle());
                    dialogEvents.setMessage(DataCenter.getInstance(MainActivity.this).getActivityMessage());
                    dialogEvents.setConfirmOnclickListener(getResources().getString(R.string.reward_dialog_003), new ConfirmDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmOnclick() {
                            dialogEvents.dismiss();
                            toLookReward();
                        }
                    });
                    dialogEvents.show();
                } else {
                    toLookReward();
                }

                break;
            case R.id.tv_connect:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Only the error text from vpnErrorView makes this label clickable in effect. It
                // then opens the troubleshooting page.
                if (tvConnect.getText().toString().equals(getString(R.string.main_005))) {
                    Intent intentWebError = new Intent(this, WebActivity.class);
                    intentWebError.putExtra("url", "https://www.help.example/FAQ?index=solve&v=2.2.0&lang=" + language);
                    startActivity(intentWebError);
                }
                break;
            case R.id.iv_vpn:
                if (Utils.isFastDoubleClick()) {
                    return;
                } else if (isShowConnectDialog || DataCenter.getInstance(MainActivity.this).getConnectErrorNum() >= 3) {
                    ConfirmDialog dialog = new ConfirmDialog(this, R.style.ConfirmDialog);
                    dialog.setCancelable(false);
                    dialog.setMessage(getResources().getString(R.string.node_update_dialog_001));
                    dialog.setConfirmOnclickListener(getResources().getString(R.string.node_update_dialog_002), new ConfirmDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmOnclick() {
                            isShowConnectDialog = false;
                            dialog.dismiss();

                            loadInterstitialAd();
                            Intent intent = new Intent(MainActivity.this, NodeActivity.class);
                            startActivityForResult(intent, Constant.MAIN_RESULT_NODE_CODE);
                        }
                    });
                    dialog.setCancelOnclickListener(getResources().getString(R.string.node_update_dialog_003), new ConfirmDialog.onCancelOnclickListener() {
                        @Override
                        public void onCancelOnclick() {
                            isShowConnectDialog = false;
                            dialog.dismiss();
                            DataCenter.getInstance(MainActivity.this).setConnectErrorNum(0);
                            prepareVpn();
                        }
                    });
                    dialog.show();
                } else {
                    prepareVpn();
                }

                break;
            case R.id.tv_goto_main:

                // Closes the guide. Clearing firstOpen also lets the next tick's loadBanner show
                // the banner.
                firstOpen = false;
                rlFirstOpen.setVisibility(View.GONE);
                break;
            case R.id.rl_sign:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                loadInterstitialAd();
                startActivityForResult(new Intent(this, SignActivity.class), Constant.MAIN_RESULT_CODE);
                break;
            case R.id.ll_pool_flow:
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent rulesIntent = new Intent(this, WebActivity.class);
                rulesIntent.putExtra("url", "https://www.help.example/FAQ?index=rules&v=2.2.0&lang=" + language);
                startActivity(rulesIntent);
                break;
            case R.id.cl_reward_events:
                // Shows the current event's title and description only; it has no double-tap guard
                // and starts no request.
                ConfirmDialog dialogEvents = new ConfirmDialog(this, R.style.ConfirmDialog);
                dialogEvents.setCancelable(false);
                dialogEvents.setTitle(DataCenter.getInstance(MainActivity.this).getActivityTitle());
                dialogEvents.setMessage(DataCenter.getInstance(MainActivity.this).getActivityMessage());
                dialogEvents.setConfirmOnclickListener(getResources().getString(R.string.reward_dialog_003), new ConfirmDialog.onConfirmOnclickListener() {
                    @Override
                    public void onConfirmOnclick() {
                        dialogEvents.dismiss();
                    }
                });
                dialogEvents.show();
                break;

        }
    }

    /**
     * The server must approve each view before any ad loads. onStart shows a full-screen loading
     * dialog. On success one reward is taken off the local count and loadRewardedAd(false) shows
     * or loads the video. A "rewards empty" error sets the count to 0.
     */
    private void toLookReward() {
        appEventsLogger = AppEventsLogger.newLogger(MainActivity.this);
        appEventsLogger.logEvent("reward_button_click");

        DotSender.dotAccess(MainActivity.this, AccessBehaviorEnum.VIEW.getType(), DotTargetEnum.CLICK.getType(), null, "获取时长按钮", null, new HttpCallBackHandler() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                loadingRewardDialog.dismiss();
                if (code == Constant.HTTP_USER_REWARDED_EMPTY) {
                    DataCenter.getInstance(MainActivity.this).setRewardCount(0);
                    updateRewardView(false);
                }
            }

            @Override
            public void onHttpError(int code, String msg) {
                super.onHttpError(code, msg);
                loadingRewardDialog.dismiss();
            }

            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                DataCenter.getInstance(MainActivity.this).setRewardCount(DataCenter.getInstance(MainActivity.this).getRewardCount() - 1);
                updateRewardView(false);
                loadRewardedAd(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingRewardDialog = new LoadingRewardDialog(MainActivity.this, R.style.ConfirmDialogReward);
                loadingRewardDialog.setCancelable(false);

                Window window = loadingRewardDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.CENTER);
                window.setContentView(R.layout.dialog_rewrad_loading);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                loadingRewardDialog.show();
            }

        });
    }

    /**
     * Used when a reward video can't be delivered. While fallback-dialog quota remains, a native
     * reward dialog is offered instead; otherwise a plain notice is shown.
     */
    private void analyzeRewardError() {
        if (DataCenter.getInstance(MainActivity.this).getRewardDialogCount() > 0) {
            showRewardNative();
        } else {
            ConfirmDialog errorAdDialog = new ConfirmDialog(MainActivity.this, R.style.ConfirmDialog);
            errorAdDialog.setCancelable(false);
            errorAdDialog.setMessage(getString(R.string.local_video_004));
            errorAdDialog.setConfirmOnclickListener(getResources().getString(R.string.confirm), new ConfirmDialog.onConfirmOnclickListener() {
                @Override
                public void onConfirmOnclick() {
                    errorAdDialog.dismiss();
                }
            });
            errorAdDialog.show();
        }

    }

    /**
     * Confirming reports a dialog-ad view. On success the reward flow is credited (a negative
     * balance treated as 0), the cache and events are updated, and the quota goes down by one but
     * not below 0. A "quota empty" error sets it to 0 and calls analyzeRewardError again, which
     * then shows the plain notice.
     */
    private void showRewardNative() {
        RewardNativeDialog dialog = new RewardNativeDialog(MainActivity.this, R.style.ConfirmDialog);
        dialog.setCancelable(false);

        dialog.setConfirmOnclickListener(new RewardNativeDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmOnclick() {

                DotSender.dotAd(MainActivity.this, AdTypeEnum.REWARDED_DIALOG_AD, AdBehaviorEnum.IN_EFFECTIVE, PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_VIDEO_VIEW_UNIT_ID"), new HttpCallBackHandler() {
                    @Override
                    public void onResponse(String json) {
                        super.onResponse(json);

                        AdUtils.updateRewardCache(MainActivity.this);
                        DataCenter.getInstance(MainActivity.this).setResourceFlows((DataCenter.getInstance(MainActivity.this).getResourceFlows() >= 0 ? DataCenter.getInstance(MainActivity.this).getResourceFlows() : 0) + DataCenter.getInstance(MainActivity.this).getRewardFlows());

                        adMobRewardedManager.rewardCompleteEvents(json);
                        updateEvents();
                        NotificationUtils.updateNotificationFlow(MainActivity.this);
                        setPoolFlow();
                        if (DataCenter.getInstance(MainActivity.this).getRewardDialogCount() > 0) {
                            DataCenter.getInstance(MainActivity.this).setRewardDialogCount(DataCenter.getInstance(MainActivity.this).getRewardDialogCount() - 1);
                        }
                    }

                    @Override
                    public void onHttpError(int code, String msg) {
                        super.onHttpError(code, msg);
                        ToastUtil.show(MainActivity.this, MainActivity.this.getString(R.string.common_002));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (code == Constant.HTTP_USER_REWARDED_DIALOG_EMPTY) {
                            DataCenter.getInstance(MainActivity.this).setRewardDialogCount(0);
                            analyzeRewardError();
                        } else {
                            ToastUtil.show(MainActivity.this, MainActivity.this.getString(R.string.common_002));
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the reward dialog and
                        // the spinner always close.
                        dialog.dismiss();
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private void loadBanner() {
        // Loads one banner per activity instance. It is skipped during the first-launch guide,
        // while another VPN app is active, and while ad requests are limited; the tick tries again
        // every second.
        if (adView != null || firstOpen) {
            return;
        }

        if (NetWorkUtils.isConnectOtherVpn(this)) {
            LogUtils.logI("DO_VPN", "use other vpn");
            return;
        }

        if (!AdUtils.getCanLoadAd(MainActivity.this)) {
            LogUtils.logI("DO_VPN", "Limit advertising requests");
            return;
        }

        // The container is cleared before the new banner is added, so only one ad view is ever
        // inside it.
        adView = bannerManager.loadBanner("YOUR_BANNER_AD_UNIT_ID");
        flBannerContainer.removeAllViews();
        flBannerContainer.addView(adView);
    }

    /**
     * Recording the cool-down start first means the countdown runs even if the ad then fails. For
     * a user request (isCache false), a preloaded ad is shown at once. A preload still in flight
     * is turned into the user's load: its cache flag is cleared and its load time reset, so
     * onAdLoaded shows it and the 10 s timeout counts from now.
     */
    private void loadRewardedAd(boolean isCache) {
        PreferencesUtils.getInstance(MainActivity.this).putLong("SP_KEY_REWARD_CD_TIMER", System.currentTimeMillis());
        if (!isCache) {

            if (adMobRewardedManager.hasAd()) {
                loadingRewardDialog.dismiss();
                adMobRewardedManager.showAd(new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        updateEvents();
                        setPoolFlow();
                    }
                });
                adMobRewardedManager.stopCache();
                return;
            } else if (adMobRewardedManager.isCache()) {
                adMobRewardedManager.refreshLoadTime();
                adMobRewardedManager.stopCache();
                return;
            }

        }

        // Ads aren't loaded while another VPN app is active. The user gets a toast and the spinner
        // from toLookReward is closed.
        if (NetWorkUtils.isConnectOtherVpn(this)) {
            loadingRewardDialog.dismiss();
            LogUtils.logI("DO_VPN", "use other vpn");
            ToastUtil.show(this, getResources().getString(R.string.other_vpn));
            return;
        }

        // Callbacks split on isCache. For a user load, failure closes the spinner and falls back
        // to analyzeRewardError, and success shows the ad if still loading. For a preload, both
        // outcomes only clear the loading and cache flags and keep the ad for later.
        adMobRewardedManager.loadAd("YOUR_REWARDED_AD_UNIT_ID", new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (!adMobRewardedManager.isCache()) {
                    loadingRewardDialog.dismiss();
                    if (adMobRewardedManager.isLoading()) {
                        adMobRewardedManager.stopLoading();
                        analyzeRewardError();
                    }
                } else {
                    if (adMobRewardedManager.isLoading()) {
                        adMobRewardedManager.stopLoading();
                    }
                    adMobRewardedManager.stopCache();
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                if (!adMobRewardedManager.isCache()) {
                    loadingRewardDialog.dismiss();
                    if (adMobRewardedManager.isLoading()) {
                        adMobRewardedManager.stopLoading();
                        adMobRewardedManager.showAd(new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Handle the reward.
                                updateEvents();
                                setPoolFlow();
                            }
                        });
                    }
                } else {
                    if (adMobRewardedManager.isLoading()) {
                        adMobRewardedManager.stopLoading();
                    }
                    adMobRewardedManager.stopCache();
                }
            }
        }, isCache);
    }

    /**
     * Preloads an interstitial before a child screen opens, under the same VPN and rate-limit
     * guards as the banner. onActivityResult shows it on return.
     */
    public void loadInterstitialAd() {
        if (NetWorkUtils.isConnectOtherVpn(this)) {
            LogUtils.logI("DO_VPN", "use other vpn");
            return;
        }

        if (!AdUtils.getCanLoadAd(MainActivity.this)) {
            LogUtils.logI("DO_VPN", "Limit advertising requests");
            return;
        }

        adMobInterstitialManager.loadAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    /**
     * Maps OpenVPN state strings, plus this app's own "RECEIVER_…" values, to the views and
     * DataCenter. A null or unrecognised state changes nothing.
     */
    public void setVpnStatus(String status) {
        if (status != null) {
            switch (status) {
                case "CONNECTED":
                    // A successful connect resets the failure counter that triggers the
                    // node-switch dialog. It also stops the pulse and zeroes the used-flow display
                    // for the new session.
                    DataCenter.getInstance(this).setConnectErrorNum(0);
                    tvConnect.setText(getResources().getString(R.string.main_004));
                    tvConnect.setTextColor(getResources().getColor(R.color.text_color_connected));
                    ivVpn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_switch_success));
                    tvUseFlowText.setText(getResources().getString(R.string.main_003));
                    tvConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_connected), null, null, null);
                    animationFadeIn.cancel();
                    animationFadeOut.cancel();
                    setUseFlow(0L);
                    break;
                case "RECEIVER_CONNECT_ERROR":
                    vpnErrorView();
                    break;
                case "RECEIVER_FLOW_EMPTY":
                    // The balance has run out, so the idle view is shown and the emptied balance
                    // redrawn.
                    vpnDisconnectedView();
                    setPoolFlow();
                    break;
                case "RECEIVER_UPDATE_VPN":
                    // The current server was replaced in preferences elsewhere. It is reloaded,
                    // redrawn and connected through prepareVpn, which acts only when the status
                    // allows.
                    vpnServer = JSON.parseObject(PreferencesUtils.getInstance(this).getString("SP_KEY_VPN_SERVER"), Server.class);
                    RequestOptions mRequestOptions = new RequestOptions().transform(new RoundedCorners(20));
                    Glide.with(MainActivity.this).load(NodeIconEnum.iconRes(vpnServer.getIcon())).apply(mRequestOptions).into(ivNodeIcon);
                    tvNodeName.setText(vpnServer.getCountry());
                    prepareVpn();
                    break;
                case "GET_CONFIG":
                    // Moving only the start timestamp restarts the timeout clock. It also makes it
                    // differ from the init timestamp, which lets prepareVpn force-stop a connect
                    // that stalls after this point.
                    DataCenter.getInstance(this).setVpnStartTimestamp(System.currentTimeMillis());
                    break;
                case "DISCONNECTED":
                    vpnDisconnectedView();
                    break;
            }
        }
    }

    private void vpnDisconnectedView() {
        tvConnect.setText(getResources().getString(R.string.main_007));
        tvUseFlowText.setText(getResources().getString(R.string.main_002));
        tvConnect.setTextColor(getResources().getColor(R.color.text_color_grey));
        tvConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_click), null, null, null);
        ivVpn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_switch_no));
        animationFadeIn.cancel();
        animationFadeOut.cancel();
    }

    private void vpnErrorView() {
        // Each error adds to the count that brings up the node-switch dialog at 3. Clearing
        // vpnString and saving it makes the next attempt fetch a fresh config through vpnCert
        // instead of reusing the cached one.
        DataCenter.getInstance(MainActivity.this).addConnectErrorNum();
        vpnServer = JSON.parseObject(PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_VPN_SERVER"), Server.class);
        vpnServer.setVpnString(null);
        PreferencesUtils.getInstance(MainActivity.this).putString("SP_KEY_VPN_SERVER", JSON.toJSONString(vpnServer));

        tvConnect.setText(getResources().getString(R.string.main_005));
        tvConnect.setTextColor(getResources().getColor(R.color.text_color_disconnect));
        ivVpn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_switch_error));
        //增加可点击
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_remark_medium);
        // The icon goes on the right side, marking the error text as tappable for help (see the
        // tv_connect case in onClick).
        tvConnect.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        tvUseFlowText.setText(getResources().getString(R.string.main_002));
        animationFadeIn.cancel();
        animationFadeOut.cancel();
    }

    /**
     * Synchronized with startVpn. A timeout in PREPARE, before the tunnel was started, goes back
     * to WAIT, shows the error and reports a TIMEOUT event. A timeout in CONNECTING stops the
     * OpenVPN thread only if this app's tunnel is not up.
     */
    private synchronized void vpnTimeout() {
        if (DataCenter.getInstance(this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
            DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.WAIT);
            vpnErrorView();
            JSONArray requeParamsArray = new VpnDotParams().addType(VpnDotParamsTypeEnum.TIMEOUT).build();
            DotSender.dotDisconnectVpn(this, PreferencesUtils.getInstance(this).getString("SP_KEY_VPN_UNIT_ID"), null, DataCenter.getInstance(this).getUsedFlows(), VpnBehaviorEnum.ERROR.getState(), vpnServer.getVpnId(), requeParamsArray, null);
        } else if (!NetWorkUtils.isConnectSelfVpn()) {
            DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.TIMEOUT);
            stopVpn();
        }
    }

    /**
     * Connect to vpn
     */
    private void prepareVpn() {

        // One tap toggles. WAIT starts a connect, moving to PREPARE first so repeated taps fall
        // into the other branches. CONNECTED starts a disconnect. Any other state counts as stuck.
        if (DataCenter.getInstance(this).getVpnStatusEnum() == VpnStatusEnum.WAIT) {
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.PREPARE);
            if (getInternetStatus()) {
                //set vpn profile
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    startActivityForResult(intent, 1);
                } else {
                    requestServer();
                }
            } else {
                DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.WAIT);
                ToastUtil.show(this, "you have no internet connection !!");
            }
        } else if (DataCenter.getInstance(this).getVpnStatusEnum() == VpnStatusEnum.CONNECTED) {
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.DISCONNECTING);
            stopVpn();
        } else { //防止卡住不掉
            // The stuck state is force-stopped only if "GET_CONFIG" has moved the start timestamp
            // since the attempt began. A tap while still fetching the node or the config does
            // nothing.
            if (DataCenter.getInstance(this).getVpnStartTimestampInit() != DataCenter.getInstance(this).getVpnStartTimestamp()) {
                DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.TIMEOUT);
                stopVpn();
            }
        }
    }


    /**
     * Requires a positive balance. It then tags the attempt with a new "vpn" + 12-character unit
     * id that later error reports reuse, starts the timeout clock, and shows the connecting view
     * before going on.
     */
    private void requestServer() {
        if (DataCenter.getInstance(this).getResourceFlows() <= 0) {
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.WAIT);
            ToastUtil.show(this, getResources().getString(R.string.main_009));
            return;
        }

        String vpnUnitId = "vpn" + DeviceUtils.getRandomCode(12);
        PreferencesUtils.getInstance(this).putString("SP_KEY_VPN_UNIT_ID", vpnUnitId);
        DotSender.dotVpn(this, vpnUnitId, null, VpnBehaviorEnum.CONNECT.getState(), vpnServer == null ? null : vpnServer.getVpnId(), null, null);

        Long nowTime = System.currentTimeMillis();
        DataCenter.getInstance(MainActivity.this).setVpnStartTimestamp(nowTime);
        DataCenter.getInstance(MainActivity.this).setVpnStartTimestampInit(nowTime);

        // The first-connect analytics events are logged once per install, guarded by the
        // SP_KEY_VPN_CONNECT flag.
        if (!PreferencesUtils.getInstance(MainActivity.this).getBoolean("SP_KEY_VPN_CONNECT")) {
            appEventsLogger = AppEventsLogger.newLogger(MainActivity.this);
            appEventsLogger.logEvent("vpn_connect");

            Bundle bundle = new Bundle();
            bundle.putString("vpn_connect", "vpn_connect");
            mFirebaseAnalytics.logEvent("vpn_connect", bundle);
            PreferencesUtils.getInstance(MainActivity.this).putBoolean("SP_KEY_VPN_CONNECT", true);
        }

        ivVpn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_switch_connecting));
        tvConnect.setText(getResources().getString(R.string.main_006));
        tvConnect.setTextColor(getResources().getColor(R.color.text_color_connecting));
        tvConnect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Starting the fade-out begins the pulse loop set up in initAnimation, which continues
        // while the status stays PREPARE or CONNECTING.
        ivVpn.startAnimation(animationFadeOut);

        // With no node the suggestion list is fetched. With a node but no cached config the config
        // is downloaded. Otherwise the cached config is reused without a network call.
        if (vpnServer == null) {
            vpnSuggestList();
        } else if (StringUtil.isBlank(vpnServer.getVpnString())) {
            vpnCert();
        } else {
            startVpn(vpnServer);
        }

    }

    /**
     * The PREPARE guard and the synchronized lock stop the vpnCert callback and other paths from
     * starting the tunnel twice or after a timeout. CONNECTING is set before decrypting, so an
     * exception must set the status back to WAIT.
     */
    private synchronized void startVpn(Server currentServer) {
        if (DataCenter.getInstance(this).getVpnStatusEnum() != VpnStatusEnum.PREPARE) {
            return;
        }

        DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.CONNECTING);
        try {
            DesUtil util = new DesUtil("YOUR_KEY");
            String config = util.decrypt(currentServer.getVpnString());
            // The node's country doubles as the profile name; the OpenVPN username and password
            // come from the same Server object.
            OpenVpnApi.startVpn(this, config, currentServer.getCountry(), currentServer.getOvpnUserName(), currentServer.getOvpnUserPassword());
        } catch (Exception e) {
            e.printStackTrace();
            DataCenter.getInstance(this).setVpnStatusEnum(VpnStatusEnum.WAIT);
            JSONArray requeParamsArray = new VpnDotParams().addParams(VpnDotParamsKeyEnum.MESSAGE, e.getMessage()).build();
            DotSender.dotDisconnectVpn(this, PreferencesUtils.getInstance(this).getString("SP_KEY_VPN_UNIT_ID"), null, DataCenter.getInstance(this).getUsedFlows(), VpnBehaviorEnum.ERROR.getState(), vpnServer.getVpnId(), requeParamsArray, null);
            // The error is sent as a local broadcast so vpnErrorView runs on the main thread
            // through the receiver and setVpnStatus.
            Intent intentError = new Intent("connectionState");
            intentError.putExtra("state", "RECEIVER_CONNECT_ERROR");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentError);
        }
    }

    //停止vpn连接
    public boolean stopVpn() {
        // Returns true when OpenVPNThread.stop didn't throw; the disconnect itself is reported
        // later through "connectionState".
        try {
            OpenVPNThread.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //获取当前网络
    public boolean getInternetStatus() {
        return connection.netCheck(this);
    }

    private void vpnSuggestList() {
        // The saved server's id, or −1 when none is saved, goes to the server as the current node.
        Long vpnId = -1L;
        String serverSp = PreferencesUtils.getInstance(this).getString("SP_KEY_VPN_SERVER");
        if (!StringUtil.isBlank(serverSp)) {
            vpnServer = JSON.parseObject(serverSp, Server.class);
            vpnId = vpnServer.getVpnId();
        }
        Map<String, String> headMap = new HashMap<>();
        headMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));

        Map<String, String> param = new HashMap<>();
        param.put("vpnId", String.valueOf(vpnId));

        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/vpn/suggest/list", headMap, param, new HttpCallBackHandler() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A failed request still sets isGetSug so the text timer stops waiting. A connect
                // in PREPARE is sent back to WAIT with the idle view.
                isGetSug = true;
                if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
                    DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.WAIT);
                    vpnDisconnectedView();
                }
                ToastUtil.show(MainActivity.this, msg);

            }

            @Override
            public void onHttpError(int code, String msg) {
                super.onHttpError(code, msg);
                isGetSug = true;
                if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
                    DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.WAIT);
                    vpnDisconnectedView();
                }
                ToastUtil.show(MainActivity.this, getResources().getString(R.string.common_002));
            }

            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                // The order is shuffled so the random fallback and the ping order vary between
                // launches. Every ip is pinged, and the text timer chooses from the results.
                suggestList.addAll(JSONObject.parseArray(json, Node.class));
                isGetSug = true;
                if (suggestList.size() > 0) {
                    Collections.shuffle(suggestList);
                    List<String> pingNode = new ArrayList<>();
                    for (Node node : suggestList) {
                        pingNode.add(node.getIp());
                    }
                    String[] nodeArray = new String[pingNode.size()];
                    for (int i = 0; i < pingNode.size(); i++) {
                        nodeArray[i] = pingNode.get(i);
                    }

                    nodeIpList.clear();
                    PingJob job = new PingJob(new PingJobCallBack() {
                        @Override
                        public void onResult(String ip, double outTime) {
                            // A ping result is cached in the shared PingRecordMap for 10 minutes
                            // (600,000 ms). An entry that exists and has not yet expired is kept,
                            // not overwritten.
                            if (DataCenter.getInstance(MainActivity.this).getPingRecordMap().get(ip) == null || DataCenter.getInstance(MainActivity.this).getPingRecordMap().get(ip).getExpireTime() < System.currentTimeMillis()) {
                                PingRecord pingRecord = new PingRecord();
                                pingRecord.setOutTime(outTime);

                                pingRecord.setExpireTime(System.currentTimeMillis() + 1000 * 60 * 10);
                                DataCenter.getInstance(MainActivity.this).putPingRecordMap(ip, pingRecord);
                            }

                            NodeIp nodeIp = new NodeIp();
                            nodeIp.setIp(ip);
                            nodeIp.setOutTime(outTime);
                            nodeIpList.add(nodeIp);
                            // Once every suggestion has answered, one batch of PING logs is sent.
                            // Each log carries ip, time and the id of the suggestion with that ip.
                            if (nodeIpList.size() >= suggestList.size()) {
                                List<DotLog> dotLogList = new ArrayList<>();
                                for (NodeIp nodeIp1 : nodeIpList) {
                                    String uuid = "log" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
                                    DotLog dotLog = new DotLog();
                                    dotLog.setBehaviorType(DotLogBehaviorEnum.PING.getType());
                                    dotLog.setParams1(nodeIp1.getIp());
                                    dotLog.setParams2(nodeIp1.getOutTime() + "");
                                    dotLog.setDotUuid(uuid);
                                    for (Node node : suggestList) {
                                        if (node.getIp().equals(nodeIp1.getIp())) {
                                            dotLog.setParams3(node.getId() + "");
                                        }
                                    }
                                    dotLogList.add(dotLog);
                                }
                                DotSender.dotLog(MainActivity.this, dotLogList, null);
                            }
                        }
                    });
                    job.executeJob(nodeArray);
                } else if (vpnServer != null) {
                    PingJob job = new PingJob(new PingJobCallBack() {
                        @Override
                        public void onResult(String ip, double outTime) {
                            if (DataCenter.getInstance(MainActivity.this).getPingRecordMap().get(ip) == null || DataCenter.getInstance(MainActivity.this).getPingRecordMap().get(ip).getExpireTime() < System.currentTimeMillis()) {
                                PingRecord pingRecord = new PingRecord();
                                pingRecord.setOutTime(outTime);

                                pingRecord.setExpireTime(System.currentTimeMillis() + 1000 * 60 * 10);
                                DataCenter.getInstance(MainActivity.this).putPingRecordMap(ip, pingRecord);
                            }

                            nodeIpList.clear();
                            NodeIp nodeIp = new NodeIp();
                            nodeIp.setIp(ip);
                            nodeIp.setOutTime(outTime);
                            nodeIpList.add(nodeIp);

                            List<DotLog> dotLogList = new ArrayList<>();
                            for (NodeIp nodeIp1 : nodeIpList) {
                                String uuid = "log" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
                                DotLog dotLog = new DotLog();
                                dotLog.setBehaviorType(DotLogBehaviorEnum.PING.getType());
                                dotLog.setParams1(nodeIp1.getIp());
                                dotLog.setParams2(nodeIp1.getOutTime() + "");
                                dotLog.setDotUuid(uuid);
                                dotLog.setParams3(vpnServer.getVpnId() + "");
                                dotLogList.add(dotLog);

                            }
                            DotSender.dotLog(MainActivity.this, dotLogList, null);
                        }
                    });
                    job.executeJob(vpnServer.getIp());
                } else {
                    // No suggestions and no saved server leave nothing to connect to, so a pending
                    // connect returns to WAIT.
                    if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
                        DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.WAIT);
                        vpnDisconnectedView();
                    }
                }
            }
        });
    }

    /**
     * Downloads the encrypted config for vpnServer. It uses a raw StringCallback because the
     * config body is not wrapped in the usual JSON envelope.
     */
    private void vpnCert() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        headMap.put("ver", "3600c0");

        Map<String, String> param = new HashMap<>();
        param.put("vpnId", String.valueOf(vpnServer.getVpnId()));

        HttpSender.sendGet(HttpConstant.getHttpHostUrl() + "/vpn/cert", headMap, param, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.WAIT);
                vpnErrorView();
                JSONArray requeParamsArray = new VpnDotParams().addType(VpnDotParamsTypeEnum.SERVER_ERROR).addParams(VpnDotParamsKeyEnum.MESSAGE, e.getMessage()).build();
                DotSender.dotDisconnectVpn(MainActivity.this, PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_VPN_UNIT_ID"), null, DataCenter.getInstance(MainActivity.this).getUsedFlows(), VpnBehaviorEnum.ERROR.getState(), vpnServer.getVpnId(), requeParamsArray, null);
            }

            @Override
            public String parseNetworkResponse(Response response, int id) throws IOException {
                // This runs on the network thread, which is why vpnErrorView is posted with
                // runOnUiThread. A Content-Type value equal to "application/json;charset=utf-8"
                // means the server sent an error with a "msg" field. Any other body is the config
                // itself.
                String json = response.body().string();
                if (response.headers("Content-Type").contains("application/json;charset=utf-8")) {
                    DataCenter.getInstance(MainActivity.this).setVpnStatusEnum(VpnStatusEnum.WAIT);
                    runOnUiThread(() -> vpnErrorView());
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    String message = jsonObject.getString("msg");
                    JSONArray requeParamsArray = new VpnDotParams().addType(VpnDotParamsTypeEnum.SERVER_ERROR).addParams(VpnDotParamsKeyEnum.MESSAGE, message).build();
                    DotSender.dotDisconnectVpn(MainActivity.this, PreferencesUtils.getInstance(MainActivity.this).getString("SP_KEY_VPN_UNIT_ID"), null, DataCenter.getInstance(MainActivity.this).getUsedFlows(), VpnBehaviorEnum.ERROR.getState(), vpnServer.getVpnId(), requeParamsArray, null);
                } else {
                    // The config is cached on vpnServer and in preferences so later connects skip
                    // this request. The tunnel starts only if the attempt is still in PREPARE,
                    // meaning no timeout or state change came first.
                    vpnServer.setVpnString(json);
                    PreferencesUtils.getInstance(MainActivity.this).putString("SP_KEY_VPN_SERVER", JSON.toJSONString(vpnServer));
                    if (DataCenter.getInstance(MainActivity.this).getVpnStatusEnum() == VpnStatusEnum.PREPARE) {
                        startVpn(vpnServer);
                    }
                }
                // Returning null leaves onResponse with nothing to do; all handling happens in
                // parseNetworkResponse.
                return null;
            }

            @Override
            public void onResponse(String json, int id) {

            }
        });
    }

    /**
     * 获取最新
     */
    public void getVersion() {
        // Sends the installed version name. Any difference from the server's version shows the
        // update dot.
        Map<String, String> param = new HashMap<>();
        param.put("ver", APKVersionInfoUtils.getVersionName(MainActivity.this));
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/sys/version", null, param, new HttpCallBackHandler() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtil.show(MainActivity.this, msg);
            }

            @Override
            public void onHttpError(int code, String msg) {
                super.onHttpError(code, msg);
                ToastUtil.show(MainActivity.this, getResources().getString(R.string.common_002));
            }

            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                Version version = JSONObject.parseObject(json, Version.class);
                if (!version.getVersion().equals(APKVersionInfoUtils.getVersionName(MainActivity.this))) {
                    ivPoint.setVisibility(View.VISIBLE);
                    // The dialog is shown when the update is forced or the user has not dismissed
                    // this exact version. For example, server 2.2 with SP_UPDATE_NO_TIPS already
                    // "2.2" and no forced update skips it and goes on to handleDialog.
                    if (version.isActualForseUpdate() || !version.getVersion().equals(PreferencesUtils.getInstance(MainActivity.this).getString("SP_UPDATE_NO_TIPS"))) {
                        UpdateDialog dialog = new UpdateDialog(MainActivity.this, R.style.ConfirmDialog);
                        dialog.setCancelable(false);
                        dialog.setMessageStrVersion(version.getVersion());
                        dialog.setMessageStrContent(version.getMemo());
                        dialog.setConfirmOnclickListener(getResources().getString(R.string.update_dialog_002), new UpdateDialog.onConfirmOnclickListener() {
                            @Override
                            public void onConfirmOnclick() {
                                try {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // Targets the store app only. If it can't be launched, the
                                    // exception is caught and a toast shown.
                                    intent.setPackage("com.android.vending");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.show(MainActivity.this, getResources().getString(R.string.common_007));
                                }
                            }
                        });
                        dialog.setCancelOnclickListener(version.isActualForseUpdate() ? getResources().getString(R.string.update_dialog_004) : getResources().getString(R.string.update_dialog_003), new UpdateDialog.onCancelOnclickListener() {
                            @Override
                            public void onCancelOnclick() {
                                // On a forced update, declining closes the screen. Otherwise the
                                // version is remembered so it isn't offered again, and the queued
                                // reward and level dialogs follow.
                                if (version.isActualForseUpdate()) {
                                    finish();
                                } else {
                                    PreferencesUtils.getInstance(MainActivity.this).putString("SP_UPDATE_NO_TIPS", version.getVersion());
                                    dialog.dismiss();
                                    handleDialog();
                                }
                            }
                        });
                        dialog.show();
                        return;
                    }


                }

                handleDialog();

            }
        });
    }

    private void handleDialog() {
        // The update reward (multiplied by 1024 for display) is shown once and then set to 0. A
        // pending level-up dialog is chained after its confirm, or shown alone when there is no
        // update reward. Each is shown at most once because its flag is cleared first.
        if (DataCenter.getInstance(MainActivity.this).getUpdateReward() != null && DataCenter.getInstance(MainActivity.this).getUpdateReward() > 0) {
            showDialog(getString(R.string.upgrade_app_dialog_001),
                    getString(R.string.upgrade_app_dialog_002) + Utils.flowFormat((long) (DataCenter.getInstance(MainActivity.this).getUpdateReward() * 1024)),
                    getString(R.string.upgrade_app_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmOnclick() {
                            if (DataCenter.getInstance(MainActivity.this).isShowLevelDialog()) {
                                DataCenter.getInstance(MainActivity.this).setShowLevelDialog(false);
                                showDialog(getString(R.string.upgrade_level_dialog_001),
                                        getString(R.string.upgrade_level_dialog_002) + PreferencesUtils.getInstance(MainActivity.this).getInt("SP_KEY_USER_LEVEL"),
                                        getString(R.string.upgrade_level_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                                            @Override
                                            public void onConfirmOnclick() {

                                            }
                                        });
                            }
                        }
                    });
            DataCenter.getInstance(MainActivity.this).setUpdateReward(0.0);
        } else if (DataCenter.getInstance(MainActivity.this).isShowLevelDialog()) {
            DataCenter.getInstance(MainActivity.this).setShowLevelDialog(false);
            showDialog(getString(R.string.upgrade_level_dialog_001),
                    getString(R.string.upgrade_level_dialog_002) + PreferencesUtils.getInstance(MainActivity.this).getInt("SP_KEY_USER_LEVEL"),
                    getString(R.string.upgrade_level_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmOnclick() {

                        }
                    });
        }
    }

    /**
     * The wrapper always dismisses the dialog before calling the caller's listener, so a chained
     * dialog opens after this one has closed.
     */
    private void showDialog(String title,
                            String content,
                            String btnText,
                            RewardDialog.onConfirmOnclickListener onConfirmOnclickListener) {
        RewardDialog dialog = new RewardDialog(MainActivity.this, R.style.ConfirmDialog);
        dialog.setCancelable(false);
        dialog.setMessage(content);
        dialog.setTitle(title);
        dialog.setConfirmOnclickListener(btnText, new RewardDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmOnclick() {
                dialog.dismiss();
                onConfirmOnclickListener.onConfirmOnclick();
            }
        });
        dialog.show();
    }

    /**
     * Asks for page 1, size 1, of records with recType 5, which is the newest one, and shows its
     * value × 1024 as the last used flow. An error or an empty page shows 0.
     */
    private void getLastUseFlow() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", "1");
        params.put("pageSize", "1");
        params.put("recType", "5");
        HttpSender.sendPost(this, HttpConstant.getHttpHostUrl() + "/usr/state/page", JSON.toJSONString(params), headMap, new HttpCallBackHandler() {
            @Override
            public void onHttpError(int code, String msg) {
                super.onHttpError(code, msg);
                setUseFlow(0L);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                setUseFlow(0L);
            }

            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                JSONObject jsonObject = JSONObject.parseObject(json);
                List<Bill> billList = JSONArray.parseArray(JSON.toJSONString(jsonObject.getJSONArray("datas")), Bill.class);
                if (billList.size() > 0) {
                    setUseFlow((long) (billList.get(0).getVal() * 1024));
                } else {
                    setUseFlow(0L);
                }
            }
        });
    }

    /**
     * Elapsed seconds since the stored cool-down start are compared with SP_KEY_REWARD_CD (default
     * 40). Started 15 s ago shows "25s" with the button disabled. At 40 s or more, or with a
     * negative value after a clock change, the key is removed and the button shows the reward size
     * in MB.
     */
    private void updateRewardCd() {
        long rewardCdTimer = PreferencesUtils.getInstance(MainActivity.this).getLong("SP_KEY_REWARD_CD_TIMER");
        long currentCd = (System.currentTimeMillis() - rewardCdTimer) / 1000;
        long rewardCd = PreferencesUtils.getInstance(MainActivity.this).getLong("SP_KEY_REWARD_CD", 40);
        if (currentCd >= rewardCd || currentCd < 0) {
            PreferencesUtils.getInstance(MainActivity.this).removeKey("SP_KEY_REWARD_CD_TIMER");
            btnLook.setText("+ " + DataCenter.getInstance(MainActivity.this).getRewardFlows() / 1024 + " MB");
            updateRewardView(false);
        } else {
            long rewardShowTime = rewardCd - currentCd;
            btnLook.setText(rewardShowTime + "s");
            updateRewardView(true);
        }
    }
}

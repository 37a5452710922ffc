/*
 * Runs the launch screen. It checks the network, registers the device with the server through
 * usrContact, and loads system settings through getSysConfig; both requests run at once. A
 * successful contact reply stores the token, flows and reward counts, then starts a countdown that
 * tries to show an app open ad on each tick. MainActivity opens when the ad completes or fails, or
 * when the countdown ends with no ad shown. Failures end in a dialog that closes the screen.
 * onStart and onStop keep isRunning current so that dialog appears only while the screen is
 * visible.
 */
package cn.hg.dovpn.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hg.dovpn.MyApplication;
import cn.hg.dovpn.R;
import cn.hg.dovpn.enums.StartTargetEnum;
import cn.hg.dovpn.util.APKVersionInfoUtils;
import cn.hg.dovpn.util.NotificationUtils;
import cn.hg.dovpn.view.ConfirmDialog;
import cn.hg.dovpn.vpn.CheckInternetConnection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.util.CollectionUtils;
import com.solrodor.common.bean.Config;
import com.solrodor.common.bean.ContactRewardList;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AccessBehaviorEnum;
import com.solrodor.common.http.HttpCallBack;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.ActivitySelectResponse;
import com.solrodor.common.http.HttpResponse.CdInfoVO;
import com.solrodor.common.http.HttpResponse.LoginResponse;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.DesUtil;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends BaseActivity {
    /**
     * Used once in onCreate to decide whether any request is sent at all.
     */
    private CheckInternetConnection connection = new CheckInternetConnection();
    private ImageView ivLogo;
    private TextView tvContent;
    /**
     * countDownTimer is the ad countdown from createTimer; countDownTimerText only animates the
     * status text. Both are cancelled and nulled in onDestroy so no tick reaches a destroyed
     * screen.
     */
    private CountDownTimer countDownTimer, countDownTimerText;
    /**
     * Whole seconds left before the screen gives up on the ad. It is set from 8 minus the elapsed
     * seconds and decremented on each tick.
     */
    private long countDownTime;
    /**
     * Wall-clock milliseconds at onCreate. Every elapsed-seconds value reported or used for the
     * countdown is measured from here.
     */
    private long openTime;
    /**
     * Set once an ad is actually displayed, so the countdown's onFinish does not also report a
     * timeout and open MainActivity.
     */
    private boolean isShow = false;
    /**
     * Tick counter for the status text. It starts at 1, so positions 1 to 4 cover roughly the
     * first two seconds.
     */
    private int currentPosition = 1;
    /**
     * False between onStop and the next onStart; showFinishDialog checks it before building a
     * dialog.
     */
    private boolean isRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Captured before any request so that the eight-second budget includes network time.
        openTime = System.currentTimeMillis();
        ivLogo = findViewById(R.id.iv_logo);
        tvContent = findViewById(R.id.tv_content);
        createTextTimer();
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(70));
        Glide.with(this).load(R.raw.gif_animation_leopard).apply(options).into(ivLogo);
        // With no connection, neither request is sent and the only way out is the dialog's confirm
        // button.
        if(!connection.netCheck(this)){
            showFinishDialog(getResources().getString(R.string.common_001));
        }else {
            // Both calls are asynchronous. The countdown depends only on the usrContact reply; the
            // config reply just updates preferences.
            usrContact();
            //请求数据
            getSysConfig();
        }
    }
    /**
     * Builds the ad countdown from countDownTime seconds. For example, a contact reply that
     * arrives 3.9 s after opening gives (3900/1000)=3, so 8-3=5 and a 5000 ms timer with 1 s
     * ticks. If the reply takes eight seconds or more, the length is zero or negative and
     * Android's CountDownTimer finishes without ticking, which goes straight to onFinish.
     */
    private void createTimer(){
        // an answer that arrives after the page is gone starts no timer
        if(isDestroyed()){
            return;
        }
        countDownTimer = new CountDownTimer(countDownTime*1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // showAd runs on every tick until a listener callback cancels the timer, so the ad
                // is retried once per second while it is not yet available.
                countDownTime --;
                showAd();
            }

            @Override
            public void onFinish() {
                // Reached only when no ad was displayed for the whole countdown. It reports the
                // timeout with the elapsed seconds and then leaves.
                if(!isShow){
                    long time = (System.currentTimeMillis() - openTime)/1000;
                    //启动页打点  启动页出库
                    DotSender.dotAccess(StartActivity.this,
                            AccessBehaviorEnum.START_DOT.getType(),
                            StartTargetEnum.VIEW_OUT.getType(),
                            null,"启动屏打点",time,null);
                    startMainActivity();
                }
            }
        };
        countDownTimer.start();
    }
    private void createTextTimer(){
        // Runs for at most 100 s in 500 ms steps. It is independent of the ad countdown and is
        // cancelled in onDestroy.
        countDownTimerText = new CountDownTimer(100*1000, 500){
            @Override
            public void onTick(long millisUntilFinished) {
                // 根据参数设置文字
                if(currentPosition<=4){
                    tvContent.setText(R.string.start_002);
                }else {
                    String text = getString(R.string.start_003);
                    // Cycles the trailing dots by position modulo 3. Position 5 gives "...", 6
                    // gives ".", 7 gives "..", and then the pattern repeats.
                    if(currentPosition % 3 == 0){
                        text += ".";
                    }else if(currentPosition % 3 == 1){
                        text += "..";
                    }else if(currentPosition % 3 == 2){
                        text += "...";
                    }
                    tvContent.setText(text);
                }
                currentPosition++;
            }
            @Override
            public void onFinish() {
            }
        };
        countDownTimerText.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        if(countDownTimerText != null){
            countDownTimerText.cancel();
            countDownTimerText = null;
        }
    }

    /**
     * Nulling after cancel lets onDestroy and the ad callbacks call this more than once without
     * effect.
     */
    private void cancelTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    /**
     * 展示开屏广告
     */
    private void showAd(){
        // Each callback below cancels the countdown first, so the timer cannot also fire onFinish
        // and open MainActivity a second time.
        Application application = getApplication();
        // If the application is not an instance of MyApplication,
        // start the MainActivity without showing the app open ad.
        if(!(application instanceof MyApplication)){
            startMainActivity();
            return;
        }
        // Show the app open ad.
        ((MyApplication) application)
                .showAdIfAvailable(
                        this,
                        new MyApplication.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                // Ad closed after being shown: leave for MainActivity.
                                cancelTimer();
                                startMainActivity();
                            }
                            @Override
                            public void onShowAd() {
                                cancelTimer();
                                // Marks the ad as shown so a late onFinish skips its timeout
                                // report. The display is reported with the elapsed seconds.
                                isShow = true;
                                long time = (System.currentTimeMillis() - openTime)/1000;
                                //启动页打点  启动页广告展示
                                DotSender.dotAccess(StartActivity.this,
                                        AccessBehaviorEnum.START_DOT.getType(),
                                        StartTargetEnum.AD_SHOW.getType(),
                                        null,"启动屏打点",time,null);
                            }

                            @Override
                            public void onLoadFailed() {
                                // No ad could be loaded: leave at once, then report the failure
                                // with the elapsed seconds.
                                cancelTimer();
                                startMainActivity();
                                long time = (System.currentTimeMillis() - openTime)/1000;
                                DotSender.dotAccess(StartActivity.this,
                                        AccessBehaviorEnum.START_DOT.getType(),
                                        StartTargetEnum.REQ_FAILURE.getType(),
                                        null,"启动屏打点",time,null);
                            }
                        });
    }

    public void startMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the launch screen so Back from MainActivity does not return to it.
        finish();
    }
    /**
     * Reads the token that usrContact stored just before calling this, so it must run after that
     * write. Each reply field is copied to DataCenter only when present; absent fields keep their
     * previous values.
     */
    private void activitySelect(){
        Map<String,String> properties = new HashMap<>();
        String token = PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN");
        properties.put("unionkey",token);
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/activity/ad/select", properties,null, new HttpCallBackHandler(){
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                ActivitySelectResponse selectResponse = JSONObject.parseObject(result,ActivitySelectResponse.class);
                if(selectResponse != null){
                    if(selectResponse.getTaskNum() != null && selectResponse.getCompleteNum() != null){
                        // Remaining event rewards are tasks minus completed ones, e.g. taskNum 5
                        // and completeNum 2 give 3. This is written only when both are present.
                        DataCenter.getInstance(StartActivity.this).setEventRewardCount(selectResponse.getTaskNum() - selectResponse.getCompleteNum());
                    }
                    if(selectResponse.getNum() != null){
                        DataCenter.getInstance(StartActivity.this).setActivityCount(selectResponse.getNum());
                    }
                    if(selectResponse.getTaskReward() != null){
                        DataCenter.getInstance(StartActivity.this).setEventRewardFlow(selectResponse.getTaskReward());
                    }
                    if(selectResponse.getDeadline() != null){
                        DataCenter.getInstance(StartActivity.this).setDeadline(selectResponse.getDeadline());
                    }
                    if(selectResponse.getActivityId() != null){
                        DataCenter.getInstance(StartActivity.this).setActivityId(selectResponse.getActivityId());
                    }
                    if(selectResponse.getTitle() != null){
                        DataCenter.getInstance(StartActivity.this).setActivityTitle(selectResponse.getTitle());
                    }
                    if(selectResponse.getDescription() != null){
                        DataCenter.getInstance(StartActivity.this).setActivityMessage(selectResponse.getDescription());
                    }
                }
            }
        });
    }
    /**
     * The reply's "config" member holds a JSON string, so it is parsed a second time into Config.
     */
    private void getSysConfig(){
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/sys/config",new HttpCallBackHandler(){
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                Config config = JSONObject.parseObject((String)jsonObject.get("config"),Config.class);
                // Each non-null setting overwrites its preference; a null setting leaves the
                // stored value unchanged.
                if(config != null){
                    if(config.getVpnConnTimeOut() != null) PreferencesUtils.getInstance(StartActivity.this).putInt("SP_SYS_VPN_TIMEOUT", config.getVpnConnTimeOut());
                    if(config.getAdClickMaxCount() != null) PreferencesUtils.getInstance(StartActivity.this).putInt("SP_KEY_AD_CLICK_MAX_COUNT", config.getAdClickMaxCount());
                    if(config.getAdClickCd() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_AD_CLICK_CD", config.getAdClickCd());
                    if(config.getBannerAdGoneTime() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_BANNER_AD_GONE_TIME", config.getBannerAdGoneTime());
                    if(config.getFriendInvitationReward() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_FRIEND_INVITATION_REWARD", config.getFriendInvitationReward());
                    if(config.getRewardCd() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_REWARD_CD", config.getRewardCd());
                    if(config.getCacheOpenAd() != null) PreferencesUtils.getInstance(StartActivity.this).putBoolean("SP_KEY_CACHE_OPEN_AD", config.getCacheOpenAd());
                    if(config.getRewardCacheCycle() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_REWARD_CACHE_CYCLE",config.getRewardCacheCycle());
                    if(config.getRewardCacheCycleNum() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_REWARD_CACHE_CYCLE_NUM",config.getRewardCacheCycleNum());
                    if(config.getRewardCacheDelayTime() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_REWARD_CACHE_DELAY_TIME",config.getRewardCacheDelayTime());
                    if(config.getOpenAdCacheTime() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_OPEN_AD_CACHE_TIME",config.getOpenAdCacheTime());
                    if(config.getRewardAdCacheTime() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_REWARD_AD_CACHE_TIME",config.getRewardAdCacheTime());
                    if(config.getInterstitialAdCacheTime() != null) PreferencesUtils.getInstance(StartActivity.this).putLong("SP_KEY_INTERSTITIAL_AD_CACHE_TIME",config.getInterstitialAdCacheTime());
                }
            }
        });
    }
    /**
     * Registers the device and, on success, fills preferences and DataCenter before starting the
     * ad countdown. Any exception thrown while the request is built, such as one from encryption,
     * is rethrown unchecked.
     */
    private void usrContact(){
        try {
            String random = DeviceUtils.getRandomCode(12);
            long timestamp = System.currentTimeMillis();
            // The union key joins a 12-character random code, the device id and the timestamp, and
            // is DES-encrypted. The random code and timestamp are also sent in plain form in the
            // body.
            String key = random + DeviceUtils.getDeviceId(this) + timestamp;
            DesUtil desUtil = new DesUtil("DES_KEY_PLACEHOLDER");
            String unionKey = desUtil.encrypt(key);

            String version = APKVersionInfoUtils.getVersionName(this);
            String systemVersion = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel() + " " + DeviceUtils.getSDKVersionName();

            Map<String,String> body = new HashMap<>();
            body.put("unionkey",unionKey);
            body.put("version",version);
            body.put("os",systemVersion);
            body.put("random",random);
            body.put("timestamp",timestamp+"");

            Map<String,String> properties = new HashMap<>();
            properties.put("ver","3600c0");
            HttpSender.sendPost(this, HttpConstant.getHttpHostUrl() + "/usr/contact", properties, JSON.toJSONString(body), new HttpCallBackHandler(){
                @Override
                public void onError(int code, String errorMsg) {
                    super.onError(code, errorMsg);
                    // A service-upgrade code gets its own message; every other service error gets
                    // the generic one.
                    if(code == Constant.HTTP_SERVICE_UPGRADE){
                        showFinishDialog(getResources().getString(R.string.common_005));
                    }else {
                        showFinishDialog(getResources().getString(R.string.common_002));
                    }
                }

                @Override
                public void onHttpError(int code, String errorMsg) {
                    super.onHttpError(code, errorMsg);
                    showFinishDialog(getResources().getString(R.string.common_002));
                }
                @Override
                public void onResponse(String result) {
                    super.onResponse(result);
                    LoginResponse loginResponse = JSONObject.parseObject(result,LoginResponse.class);
                    // An authority flag of 4 shows a toast and ends the process instead of
                    // continuing.
                    if(loginResponse.getAuthorityFlag() == 4){
                        ToastUtil.show(StartActivity.this,getResources().getString(R.string.common_003));
                        // the process ends once the short toast has shown
                        tvContent.postDelayed(() -> System.exit(0), 2000);
                        return;
                    }
                    if(loginResponse.getToken() != null){
                        List<ContactRewardList> contactRewardLists = loginResponse.getRewardList();
                        // If several entries have type 1, the last one's reward is the one kept.
                        for (ContactRewardList contactRewardList : contactRewardLists) {
                            if(contactRewardList.getType() == 1){
                                DataCenter.getInstance(StartActivity.this).setUpdateReward(contactRewardList.getReward());
                            }
                        }
                        // Stored before activitySelect, because that method reads the token back
                        // from preferences.
                        PreferencesUtils.getInstance(StartActivity.this).putString("SP_KEY_USER_TOKEN", loginResponse.getToken());
                        activitySelect();
                        if(loginResponse.getLevel() != null){
                            // The dialog is offered only when a nonzero level was already saved
                            // and the new one is higher. For example, saved 2 and new 3 shows it,
                            // while a first launch with saved 0 never does. The new level is then
                            // saved either way.
                            if(PreferencesUtils.getInstance(StartActivity.this).getInt("SP_KEY_USER_LEVEL",0) != 0){
                                //允许弹出升级弹框
                                if(loginResponse.getLevel() > PreferencesUtils.getInstance(StartActivity.this).getInt("SP_KEY_USER_LEVEL")){
                                    DataCenter.getInstance(StartActivity.this).setShowLevelDialog(true);
                                }
                            }
                            PreferencesUtils.getInstance(StartActivity.this).putInt("SP_KEY_USER_LEVEL",loginResponse.getLevel());
                        }
                        if(loginResponse.getLevelRewardResource() != null){
                            // The server value is multiplied by 1024 before being stored, e.g. 5
                            // becomes 5120.
                            DataCenter.getInstance(StartActivity.this).setRewardFlows(loginResponse.getLevelRewardResource() * 1024);
                        }
                        if(loginResponse.getSignNum() != null){
                            DataCenter.getInstance(StartActivity.this).setSignNum(loginResponse.getSignNum());
                        }
                        if(loginResponse.getSignTotalNum() != null){
                            DataCenter.getInstance(StartActivity.this).setSignTotalNum(loginResponse.getSignTotalNum());
                        }
                        if(loginResponse.getSignEndTime() != null){
                            DataCenter.getInstance(StartActivity.this).setSignEndTime(loginResponse.getSignEndTime());
                        }
                        if(loginResponse.getSignStartTime() != null){
                            DataCenter.getInstance(StartActivity.this).setSignStartTime(loginResponse.getSignStartTime());
                        }
                        // Any scheme other than 3 triggers a fire-and-forget request with no
                        // callback; its result is not examined.
                        if(loginResponse.getAdScheme().getId() != 3){
                            Map<String,String> properties = new HashMap<>();
                            String token = PreferencesUtils.getInstance(StartActivity.this).getString("SP_KEY_USER_TOKEN");
                            properties.put("unionkey",token);
                            HttpSender.sendGet(StartActivity.this, HttpConstant.getHttpHostUrl() + "/usr/upd/ad/scheme", properties, null, (HttpCallBack) null);
                        }
                        // Scaled by 1024 like the reward flow and truncated to a whole long. The
                        // notification is refreshed right after so it shows the new value.
                        DataCenter.getInstance(StartActivity.this).setResourceFlows((long)(loginResponse.getUserResource().getResource() * 1024));
                        NotificationUtils.updateNotificationFlow(StartActivity.this);
                        DataCenter.getInstance(StartActivity.this).setRewardCdTimerTimestamp(System.currentTimeMillis());

                        // Null used counts as 0. With a list present, this value is replaced
                        // inside the loop.
                        int used = loginResponse.getCdInfoVO().getUsed() == null ? 0 : loginResponse.getCdInfoVO().getUsed();
                        if(!CollectionUtils.isEmpty(loginResponse.getCdInfoVOList())){
                            // -1 marks no entry seen yet; the loop keeps the smallest
                            // totals-minus-used. For example, entries (10 total, 4 used) and (6,
                            // 3) give 6 and then 3, so the count is 3.
                            int remain = -1;
                            for (CdInfoVO infoVO : loginResponse.getCdInfoVOList()) {
                                used = infoVO.getUsed() == null ? 0 : infoVO.getUsed();
                                if(remain == -1 || remain > (infoVO.getTotals() - used)){
                                    remain = infoVO.getTotals() - used;
                                }
                            }
                            DataCenter.getInstance(StartActivity.this).setRewardCount(remain);
                        }else {
                            // Without a list, the single info object's totals minus used is the
                            // remaining count.
                            DataCenter.getInstance(StartActivity.this).setRewardCount(loginResponse.getCdInfoVO().getTotals() - used);
                        }
                        if(loginResponse.getCdInfoVO().getDialogTotal() != null && loginResponse.getCdInfoVO().getDialogUse() != null){
                            // Remaining dialog count is total minus used, stored only when both
                            // numbers are present.
                            DataCenter.getInstance(StartActivity.this).setRewardDialogCount(loginResponse.getCdInfoVO().getDialogTotal() - loginResponse.getCdInfoVO().getDialogUse());
                        }
                        if(loginResponse.getDotAd() != null){
                            DataCenter.getInstance(StartActivity.this).setDotAd(loginResponse.getDotAd());
                        }
                        DataCenter.getInstance(StartActivity.this).setRewardName(loginResponse.getAdScheme().getRewardName());
                        DataCenter.getInstance(StartActivity.this).setRewardNameOne(loginResponse.getAdScheme().getRewardNameOne());
                        // Computed last, so all the DataCenter writes above happen before the
                        // countdown can open MainActivity.
                        long time = (System.currentTimeMillis() - openTime)/1000;
                        // 启动页最多停留 8 秒
                        countDownTime = 8 - time;
                        //创建计时器
                        createTimer();
                    }else {
                        // A reply without a token is treated as a failed contact.
                        showFinishDialog(getResources().getString(R.string.common_002));
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Asks the server to initialise the user once, guarded by the "SP_KEY_use_init" preference.
     * The countdown starts from the same eight-second budget either after the reply or immediately
     * when the flag is already set.
     */
    private void usrInit(){
        //是否创建计时器
        if(!PreferencesUtils.getInstance(this).getBoolean("SP_KEY_use_init")){
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
            HttpSender.sendGet(this,HttpConstant.getHttpHostUrl() + "/usr/init", headerMap, null, new HttpCallBackHandler(){
                @Override
                public void onHttpError(int code, String errorMsg) {
                    super.onHttpError(code, errorMsg);
                    showFinishDialog(getResources().getString(R.string.common_002));
                }

                @Override
                public void onResponse(String result) {
                    super.onResponse(result);

                    long time = (System.currentTimeMillis() - openTime)/1000;
                    countDownTime = 8 - time;
                    //创建计时器
                    createTimer();
                    // Set only after a successful reply, so a failed request is tried again on the
                    // next call.
                    PreferencesUtils.getInstance(StartActivity.this).putBoolean("SP_KEY_use_init",true);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    super.onError(code, errorMsg);
                    showFinishDialog(getResources().getString(R.string.common_002));
                }
            });
        }else {
            //计算计时器
            countDownTime = 8 - (System.currentTimeMillis() - openTime)/1000;
            //创建计时器
            createTimer();
        }
    }

    /**
     * 弹出dialog 退出app
     * @param message
     */
    private void showFinishDialog(String message){
        // Skipped while the screen is stopped, so no dialog is built for a page that is not
        // visible.
        if(isRunning){
            ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.ConfirmDialog);
            // Not cancelable, so Back cannot dismiss it; confirming closes the launch screen.
            confirmDialog.setCancelable(false);
            confirmDialog.setMessage(message);
            confirmDialog.setConfirmOnclickListener(getResources().getString(R.string.confirm), new ConfirmDialog.onConfirmOnclickListener() {
                @Override
                public void onConfirmOnclick() {
                    confirmDialog.dismiss();

                    finish();
                }
            });
            confirmDialog.show();
        }
    }
}

/*
 * Runs a four-slot prize draw screen with a native ad. The slot values and draw state come from
 * the reward list request, which runs again after a sign-in broadcast or a failed draw. A tap in
 * the waiting state starts a Timer that steps the highlight through slots 1 to 4 and, at the same
 * time, asks the server for the draw. The Timer thread, the main-thread handler and the HTTP
 * callbacks share position, animTime and rewardId. The spin stops only once enough time has
 * passed, the draw id has arrived and the highlight reaches the winning slot, and then the prize
 * dialog appears.
 */
package cn.hg.dovpn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.enums.RewardStateEnum;
import cn.hg.dovpn.util.NotificationUtils;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.LoadingDialog;
import cn.hg.dovpn.view.RewardDialog;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.Reward;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.RewardResponse;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RewardActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvRewardFlow1;
    private TextView tvRewardFlow2;
    private TextView tvRewardFlow3;
    private TextView tvRewardFlow4;
    private RelativeLayout rlFlow1;
    private RelativeLayout rlFlow2;
    private RelativeLayout rlFlow3;
    private RelativeLayout rlFlow4;
    private Button btnReward;
    private TextView tvContent;

    /**
     * Slot number 1 to 4 that the next timer tick highlights; it wraps from 4 back to 1 and is
     * reset to 1 when a draw request fails.
     */
    private int position = 1;
    private List<Reward> rewardList;
    /**
     * Id of the winning reward, null until a draw result or a list response in the YES state
     * supplies it; the timer cannot stop while it is null, and the handler clears it after showing
     * the prize.
     */
    private Long rewardId;
    /**
     * Holds a RewardStateEnum type value; onCreate starts it at NO, so a tap before the list
     * arrives only shows a toast.
     */
    private Integer rewardState;
    private LoadingDialog loadingDialog;
    private CountDownTimer countDownTimer;
    private Timer timer;
    private TimerTask task;
    private NativeAd nativeAd;
    private FrameLayout frameLayout;
    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(this);
    /**
     * Minimum spin length in milliseconds; with cycleTime of 100 ms per tick, the spin lasts at
     * least 3000 / 100 = 30 ticks before it may stop.
     */
    private int timeout = 3000;
    private int cycleTime = 100;
    /**
     * Milliseconds of spin so far, raised by cycleTime on every tick and reset to 0 after the
     * prize is shown or a draw fails.
     */
    private int animTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        initView();
        initData();
        //登录成功后更新view
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_USER_SIGN");
        LocalBroadcastManager.getInstance(RewardActivity.this).registerReceiver(broadcastReceiver, intentFilter);
        // 获取抽奖列表
        rewardState = RewardStateEnum.NO.getType();
        getRewardData();
        //加载广告
        adMobNativeManager.loadAd(1, AdTypeEnum.PRIZE_AD, "ca-app-pub-0000000000000000/0000000000", new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object objAd) {
                super.onAdLoaded(objAd);
                // isDestroyed() needs API 17, so older devices treat the activity as alive and
                // rely on isFinishing and isChangingConfigurations alone.
                boolean isDestroyed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = isDestroyed();
                } else {
                    isDestroyed = false;
                }

                // An ad that arrives after the screen is gone or while it is being recreated is
                // destroyed at once instead of being shown.
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ((NativeAd) objAd).destroy();
                    return;
                }
                // A later load replaces the current ad, so the old one is destroyed before the
                // field is overwritten.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = (NativeAd) objAd;
                frameLayout = findViewById(R.id.fl_ad);
                NativeAdView adView =
                        (NativeAdView) getLayoutInflater().inflate(R.layout.layout_common_ad, frameLayout, false);
                // The frame is cleared so that only the newest ad view stays in it.
                frameLayout.removeAllViews();
                frameLayout.addView(PopulateNativeAdView.setNativeAdView(nativeAd, adView));
            }
        });
    }

    private void initView() {
        tvRewardFlow1 = findViewById(R.id.tv_reward_flow1);
        tvRewardFlow2 = findViewById(R.id.tv_reward_flow2);
        tvRewardFlow3 = findViewById(R.id.tv_reward_flow3);
        tvRewardFlow4 = findViewById(R.id.tv_reward_flow4);
        rlFlow1 = findViewById(R.id.rl_flow1);
        rlFlow2 = findViewById(R.id.rl_flow2);
        rlFlow3 = findViewById(R.id.rl_flow3);
        rlFlow4 = findViewById(R.id.rl_flow4);
        btnReward = findViewById(R.id.btn_reward);
        tvContent = findViewById(R.id.tv_content);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_bill).setOnClickListener(this);
        btnReward.setOnClickListener(this);
    }

    private void initData() {
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        // Not cancelable, so the user cannot close it while the list request runs; that request's
        // onFinish dismisses it.
        loadingDialog.setCancelable(false);
        rewardList = new ArrayList<>();
    }

    /**
     * Runs on the main thread when the handler gets message 2. It looks up the winning reward by
     * rewardId and multiplies its value by 1024 for Utils.flowFormat, so a reward of 50 gives
     * 51200. It then moves the highlight to the reward's index, greys the button and shows a
     * dialog that only its confirm button closes. If no reward matches, the dialog shows 0 and
     * slot 1 is highlighted.
     */
    private void setPrizeView(){
        // 获奖流量和获奖等级
        int flows = 0;
        int rank = 1;
        for (Reward re : rewardList) {
            if (Objects.equals(re.getId(), rewardId)) {
                flows = re.getReward()*1024;
                rank = re.getIndex();
            }
        }
        // 切换动画位置至获奖位置
        rewardAnim(rank);
        // 按钮状态变更
        btnReward.setBackground(getDrawable(R.drawable.background_btn_grey));
        btnReward.setText(getString(R.string.reward_003));
        // 展示获奖弹框
        RewardDialog rewardDialog = new RewardDialog(RewardActivity.this, R.style.ConfirmDialog);
        rewardDialog.setCancelable(false);
        rewardDialog.setTitle(getString(R.string.reward_dialog_001));
        rewardDialog.setMessage(getString(R.string.reward_dialog_002) + Utils.flowFormat(flows));
        rewardDialog.setConfirmOnclickListener(getString(R.string.reward_dialog_003), new RewardDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmOnclick() {
                rewardDialog.dismiss();
            }
        });
        rewardDialog.show();
    }

    /**
     * 创建流量变化的定时器
     */
    private void createAnimTimer(){
        // Each call makes a new Timer whose task runs on the Timer's own thread, so view changes
        // are handed to the handler as messages instead of being made here.
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // Message 1 carries the slot to highlight now; position then moves on to the slot
                // for the next tick.
                Message message = new Message();
                message.what = 1;
                message.obj = position;
                handler.sendMessage(message);
                position++;
                if (position > 4) position = 1;
                animTime = animTime + cycleTime;
                // 判断动画时间有没有超过设定最小时间，是否已经获取奖励，是否已经滚动至中奖位置。
                if (animTime >= timeout && rewardId != null){
                    // Defaults to 1 when no reward matches rewardId, so in that case the spin
                    // stops when position wraps to 1.
                    int index = 1;
                    for (Reward re : rewardList) {
                        if (Objects.equals(re.getId(), rewardId)) {
                            index = re.getIndex();
                        }
                    }
                    if (position == index){
                        timer.cancel();
                        Message mes = new Message();
                        mes.what = 2;
                        handler.sendMessage(mes);
                    }
                }
            }
        };
        // The first tick runs immediately, then one runs every cycleTime milliseconds.
        timer.schedule(task, 0, cycleTime);
    }

    /**
     * 流量滚动动画
     * @param rank 循环位置
     */
    private void rewardAnim(int rank){
        // Highlights only the slot equal to rank and resets the other three. A rank outside 1 to
        // 4, such as the 0 used after a load with no win, leaves all four plain.
        rlFlow1.setBackground(rank == 1 ? getDrawable(R.drawable.background_reward_check) : getDrawable(R.drawable.background_btn));
        rlFlow2.setBackground(rank == 2 ? getDrawable(R.drawable.background_reward_check) : getDrawable(R.drawable.background_btn));
        rlFlow3.setBackground(rank == 3 ? getDrawable(R.drawable.background_reward_check) : getDrawable(R.drawable.background_btn));
        rlFlow4.setBackground(rank == 4 ? getDrawable(R.drawable.background_reward_check) : getDrawable(R.drawable.background_btn));
    }

    /**
     * 更新界面
     */
    private void updateView(){
        // Only the WAIT state gets the active background; NO and YES get the grey one.
        btnReward.setBackground(getDrawable(Objects.equals(rewardState, RewardStateEnum.WAIT.getType()) ? R.drawable.background_btn : R.drawable.background_btn_grey));
        switch (RewardStateEnum.get(rewardState)) {
            case WAIT:
                btnReward.setText(getString(R.string.reward_002));
                break;
            case NO:
                btnReward.setText(getString(R.string.reward_002));
                break;
            case YES:
                btnReward.setText(getString(R.string.reward_003));
                break;
        }
        // Slot texts are filled only when the list has exactly four entries, one for each slot
        // view; otherwise the previous texts stay.
        if (rewardList.size() == 4 ) {
            tvRewardFlow1.setText(rewardList.get(0).getReward() + "");
            tvRewardFlow2.setText(rewardList.get(1).getReward() + "");
            tvRewardFlow3.setText(rewardList.get(2).getReward() + "");
            tvRewardFlow4.setText(rewardList.get(3).getReward() + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here. Cancelling the Timer stops
        // ticks from posting to the handler after the activity is gone, and the ticks already
        // posted are dropped.
        LocalBroadcastManager.getInstance(RewardActivity.this).unregisterReceiver(broadcastReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        // Releases the ad kept by the load callback along with the screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                // The back icon and the back key both finish with MAIN_RESULT_CODE, so the caller
                // gets the same result either way.
                setResult(Constant.MAIN_RESULT_CODE);
                finish();
                break;
            case R.id.tv_bill:
                Intent intent = new Intent(this, BillActivity.class);
                intent.putExtra("from", 3);
                startActivity(intent);
                break;
            case R.id.btn_reward:
                switch (RewardStateEnum.get(rewardState)) {
                    case NO:
                        ToastUtil.show(this, getString(R.string.reward_004));
                        break;
                    case WAIT:
                        //开启定时器
                        createAnimTimer();
                        btnReward.setBackground(getDrawable(R.drawable.background_btn_grey));
                        btnReward.setText(getString(R.string.reward_005));
                        // The state switches to YES before the request returns, so further taps
                        // only show a toast; a failed request reloads the list, which restores the
                        // state the server reports.
                        rewardState = RewardStateEnum.YES.getType();
                        userReward();
                        break;
                    case YES:
                        ToastUtil.show(this, getString(R.string.reward_003));
                        break;
                }
                break;
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy. A sign-in broadcast reloads the list so
     * that the draw state matches the newly signed-in user.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "RECEIVER_USER_SIGN":
                    getRewardData();
                    break;
            }
        }
    };

    /**
     * 网络请求
     */
    private void getRewardData() {
        // Cleared before each load so that an old winner cannot stop a spin; it is set again only
        // if the response says the draw is already done.
        rewardId = null;
        // 调用获取抽奖列表接口，更新页面内容
        Map<String, String> headerMap = new HashMap<>();
        // The saved user token is sent as the unionkey header.
        headerMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        loadingDialog.show();
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/reward/list", headerMap, null, new HttpCallBackHandler() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                RewardResponse rewardResponse = JSONObject.parseObject(result, RewardResponse.class);
                // The list is replaced, not appended to, because this request also runs after
                // sign-in and after a failed draw.
                rewardList.clear();
                rewardList.addAll(rewardResponse.getRewardList());
                rewardState = rewardResponse.getRewardState();
                // rewardState is unboxed here, so the response must carry it. The reward id is
                // only taken in the YES (drawn) state.
                if (rewardState == RewardStateEnum.YES.getType().intValue()){
                    rewardId = rewardResponse.getRewardId();
                }
                updateView();
                // Starts at 0 so that, without a matching winner, rewardAnim leaves every slot
                // plain; in the YES state the won slot is highlighted.
                int index = 0;
                for (Reward re : rewardList) {
                    if (Objects.equals(re.getId(), rewardId)) {
                        index = re.getIndex();
                    }
                }
                rewardAnim(index);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onHttpError(int code, String content) {
                super.onHttpError(code, content);
                // A failed list load closes the screen, because there are no slots to draw from.
                ToastUtil.show(RewardActivity.this, getString(R.string.common_002));
                finish();
            }

            @Override
            public void onError(int code, String content) {
                super.onError(code, content);
                ToastUtil.show(RewardActivity.this, getString(R.string.common_002));
                finish();
            }
        });
    }

    /**
     * 发送用户抽奖请求
     */
    private void userReward(){
        // 调用发送用户抽奖接口
        Map<String, String> headerMap = new HashMap<>();
        // Runs alongside the spin started in onClick; the rewardId set by its response is what
        // lets the timer stop.
        headerMap.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/reward/user", headerMap, null, new HttpCallBackHandler() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                JSONObject jsonObject = JSONObject.parseObject(result, JSONObject.class);
                // Once this is set, the timer stops after at least timeout milliseconds, when it
                // reaches this reward's slot.
                rewardId = jsonObject.getLong("rewardId");
                for (Reward re : rewardList) {
                    // Only the first reward with a matching id is credited. A negative stored flow
                    // counts as 0 before reward times 1024 is added, so a stored -10 plus a reward
                    // of 5 gives 5120.
                    if (Objects.equals(rewardId, re.getId())){
                        // 增加奖励流量
                        DataCenter.getInstance(RewardActivity.this).setResourceFlows(
                                (DataCenter.getInstance(RewardActivity.this).getResourceFlows() < 0 ?
                                        0 : DataCenter.getInstance(RewardActivity.this).getResourceFlows()) + re.getReward()*1024);
                        // Refreshes the notification so that it shows the new flow total.
                        NotificationUtils.updateNotificationFlow(RewardActivity.this);
                        break;
                    }
                }
            }

            @Override
            public void onError(int code, String content) {
                super.onError(code, content);
                // 获奖错误码作出相应提示
                if (code == Constant.HTTP_USER_NOT_REWARD || code == Constant.HTTP_USER_REWARD_EXPIRED){
                    ToastUtil.show(RewardActivity.this, getString(R.string.server_005));
                } else if (code == Constant.HTTP_USER_REWARDED_ERROR) {
                    ToastUtil.show(RewardActivity.this, getString(R.string.server_006));
                } else if (code == Constant.HTTP_USER_REWARD_BUSY) {
                    ToastUtil.show(RewardActivity.this, getString(R.string.server_007));
                } else {
                    ToastUtil.show(RewardActivity.this, getString(R.string.common_002));
                }
                // A failed draw stops the spin and resets position and animTime, so the next spin
                // starts from slot 1 at zero time. The list is then reloaded to restore the
                // server's draw state.
                if (timer != null) {
                    timer.cancel();
                }
                position = 1;
                animTime = 0;
                getRewardData();
            }

            @Override
            public void onHttpError(int code, String content) {
                super.onHttpError(code, content);
                // Same recovery as onError, but always with the general failure message.
                ToastUtil.show(RewardActivity.this, getString(R.string.common_002));
                if (timer != null) {
                    timer.cancel();
                }
                position = 1;
                animTime = 0;
                getRewardData();
            }
        });
    }

    /**
     * handler 处理动画信息
     */
    Handler handler = new Handler(new Handler.Callback() {
        // 设置Handler的处理消息方法
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is created as a field while the activity is built on the main thread, so
            // both messages run there even though the Timer posts them from its own thread.
            switch (msg.what){
                case 1:
                    rewardAnim((int)msg.obj);
                    break;
                case 2:
                    // Message 2 is posted once, from the tick that cancels the timer. Clearing
                    // animTime and rewardId afterwards means a later spin needs a new draw result
                    // and a full timeout.
                    setPrizeView();
                    // 重置循环时间和获奖id
                    animTime = 0;
                    rewardId = null;
                    break;
                default:
                    break;
            }
            return false;            //不拦截此消息
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the same result code as the back icon, and the event is still
        // passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constant.MAIN_RESULT_CODE);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}

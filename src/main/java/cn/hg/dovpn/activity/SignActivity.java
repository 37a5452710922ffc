/*
 * Shows a seven-day check-in screen, lets the user claim today's reward and adds that reward to
 * the stored traffic balance. Sign data is fetched with a GET to /sign/list. Both that reply and
 * the reply to a claim on /sign/user are re-sent as a local "RECEIVER_USER_SIGN" broadcast, which
 * this activity's own receiver parses and hands to updateSignView. The label on each day's button
 * decides what a tap does, so a claim depends on the last redraw. Leaving goes through
 * toBackDialog, which can offer one last claim before it closes the screen and tells the caller by
 * broadcast or by result code. A native ad is loaded into the fl_ad frame and released when it is
 * replaced or when the activity is destroyed.
 */
package cn.hg.dovpn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.enums.SignStateEnum;
import cn.hg.dovpn.util.NotificationUtils;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.ConfirmDialog;
import cn.hg.dovpn.view.LoadingDialog;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.Sign;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.SignResponse;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds seven parallel sets of views, numbered 1 to 7, one set per day; index N in each group
 * belongs to day N.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initData and shown for the whole length of every sign request; made
     * non-cancelable so the user cannot dismiss it while a request is in flight.
     */
    private LoadingDialog loadingDialog;

    private ImageView ivImage1, ivImage2, ivImage3, ivImage4, ivImage5, ivImage6, ivImage7, ivReward;

    private TextView tvContent1, tvContent2, tvContent3, tvContent4, tvContent5, tvContent6, tvContent7, tvContent;

    private TextView tvName1, tvName2, tvName3, tvName4, tvName5, tvName6, tvName7;

    private LinearLayout llRewardFlow1, llRewardFlow2, llRewardFlow3, llRewardFlow4, llRewardFlow5, llRewardFlow6, llRewardFlow7;

    private TextView tvRewardFlow1, tvRewardFlow2, tvRewardFlow3, tvRewardFlow4, tvRewardFlow5, tvRewardFlow6, tvRewardFlow7;

    private ConstraintLayout clItem1, clItem2, clItem3, clItem4, clItem5, clItem6, clItem7;

    /**
     * The ad currently shown in fl_ad, kept so it can be destroyed when a newer ad arrives or when
     * the activity is destroyed.
     */
    private NativeAd nativeAd;

    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(SignActivity.this);

    /**
     * The 1-based day that can be claimed right now, or 0 when none can; updateSignView sets it,
     * and toBackDialog reads it and then clears it after a claim.
     */
    private int canSignDay = 0;

    /**
     * Reward of the claimable day as sent by the server; the confirm dialog multiplies it by 1024
     * before formatting, so the default of 20 shows as 20480 units.
     */
    private long signReward = 20;

    /**
     * True when the launching intent carried the "from" extra; it picks whether closing the screen
     * broadcasts SIGN_BACK_MAIN or sets a result code.
     */
    private boolean from;

    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        // A missing extra reads as false, so a plain launch takes the result-code path in
        // activityFinish.
        this.from = getIntent().getBooleanExtra("from", false);
        if (this.from) {
            Intent intent = new Intent("SIGN_LOAD_AD");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        // initView must run before initData, because initData sets a scroll method on tvContent,
        // which is looked up here.
        initView();

        // The loading dialog is created here, before getSignData, whose onStart calls show() on
        // it.
        initData();

        getSignData();

        // The list reply only reaches updateSignView through this receiver, so it has to be
        // registered before the response callback is delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_USER_SIGN");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, intentFilter);

        adMobNativeManager.loadAd(1, AdTypeEnum.SIGN_AD, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object o) {
                // The callback can arrive after the user has left, so the activity's state is
                // checked before the ad is attached to any view.
                super.onAdLoaded(o);
                // discard the ad if the activity is going away
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                        || isFinishing() || isChangingConfigurations()) {
                    ((NativeAd) o).destroy();
                } else {
                    // release the previous ad
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = (NativeAd) o;
                    // The ad view is inflated with attachToRoot false and the frame is cleared
                    // first, so fl_ad never holds more than one ad view.
                    frameLayout = findViewById(R.id.fl_ad);

                    NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_common_ad, frameLayout, false);
                    frameLayout.removeAllViews();
                    frameLayout.addView(PopulateNativeAdView.setNativeAdView(nativeAd, adView));
                }
            }
        });
    }

    /**
     * Makes the long text in tvContent scroll inside its own bounds and prepares the shared
     * loading dialog.
     */
    private void initData() {
        this.tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        this.loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        this.loadingDialog.setCancelable(false);

    }

    /**
     * Looks up every per-day view and routes clicks on the back icon, the reward icon and the
     * seven day cards to onClick.
     */
    private void initView() {
        this.clItem1 = findViewById(R.id.cl_item1);
        this.clItem2 = findViewById(R.id.cl_item2);
        this.clItem3 = findViewById(R.id.cl_item3);
        this.clItem4 = findViewById(R.id.cl_item4);
        this.clItem5 = findViewById(R.id.cl_item5);
        this.clItem6 = findViewById(R.id.cl_item6);
        this.clItem7 = findViewById(R.id.cl_item7);

        this.llRewardFlow1 = findViewById(R.id.ll_reward_flow1);
        this.llRewardFlow2 = findViewById(R.id.ll_reward_flow2);
        this.llRewardFlow3 = findViewById(R.id.ll_reward_flow3);
        this.llRewardFlow4 = findViewById(R.id.ll_reward_flow4);
        this.llRewardFlow5 = findViewById(R.id.ll_reward_flow5);
        this.llRewardFlow6 = findViewById(R.id.ll_reward_flow6);
        this.llRewardFlow7 = findViewById(R.id.ll_reward_flow7);

        this.ivImage1 = findViewById(R.id.iv_image1);
        this.tvRewardFlow1 = findViewById(R.id.tv_reward_flow1);
        this.tvName1 = findViewById(R.id.tv_name1);
        this.tvContent1 = findViewById(R.id.tv_content1);

        this.ivImage2 = findViewById(R.id.iv_image2);
        this.tvRewardFlow2 = findViewById(R.id.tv_reward_flow2);
        this.tvName2 = findViewById(R.id.tv_name2);
        this.tvContent2 = findViewById(R.id.tv_content2);

        this.ivImage3 = findViewById(R.id.iv_image3);
        this.tvRewardFlow3 = findViewById(R.id.tv_reward_flow3);
        this.tvName3 = findViewById(R.id.tv_name3);
        this.tvContent3 = findViewById(R.id.tv_content3);

        this.ivImage4 = findViewById(R.id.iv_image4);
        this.tvRewardFlow4 = findViewById(R.id.tv_reward_flow4);
        this.tvName4 = findViewById(R.id.tv_name4);
        this.tvContent4 = findViewById(R.id.tv_content4);

        this.ivImage5 = findViewById(R.id.iv_image5);
        this.tvRewardFlow5 = findViewById(R.id.tv_reward_flow5);
        this.tvName5 = findViewById(R.id.tv_name5);
        this.tvContent5 = findViewById(R.id.tv_content5);

        this.ivImage6 = findViewById(R.id.iv_image6);
        this.tvRewardFlow6 = findViewById(R.id.tv_reward_flow6);
        this.tvName6 = findViewById(R.id.tv_name6);
        this.tvContent6 = findViewById(R.id.tv_content6);

        this.ivImage7 = findViewById(R.id.iv_image7);
        this.tvRewardFlow7 = findViewById(R.id.tv_reward_flow7);
        this.tvName7 = findViewById(R.id.tv_name7);
        this.tvContent7 = findViewById(R.id.tv_content7);

        this.tvContent = findViewById(R.id.tv_content);

        this.ivReward = findViewById(R.id.iv_reward);

        findViewById(R.id.iv_back).setOnClickListener(this);
        this.ivReward.setOnClickListener(this);
        this.clItem1.setOnClickListener(this);
        this.clItem2.setOnClickListener(this);
        this.clItem3.setOnClickListener(this);
        this.clItem4.setOnClickListener(this);
        this.clItem5.setOnClickListener(this);
        this.clItem6.setOnClickListener(this);
        this.clItem7.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each day card passes its 1-based day number and the trimmed text of its own button;
        // userSign uses that text to decide whether to send a request at all.
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon takes the same path as the hardware back key, so the last-chance
                // claim dialog can appear from either.
                toBackDialog();
                break;
            case R.id.iv_reward:
                Intent rewardIntent = new Intent(this, RewardActivity.class);
                startActivity(rewardIntent);
                break;
            case R.id.cl_item1:
                userSign(1, tvContent1.getText().toString().trim());
                break;
            case R.id.cl_item2:
                userSign(2, tvContent2.getText().toString().trim());
                break;
            case R.id.cl_item3:
                userSign(3, tvContent3.getText().toString().trim());
                break;
            case R.id.cl_item4:
                userSign(4, tvContent4.getText().toString().trim());
                break;
            case R.id.cl_item5:
                userSign(5, tvContent5.getText().toString().trim());
                break;
            case R.id.cl_item6:
                userSign(6, tvContent6.getText().toString().trim());
                break;
            case R.id.cl_item7:
                userSign(7, tvContent7.getText().toString().trim());
                break;
        }
    }

    /**
     * Loads the seven-day list with the user token in the unionkey header and no query parameters.
     */
    private void getSignData() {
        Map<String, String> header = new HashMap<>();
        // The token is read fresh from preferences on every call.
        header.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));

        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/sign/list", header, null, new HttpCallBackHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(int status, String msg) {
                super.onError(status, msg);
                ToastUtil.show(SignActivity.this, getString(R.string.common_002));
                // The screen cannot be drawn without this list, so any failure closes the activity
                // after the toast.
                finish();
            }

            @Override
            public void onHttpError(int status, String msg) {
                super.onHttpError(status, msg);
                ToastUtil.show(SignActivity.this, getString(R.string.common_002));
                finish();
            }

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                // signList all
                Intent intent = new Intent("RECEIVER_USER_SIGN");
                intent.putExtra("jsonData", result);
                LocalBroadcastManager.getInstance(SignActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the dialog shown in onStart is always
                // dismissed.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Parses the broadcast JSON into a SignResponse and redraws the seven days; actions other than
     * RECEIVER_USER_SIGN are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "RECEIVER_USER_SIGN":
                    String json = intent.getStringExtra("jsonData");
                    SignResponse signResponse = JSONObject.parseObject(json, SignResponse.class);
                    updateSignView(signResponse);
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the DataCenter flag that hides the open ad every time this screen stops.
        DataCenter.getInstance(this).setHiddenOpenAd(false);
    }

    /**
     * index is the 1-based day, sent to the server as the "index" query parameter.
     */
    private void userSign(Integer index, String dayText) {
        // dayText is the day button's current text. Only sign_004 sends a request,
        // sign_005 only shows a toast, and any other text such as sign_003 does nothing.
        if (dayText.equals(getString(R.string.sign_004))) {
            Map<String, String> header = new HashMap<>();
            header.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));

            Map<String, String> param = new HashMap<>();
            param.put("index", "" + index);

            HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/sign/user", header, param, new HttpCallBackHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();

                }

                @Override
                public void onError(int status, String msg) {
                    super.onError(status, msg);
                    // Each known sign error code gets its own message and every other code gets
                    // the generic one; in all cases the list is reloaded so the buttons match the
                    // server again.
                    if (status == Constant.HTTP_USER_SIGN_ERROR || status == Constant.HTTP_USER_SIGN_NOT_START) {
                        ToastUtil.show(SignActivity.this, getString(R.string.server_003));
                    } else if (status == Constant.HTTP_USER_SIGNED) {
                        ToastUtil.show(SignActivity.this, getString(R.string.server_004));
                    } else {
                        ToastUtil.show(SignActivity.this, getString(R.string.common_002));
                    }
                    // This reload can itself fail, and its failure path closes the activity.
                    getSignData();
                }

                @Override
                public void onHttpError(int status, String msg) {
                    super.onHttpError(status, msg);
                    ToastUtil.show(SignActivity.this, getString(R.string.common_002));
                    getSignData();
                }

                @Override
                public void onResponse(String result) {
                    super.onResponse(result);
                    // The flag is written only on its first successful claim, so later claims
                    // leave preferences as they are.
                    if (!PreferencesUtils.getInstance(SignActivity.this).getBoolean("SP_KEY_SIGN_INTO")) {
                        PreferencesUtils.getInstance(SignActivity.this).putBoolean("SP_KEY_SIGN_INTO", true);
                    }

                    SignResponse signResponse = JSONObject.parseObject(result, SignResponse.class);
                    // Only the entry whose index equals the claimed day is credited, and the loop
                    // stops at the first match; if no entry matches, the balance does not change.
                    for (Sign sign : signResponse.getSignList()) {
                        if (Objects.equals(index, sign.getIndex())) {
                            // A negative stored balance counts as 0, then reward * 1024 is added.
                            // For example, a balance of 5000 with reward 20 becomes 5000 + 20480 =
                            // 25480, and a balance of -1 becomes 20480.
                            DataCenter.getInstance(SignActivity.this).setResourceFlows(
                                    (DataCenter.getInstance(SignActivity.this).getResourceFlows() < 0
                                            ? 0 : DataCenter.getInstance(SignActivity.this).getResourceFlows()) + sign.getReward() * 1024);
                            // Refreshes the notification so it shows the new balance right away.
                            NotificationUtils.updateNotificationFlow(SignActivity.this);
                            break;
                        }
                    }
                    // The claim reply carries the updated list, so it is fed into the same redraw
                    // path and no second list request is needed.
                    Intent intent = new Intent("RECEIVER_USER_SIGN");
                    intent.putExtra("jsonData", result);
                    LocalBroadcastManager.getInstance(SignActivity.this).sendBroadcast(intent);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
        } else if (dayText.equals(getString(R.string.sign_005))) {
            // Tapping a day that is not yet claimable only shows a toast and sends nothing.
            ToastUtil.show(this, getString(R.string.sign_007));
        }
    }

    /**
     * Redraws all seven days from the server reply and stores the signed count and total count in
     * DataCenter for other screens.
     */
    private void updateSignView(SignResponse signResponse) {

        // Reset first, so a reply with no claimable day leaves the back dialog switched off.
        this.canSignDay = 0;
        // signNum is the count of days already signed, so the 0-based entry at signNum is the next
        // day to claim.
        int signNum = signResponse.getSignNum();

        // The per-day views are written only when the list has exactly seven entries; any other
        // size leaves them as they were but still updates DataCenter below.
        if (signResponse.getSignList().size() == 7) {
            // For example, signNum 2 looks at entry 2, which is Day 3; if its label would be
            // sign_004, canSignDay becomes 3 and signReward takes that day's reward. With signNum
            // 7 every day is signed and nothing is claimable.
            if (signNum < 7 && getContent(signResponse.getSignList().get(signNum), true).equals(getString(R.string.sign_004))) {
                this.canSignDay = signNum + 1;
                this.signReward = signResponse.getSignList().get(signNum).getReward();
            }

            Sign sign1 = signResponse.getSignList().get(0);
            // Each day shows the disabled icon once signed; the label comes from getContent, with
            // isToday true only for the entry at position signNum.
            ivImage1.setImageDrawable(Objects.equals(sign1.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent1.setText(getContent(sign1, signNum == 0));
            // Only a claimable day gets the active button background, and every other label gets
            // the grey one.
            tvContent1.setBackground(getContent(sign1, signNum == 0).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName1.setText("Day " + sign1.getIndex());
            // The "+reward" row is hidden once the day is signed.
            llRewardFlow1.setVisibility(Objects.equals(sign1.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow1.setText("+" + sign1.getReward());

            Sign sign2 = signResponse.getSignList().get(1);
            ivImage2.setImageDrawable(Objects.equals(sign2.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent2.setText(getContent(sign2, signNum == 1));
            tvContent2.setBackground(getContent(sign2, signNum == 1).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName2.setText("Day " + sign2.getIndex());
            llRewardFlow2.setVisibility(Objects.equals(sign2.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow2.setText("+" + sign2.getReward());

            Sign sign3 = signResponse.getSignList().get(2);
            ivImage3.setImageDrawable(Objects.equals(sign3.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent3.setText(getContent(sign3, signNum == 2));
            tvContent3.setBackground(getContent(sign3, signNum == 2).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName3.setText("Day " + sign3.getIndex());
            llRewardFlow3.setVisibility(Objects.equals(sign3.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow3.setText("+" + sign3.getReward());

            Sign sign4 = signResponse.getSignList().get(3);
            ivImage4.setImageDrawable(Objects.equals(sign4.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent4.setText(getContent(sign4, signNum == 3));
            tvContent4.setBackground(getContent(sign4, signNum == 3).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName4.setText("Day " + sign4.getIndex());
            llRewardFlow4.setVisibility(Objects.equals(sign4.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow4.setText("+" + sign4.getReward());

            Sign sign5 = signResponse.getSignList().get(4);
            ivImage5.setImageDrawable(Objects.equals(sign5.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent5.setText(getContent(sign5, signNum == 4));
            tvContent5.setBackground(getContent(sign5, signNum == 4).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName5.setText("Day " + sign5.getIndex());
            llRewardFlow5.setVisibility(Objects.equals(sign5.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow5.setText("+" + sign5.getReward());

            Sign sign6 = signResponse.getSignList().get(5);
            ivImage6.setImageDrawable(Objects.equals(sign6.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent6.setText(getContent(sign6, signNum == 5));
            tvContent6.setBackground(getContent(sign6, signNum == 5).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName6.setText("Day " + sign6.getIndex());
            llRewardFlow6.setVisibility(Objects.equals(sign6.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow6.setText("+" + sign6.getReward());

            Sign sign7 = signResponse.getSignList().get(6);
            ivImage7.setImageDrawable(Objects.equals(sign7.getIsSign(), SignStateEnum.YES.getType()) ? getDrawable(R.mipmap.icon_sign_disable) : getDrawable(R.mipmap.icon_sign_enable));
            tvContent7.setText(getContent(sign7, signNum == 6));
            tvContent7.setBackground(getContent(sign7, signNum == 6).equals(getString(R.string.sign_004)) ? getDrawable(R.drawable.background_btn) : getDrawable(R.drawable.background_btn_grey));
            tvName7.setText("Day " + sign7.getIndex());
            llRewardFlow7.setVisibility(Objects.equals(sign7.getIsSign(), SignStateEnum.YES.getType()) ? View.GONE : View.VISIBLE);
            tvRewardFlow7.setText("+" + sign7.getReward());
        }

        DataCenter.getInstance(this).setSignNum(signResponse.getSignNum());
        DataCenter.getInstance(this).setSignTotalNum(signResponse.getSignList().size());

        // The reward icon turns on only when every day is signed and the last entry's isReward
        // equals 2; for example, signNum 7 with a list of 7 and a last isReward of 2 enables it,
        // and anything else disables it.
        if (signResponse.getSignNum().equals(signResponse.getSignList().size()) && signResponse.getSignList().get(signResponse.getSignList().size() - 1).getIsReward() == 2) {
            ivReward.setImageDrawable(getDrawable(R.mipmap.icon_rewards_enable));
        } else {
            ivReward.setImageDrawable(getDrawable(R.mipmap.icon_rewards_disable));
        }
    }

    /**
     * Returns sign_003 for a signed day. Otherwise it returns sign_004 only when the day is today
     * and the current time lies between signStartTime and signEndTime, both ends included, and
     * sign_005 for everything else. For example, an unsigned day that is not today gets sign_005
     * even inside its window.
     */
    private String getContent(Sign sign, boolean isToday) {
        return Objects.equals(sign.getIsSign(), SignStateEnum.YES.getType()) ? getString(R.string.sign_003)
                : (isToday && System.currentTimeMillis() >= sign.getSignStartTime() && System.currentTimeMillis() <= sign.getSignEndTime())
                ? getString(R.string.sign_004) : getString(R.string.sign_005);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls toBackDialog and never reaches super, so the default back action never closes
        // the screen; it only closes through activityFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBackDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toBackDialog() {
        // The dialog shows only when a day is claimable and the DataCenter flag is set, and the
        // flag is cleared at once, so it appears once until something else sets the flag again.
        if (this.canSignDay != 0 && DataCenter.getInstance(this).isShowSignDialog()) {
            DataCenter.getInstance(this).setShowSignDialog(false);
            ConfirmDialog confirmDialog = new ConfirmDialog(SignActivity.this, R.style.ConfirmDialog);
            confirmDialog.setCancelable(false);
            // The reward is multiplied by 1024 before formatting, the same scale userSign uses
            // when it credits the balance.
            confirmDialog.setMessage(getString(R.string.sign_008, Utils.flowFormat(this.signReward * 1024)));

            confirmDialog.setConfirmOnclickListener(getResources().getString(R.string.sign_009)
                    , new ConfirmDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmOnclick() {
                            confirmDialog.dismiss();
                            // The claim goes through userSign with that day's current label, so it
                            // is still skipped if the label is no longer sign_004.
                            switch (canSignDay) {
                                case 1:
                                    userSign(1, tvContent1.getText().toString().trim());
                                    break;
                                case 2:
                                    userSign(2, tvContent2.getText().toString().trim());
                                    break;
                                case 3:
                                    userSign(3, tvContent3.getText().toString().trim());
                                    break;
                                case 4:
                                    userSign(4, tvContent4.getText().toString().trim());
                                    break;
                                case 5:
                                    userSign(5, tvContent5.getText().toString().trim());
                                    break;
                                case 6:
                                    userSign(6, tvContent6.getText().toString().trim());
                                    break;
                                case 7:
                                    userSign(7, tvContent7.getText().toString().trim());
                                    break;
                            }
                            // Cleared after the claim, so the next back press does not reopen the
                            // dialog.
                            canSignDay = 0;
                        }
                    });

            confirmDialog.setCancelOnclickListener(getResources().getString(R.string.sign_010)
                    , new ConfirmDialog.onCancelOnclickListener() {
                        @Override
                        public void onCancelOnclick() {
                            confirmDialog.dismiss();
                            // Declining the offer leaves the screen the same way as having nothing
                            // to claim.
                            activityFinish();
                        }
                    });
            confirmDialog.show();
        } else {
            activityFinish();
        }
    }

    /**
     * Tells the opener the screen is closing: a SIGN_BACK_MAIN broadcast when it was opened with
     * "from", otherwise the MAIN_RESULT_CODE result.
     */
    private void activityFinish() {
        if (this.from) {
            Intent intent = new Intent("SIGN_BACK_MAIN");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else {
            setResult(Constant.MAIN_RESULT_CODE);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and releases the last ad still held.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}

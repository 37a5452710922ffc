/*
 * Displays the user's membership level, a progress bar for usage within that level, and a
 * scrollable three-level carousel, with a native ad in a frame below. onCreate binds views,
 * prepares state, starts the level request and the ad load. When the level response arrives, it
 * fills levelList and userLevel, registers the "levelUpdate" receiver and calls updateUserLevel,
 * which draws the header and bar and then the carousel through setVipListView. The arrows, the
 * receiver and the response all share position, userLevel and levelList, so the carousel is only
 * drawn once the list is loaded.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.enums.VipIconEnum;
import cn.hg.dovpn.enums.VipIconGreyEnum;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.Level;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.UserLevelResponse;
import com.solrodor.common.http.HttpResponse.VpnHeartResponse;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class LevelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index into levelList of the middle carousel card. setVipListView reads position - 1 through
     * position + 1, so it must stay between 1 and levelList.size() - 2.
     */
    private int position = 1;
    private List<Level> levelList;
    /**
     * Defaults to 1 until the server or a "levelUpdate" broadcast supplies a level.
     * updateUserLevel uses it both as a 1-based list index and as a level number.
     */
    private Integer userLevel = 1;
    private ImageView ivUserVip, ivLeft, ivRight, ivImage1, ivImage2, ivImage3;
    private TextView tvUserLevel, tvName1, tvName2, tvName3, tvContent1, tvContent2, tvContent3, tvLevelFlow,
            tvContent;
    private SeekBar sbLevelFlow;
    private LoadingDialog loadingDialog;
    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(this);
    /**
     * Holds the ad currently on screen so it can be destroyed when a newer ad replaces it or when
     * the activity is destroyed.
     */
    private NativeAd nativeAd;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
        initData();
        getLevelData();
        // Runs in parallel with getLevelData, so the ad may appear before or after the level data.
        adMobNativeManager.loadAd(1, AdTypeEnum.LEVEL_AD, "ca-app-pub-0000000000000000/0000000000", new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object o) {
                super.onAdLoaded(o);
                // Before API 17, isDestroyed is not available and is skipped. If the activity is
                // finishing, destroyed or being recreated, the loaded ad is destroyed rather than
                // shown.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()
                        && !isChangingConfigurations()) {
                    // A second load callback would otherwise leave the earlier ad undestroyed.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = (NativeAd) o;
                    frameLayout = findViewById(R.id.fl_ad);
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.layout_common_ad, frameLayout, false);
                    frameLayout.removeAllViews();
                    frameLayout.addView(PopulateNativeAdView.setNativeAdView(nativeAd, adView));
                } else {
                    ((NativeAd) o).destroy();
                }
            }
        });
    }

    private void initView() {
        ivUserVip = findViewById(R.id.iv_user_vip);
        tvUserLevel = findViewById(R.id.tv_user_level);
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        ivImage1 = findViewById(R.id.iv_image1);
        ivImage2 = findViewById(R.id.iv_image2);
        ivImage3 = findViewById(R.id.iv_image3);
        tvName1 = findViewById(R.id.tv_name1);
        tvName2 = findViewById(R.id.tv_name2);
        tvName3 = findViewById(R.id.tv_name3);
        tvContent1 = findViewById(R.id.tv_content1);
        tvContent2 = findViewById(R.id.tv_content2);
        tvContent3 = findViewById(R.id.tv_content3);
        tvLevelFlow = findViewById(R.id.tv_level_flow);
        sbLevelFlow = findViewById(R.id.sb_level_flow);
        tvContent = findViewById(R.id.tv_content);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initData() {
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        loadingDialog.setCancelable(false);
        levelList = new ArrayList<>();
        sbLevelFlow.setClickable(false);
        sbLevelFlow.setEnabled(false);
        // Records that this screen has been opened at least once; only the first visit writes the
        // flag.
        if (!PreferencesUtils.getInstance(this).getBoolean("SP_KEY_LEVEL_INTO")) {
            PreferencesUtils.getInstance(this).putBoolean("SP_KEY_LEVEL_INTO", true);
        }
    }

    /**
     * Does nothing until levelList has entries. vpnFlow and each level's total are compared only
     * after both are multiplied by 1024. Level 1 shows absolute usage against its total. Middle
     * levels show usage measured from the previous level's total. Level 7 shows its own span as
     * completely full.
     */
    private void updateUserLevel(Long vpnFlow) {
        if (levelList.size() > 0 && userLevel >= 1) {
            tvUserLevel.setText("Lv " + userLevel);
            if (VipIconEnum.isContain(userLevel)) {
                ivUserVip.setImageDrawable(getResources().getDrawable(VipIconEnum.get(userLevel).getIconRes()));
            } else {
                ivUserVip.setImageDrawable(getResources().getDrawable(R.mipmap.icon_vip7));
            }
            // Example: userLevel 3 with list totals 100, 300 and 600 gives levelTotalFlow 614400,
            // and lastLevel from index 1 is 307200. The bar max becomes 307200 and the progress
            // becomes vpnFlow - 307200.
            Long levelTotalFlow = levelList.get(userLevel - 1).getTotal() * 1024L;
            if (userLevel == 1) {
                tvLevelFlow.setText(Utils.flowFormat(vpnFlow) + "/" + Utils.flowFormat(levelTotalFlow));
                // Math.toIntExact throws ArithmeticException when the value does not fit in an
                // int, because SeekBar only accepts int ranges.
                sbLevelFlow.setMax(Math.toIntExact(levelTotalFlow));
                sbLevelFlow.setProgress(Math.toIntExact(vpnFlow));
            } else if (userLevel == 7) {
                // top level: bar is shown full
                Long lastLevel = levelList.get(userLevel - 2).getTotal() * 1024L;
                tvLevelFlow.setText(Utils.flowFormat(levelTotalFlow - lastLevel) + "/"
                        + Utils.flowFormat(levelTotalFlow - lastLevel));
                sbLevelFlow.setMax(Math.toIntExact((levelTotalFlow - lastLevel)));
                sbLevelFlow.setProgress(Math.toIntExact(levelTotalFlow - lastLevel));
            } else {
                // userLevel - 2 is the previous level's entry, so this branch requires userLevel
                // to be at least 2.
                Long lastLevel = levelList.get(userLevel - 2).getTotal() * 1024L;
                tvLevelFlow.setText(Utils.flowFormat(vpnFlow - lastLevel) + "/" + Utils.flowFormat(levelTotalFlow - lastLevel));
                sbLevelFlow.setMax(Math.toIntExact((levelTotalFlow - lastLevel)));
                sbLevelFlow.setProgress(Math.toIntExact((vpnFlow - lastLevel)));
            }
            // Picks a carousel centre that keeps all three indices in range. With 7 entries, level
            // 1 gives position 1 (indices 0 to 2), level 4 gives position 3 (indices 2 to 4), and
            // level 7 gives position 5 (indices 4 to 6).
            if (userLevel == 1) {
                position = userLevel;
            } else if (levelList.size() - userLevel > 0) {
                position = userLevel - 1;
            } else {
                position = levelList.size() - 2;
            }
            ivLeft.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
            setVipListView();
        }
    }

    /**
     * Renders the three cards around position. Each card shows a coloured icon when userLevel has
     * reached that card's level and a grey icon otherwise, then its name and a description chosen
     * by device language.
     */
    private void setVipListView() {
        // Only one arrow is hidden per call, because of the else-if. onClick makes the opposite
        // arrow visible again, and updateUserLevel makes both visible first.
        if (position <= 1) {
            ivLeft.setVisibility(View.INVISIBLE);
        } else if (position >= levelList.size() - 2) {
            ivRight.setVisibility(View.INVISIBLE);
        }
        // Indexes position - 1 and position + 1 directly, so position has to be in range before
        // this call. onClick relies on the arrows hidden at the ends to keep it there.
        Level level1 = levelList.get(position - 1);
        Level level2 = levelList.get(position);
        Level level3 = levelList.get(position + 1);

        if (userLevel >= level1.getLevel()) {
            ivImage1.setImageDrawable(getResources().getDrawable(VipIconEnum.get(level1.getLevel()).getIconRes()));
        } else {
            ivImage1.setImageDrawable(getResources().getDrawable(VipIconGreyEnum.get(level1.getLevel()).getIconRes()));
        }
        tvName1.setText("Lv " + level1.getLevel());

        String locale = Locale.getDefault().getLanguage();
        // The description is parsed as a JSON object keyed by language code. If it parses to null,
        // the card keeps its previous text.
        Map map = JSON.parseObject(level1.getDescription(), Map.class);
        if (map != null) {
            // When the entry for the device language is missing or blank, the "in" entry is used
            // instead, which itself may be null.
            if (!StringUtil.isBlank((String) map.get(locale))) {
                tvContent1.setText((String) map.get(locale));
            } else {
                tvContent1.setText((String) map.get("in"));
            }
        }

        if (userLevel >= level2.getLevel()) {
            ivImage2.setImageDrawable(getResources().getDrawable(VipIconEnum.get(level2.getLevel()).getIconRes()));
        } else {
            ivImage2.setImageDrawable(getResources().getDrawable(VipIconGreyEnum.get(level2.getLevel()).getIconRes()));
        }
        tvName2.setText("Lv " + level2.getLevel());
        map = JSON.parseObject(level2.getDescription(), Map.class);
        if (map != null) {
            if (!StringUtil.isBlank((String) map.get(locale))) {
                tvContent2.setText((String) map.get(locale));
            } else {
                tvContent2.setText((String) map.get("in"));
            }
        }
        if (userLevel >= level3.getLevel()) {
            ivImage3.setImageDrawable(getResources().getDrawable(VipIconEnum.get(level3.getLevel()).getIconRes()));
        } else {
            ivImage3.setImageDrawable(getResources().getDrawable(VipIconGreyEnum.get(level3.getLevel()).getIconRes()));
        }
        tvName3.setText("Lv " + level3.getLevel());
        // Re-reads the same default language as before, so the result is unchanged between cards.
        locale = Locale.getDefault().getLanguage();
        map = JSON.parseObject(level3.getDescription(), Map.class);
        if (map != null) {
            if (!StringUtil.isBlank((String) map.get(locale))) {
                tvContent3.setText((String) map.get(locale));
            } else {
                tvContent3.setText((String) map.get("in"));
            }
        }
    }

    /**
     * Arrow clicks move the carousel window by one card. Moving in one direction re-shows the
     * opposite arrow, and setVipListView hides the arrow at the end that was just reached.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Rapid repeated taps are ignored before position changes, so a double tap cannot
                // move two steps.
                if (Utils.isFastDoubleClick()) return;
                if (levelList.size() > 0) {
                    position--;
                    ivRight.setVisibility(View.VISIBLE);
                    setVipListView();
                }
                break;
            case R.id.iv_right:
                if (Utils.isFastDoubleClick()) return;
                if (levelList.size() > 0) {
                    position++;
                    ivLeft.setVisibility(View.VISIBLE);
                    setVipListView();
                }
                break;
            case R.id.iv_back:
                setResult(Constant.MAIN_RESULT_CODE);
                finish();
                break;
        }
    }

    /**
     * Sends a GET with the stored user token as "unionkey". Callbacks show the loading dialog on
     * start, show a toast on either error path, and dismiss the dialog on finish.
     */
    private void getLevelData() {
        Map<String, String> params = new HashMap<>();
        params.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/usr/level", params, null,
                new HttpCallBackHandler() {

                    @Override
                    public void onHttpError(int error, String message) {
                        super.onHttpError(error, message);
                        ToastUtil.show(LevelActivity.this, getResources().getString(R.string.common_002));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(int error, String message) {
                        super.onError(error, message);
                        ToastUtil.show(LevelActivity.this, getResources().getString(R.string.common_002));
                    }

                    @Override
                    public void onResponse(String s) {
                        super.onResponse(s);
                        // Appends the server's levels to levelList; the carousel and progress code
                        // treat list order as level order. userLevel is changed and persisted only
                        // when the response includes a level.
                        UserLevelResponse data = JSONObject.parseObject(s, UserLevelResponse.class);
                        levelList.addAll(data.getLevelList());
                        if (data.getLevel() != null) {
                            userLevel = data.getLevel();
                            PreferencesUtils.getInstance(LevelActivity.this).putInt("SP_KEY_USER_LEVEL",
                                    userLevel);
                        }
                        // listen for level updates
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("levelUpdate");
                        LocalBroadcastManager.getInstance(LevelActivity.this).registerReceiver(broadcastReceiver,
                                intentFilter);
                        // Usage from the response is multiplied by 1024 and truncated to a long,
                        // matching the scaling of the level totals. For example, 2.5 becomes 2560.
                        updateUserLevel((long) (data.getTotalUseResource() * 1024.0));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Releases the displayed ad and unregisters the level receiver before handing off to the base
     * class.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The back key returns the same result code as the back icon, so the caller sees the same
     * result either way. The event is still passed to the base implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constant.MAIN_RESULT_CODE);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On a "levelUpdate" broadcast, parses the "jsonData" extra, replaces userLevel and redraws
     * the level header, progress bar and carousel.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "levelUpdate":
                    VpnHeartResponse vpnFlowResponse = JSONObject.parseObject(intent.getStringExtra("jsonData"),
                            VpnHeartResponse.class);
                    // The level is assigned without a null check, unlike the HTTP response path,
                    // and updateUserLevel then resets position from this new level.
                    userLevel = vpnFlowResponse.getLevel();
                    updateUserLevel((long) (vpnFlowResponse.getTotalUseResource() * 1024.0));
                    break;
            }
        }
    };
}

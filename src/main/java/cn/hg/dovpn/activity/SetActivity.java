/*
 * Settings screen that shows a shortened device ID and the app version, sends each settings row
 * tap to another screen, a store page, an email or a web page, and fills a native ad slot.
 * onCreate wires the click listeners, starts an ad load and sends a version request. The response
 * to that request fills the version field, which then both toggles the update dot and decides what
 * the version row does. onStart refreshes the invite dot from preferences each time the screen
 * becomes visible, and onDestroy releases whichever ad is held.
 */
package cn.hg.dovpn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.util.APKVersionInfoUtils;
import cn.hg.dovpn.util.AppUtils;
import cn.hg.dovpn.util.NetWorkUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.Version;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvId;
    private TextView tvVersion;
    private ImageView ivPoint;
    private ImageView ivPointInvite;
    /**
     * Server version info from getVersion; it stays null until a response arrives, and while it is
     * null the version row does nothing.
     */
    private Version version;

    /**
     * Time in milliseconds of the last logo tap, used with clickNum to detect a chain of fast
     * taps.
     */
    private long clickTime;
    private int clickNum = 0;
    /**
     * Field initializer, so the manager is built with this activity before onCreate runs.
     */
    private AdMobNativeManager adMobNativeManager =new AdMobNativeManager(this);
    private FrameLayout frameLayout;
    /**
     * Native ad currently shown, kept so it can be destroyed when replaced or when the activity is
     * destroyed.
     */
    private NativeAd nativeAd;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        tvId = findViewById(R.id.tv_id);
        ivPoint = findViewById(R.id.iv_point);
        ivPointInvite = findViewById(R.id.iv_point_invite);
        tvVersion = findViewById(R.id.tv_version);
        findViewById(R.id.rl_bill).setOnClickListener(this);
        findViewById(R.id.rl_app).setOnClickListener(this);
        findViewById(R.id.rl_invite).setOnClickListener(this);
        findViewById(R.id.rl_evaluation).setOnClickListener(this);
        findViewById(R.id.rl_system).setOnClickListener(this);
        findViewById(R.id.rl_description).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_logo).setOnClickListener(this);

        // Shows only the last eight characters of the device ID, e.g. an ID ending in "a1b2c3d4"
        // displays as "ID:a1b2c3d4".
        tvId.setText( "ID:" + DeviceUtils.getDeviceId(this).substring(DeviceUtils.getDeviceId(this).length() - 8));
        tvVersion.setText(APKVersionInfoUtils.getVersionName(this));

        // Requests one ad for the settings slot; the callback can run after the screen has gone
        // away, hence the lifecycle check inside it.
        adMobNativeManager.loadAd(1, AdTypeEnum.SETTING_AD, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object o) {
                super.onAdLoaded(o);
                // isDestroyed exists only from API 17, so older devices skip that test and rely on
                // isFinishing and isChangingConfigurations; an ad arriving for a finishing or
                // rotating activity is destroyed in the else branch instead of being attached.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isDestroyed() : true) &&!isFinishing() &&!isChangingConfigurations() ) {
                    // Destroys the previous ad before the reference is overwritten, otherwise it
                    // could no longer be released.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = (NativeAd)o;
                    frameLayout = findViewById(R.id.fl_ad);
                    NativeAdView adView = (NativeAdView)getLayoutInflater()
                            .inflate(R.layout.layout_common_ad, frameLayout, false);
                    // Clears any earlier ad view so the slot holds a single ad.
                    frameLayout.removeAllViews();
                    frameLayout.addView(PopulateNativeAdView.setNativeAdView(nativeAd,adView));
                } else {
                    ((NativeAd)o).destroy();
                }
            }

        });

        getVersion();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked in onStart rather than onCreate so the dot reflects the stored flag each time
        // the screen returns to the foreground; it shows until the flag becomes true.
        if (!PreferencesUtils.getInstance(this).getBoolean("SP_KEY_INVITE_INTO")) {
            ivPointInvite.setVisibility(View.VISIBLE);
        } else {
            ivPointInvite.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the ad held by this screen; ads that arrive after destruction are released in
        // the load callback instead.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final Intent it;
        String language = Locale.getDefault().getLanguage();
        switch (view.getId()) {
            case R.id.iv_back:
                // Back arrow returns MAIN_RESULT_CODE to the caller, the same result the hardware
                // back key sets in onKeyDown.
                setResult(Constant.MAIN_RESULT_CODE.intValue());
                finish();
                break;
            case R.id.iv_logo:
                // A tap within 500 ms of the previous one extends the chain, and a slower tap
                // restarts it at 1. Example: five taps 300 ms apart give clickNum 1, 2, 3, 4, 5,
                // and the fifth appends the version code, e.g. "2.2.0(45)". A sixth fast tap makes
                // clickNum 6, so the text is not rewritten.
                if ((System.currentTimeMillis() - clickTime) < 500) {
                    clickNum = clickNum + 1;
                    clickTime = System.currentTimeMillis();
                    if (clickNum == 5) {
                        tvVersion.setText(APKVersionInfoUtils.getVersionName(this) + "(" + APKVersionInfoUtils.getVersionCode(this)+")");
                    }
                } else {
                    clickNum = 1;
                    clickTime = System.currentTimeMillis();
                }

                break;
            case R.id.rl_bill:
                it = new Intent(this, BillActivity.class);
                startActivity(it);
                break;
            case R.id.rl_app:
                // The app list is refused with a toast whenever NetWorkUtils.isConnectSelfVpn
                // reports true.
                if(NetWorkUtils.isConnectSelfVpn()){
                    ToastUtil.show(this, getResources().getString(R.string.filter_001));
                    return;
                }
                it = new Intent(this, AppListActivity.class);
                startActivity(it);
                break;
            case R.id.rl_invite:
                it = new Intent(this, InviteActivity.class);
                startActivity(it);
                break;
            case R.id.rl_evaluation:
                // Restricting the intent to the Play Store package makes startActivity throw when
                // that app is absent, and the catch turns this into a toast.
                try {
                    it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    // 直接打开谷歌市场
                    it.setPackage("com.android.vending");
                    startActivity(it);
                } catch (Exception e) {
                    ToastUtil.show(this, getResources().getString(R.string.common_007));
                }
                break;
            case R.id.rl_system:
                it = new Intent(this, SystemActivity.class);
                startActivity(it);
                break;
            case R.id.rl_description:
                it = new Intent(this, WebActivity.class);
                // Appends the device's language code from Locale, e.g. "lang=en", to the FAQ page
                // address.
                it.putExtra("url","https://www.vpnapp.example/FAQ?v=2.2.0&lang="+language);
                startActivity(it);
                break;
            case R.id.rl_feedback:
                AppUtils.sendGmail(this);
                break;
            case R.id.rl_privacy:
                it = new Intent(this, WebPrivacyActivity.class);
                it.putExtra("url","https://www.vpnapp.example/agreement/VPN?v=2.2.0&lang="+language);
                startActivity(it);
                break;
            case R.id.rl_version:
                // Tapping before the version response arrives, or after it failed, does nothing.
                // Equal version names show the set_008 toast. Any difference, even an older server
                // version, opens UpdateActivity with the server's version, force flag and memo.
                if (version != null) {
                    if (version.getVersion().equals(APKVersionInfoUtils.getVersionName(this))) {
                        ToastUtil.show(this, getResources().getString(R.string.set_008));
                    } else {
                        it = new Intent(this, UpdateActivity.class);
                        it.putExtra("version", version.getVersion());
                        it.putExtra("isForced", version.isActualForseUpdate());
                        it.putExtra("content", version.getMemo());
                        startActivity(it);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取版本信息
     */
    public void getVersion() {
        // Sends the installed version name as the "ver" parameter in a GET to the /sys/version
        // path on the configured host.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ver", APKVersionInfoUtils.getVersionName(this));
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/sys/version", null, paramMap, new HttpCallBackHandler() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A server-reported error shows its message as-is, while a transport failure in
                // onHttpError shows the generic common_002 text; in both cases version keeps its
                // previous value.
                ToastUtil.show(SetActivity.this, msg);
            }

            @Override
            public void onHttpError(int errorNo, String strMsg) {
                super.onHttpError(errorNo, strMsg);
                ToastUtil.show(SetActivity.this, SetActivity.this.getResources().getString(R.string.common_002));
            }

            @Override
            public void onResponse(String strResult) {
                super.onResponse(strResult);
                // Parses the whole response body into a Version. The update dot shows whenever the
                // server's version name differs from the installed one, compared as exact strings.
                version = JSONObject.parseObject(strResult, Version.class);
                if (!version.getVersion().equals(APKVersionInfoUtils.getVersionName(SetActivity.this))) {
                    ivPoint.setVisibility(View.VISIBLE);
                } else {
                    ivPoint.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same result code as the back arrow before finishing, and the event
        // is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constant.MAIN_RESULT_CODE.intValue());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a native ad in a dialog whose confirm button stays disabled through a ten-second
 * countdown. onCreate calls initView, initData, initEvent and createTextTimer in that order,
 * because each later step uses the btnConfirm that initView finds. initData does two separate
 * things: it reports the ad request under a fresh id, and it loads a native ad through
 * AdMobNativeManager into the fl_native container. The confirm click only forwards to the listener
 * passed to setConfirmOnclickListener and does not close the dialog itself. dismiss tears down the
 * countdown and the loaded ad.
 */
package cn.hg.dovpn.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

public class RewardNativeDialog extends Dialog {
    /**
     * Countdown length in seconds. createTextTimer multiplies it by 1000, so 10 becomes a 10,000
     * ms timer.
     */
    private int totalTime = 10;
    private Activity mContext;

    private CountDownTimer countDownTimer;
    private NativeAd nativeAd;
    private FrameLayout flNative;

    private Button btnConfirm;
    private AdMobNativeManager adMobNativeManager;
    /**
     * Rebuilt on every onCreate. The same value goes into the request report and, once that report
     * succeeds, is stored in preferences.
     */
    String adUuid;

    public RewardNativeDialog(Activity context, int themeResId) {
        super(context, themeResId);
        // Built in the constructor so the manager already exists when initData calls loadAd during
        // onCreate.
        adMobNativeManager = new AdMobNativeManager(context);
        mContext = context;
    }

    /**
     * The click handler reads this field when the button is clicked, so the listener can be set
     * before or after show. A null listener makes the click do nothing.
     */
    public void setConfirmOnclickListener(onConfirmOnclickListener onConfirmOnclickListener) {
        this.onConfirmOnclickListener = onConfirmOnclickListener;
    }

    private onConfirmOnclickListener onConfirmOnclickListener;

    public interface onConfirmOnclickListener {
        void onConfirmOnclick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_native_reward);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
        createTextTimer();
    }

    private void initView() {
        btnConfirm = findViewById(R.id.btn_confirm);

    }

    private void initData() {
        // The id is "nativeDialog" followed by DeviceUtils.getRandomCode(12). If the report fails,
        // either onError or onHttpError shows a toast and closes the dialog, whether or not the ad
        // has loaded.
        adUuid = "nativeDialog" + DeviceUtils.getRandomCode(12);

        //上报广告请求
        DotSender.dotAd(mContext, AdTypeEnum.REWARDED_DIALOG_AD, AdBehaviorEnum.REQ_SUCCESS, adUuid, new HttpCallBackHandler(){
            @Override
            public void onResponse(String body) {
                super.onResponse(body);
                //保存当前广告id
                PreferencesUtils.getInstance(mContext).putString("SP_KEY_VIDEO_VIEW_UNIT_ID", adUuid);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.common_002));
                dismiss();
            }

            @Override
            public void onHttpError(int code, String message) {
                super.onHttpError(code, message);
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.common_002));
                dismiss();
            }
        });

        // Only the timer's onFinish enables the button again. Ad loading never changes it, so the
        // wait lasts the full countdown even when no ad arrives.
        btnConfirm.setEnabled(false);
        adMobNativeManager.loadAd(1, AdTypeEnum.REWARDED_DIALOG_AD,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",  new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object o) {
                super.onAdLoaded(o);
                // If onAdLoaded fires again, the earlier ad is destroyed before it is replaced.
                // The field therefore holds one live ad, and dismiss frees it.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                // The callback hands over an Object, and the cast assumes the manager delivers a
                // NativeAd.
                nativeAd = (NativeAd) o;

                // Placeholder FrameLayout in the dialog layout where the ad is placed.
                flNative = findViewById(R.id.fl_native);

                // Inflate a layout and add it to the parent ViewGroup.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_big_ad, flNative,false);

                // Fill the ad view and register the native ad with it.
                populateNativeAdView(nativeAd, adView);

                // Place the AdView into the parent.
                flNative.removeAllViews();
                flNative.addView(adView);

            }
        });
    }

    private void initEvent() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmOnclickListener != null) {
                    onConfirmOnclickListener.onConfirmOnclick();
                }
            }
        });
    }

    private void createTextTimer() {
        // The timer ticks every 1000 ms. The label shows millisUntilFinished / 1000 with integer
        // division, so 9,400 ms remaining displays as 9.
        countDownTimer = new CountDownTimer(totalTime * 1000, 1000) {//创建CountDownTimer对象
            public void onTick(long millisUntilFinished) {
                btnConfirm.setText(mContext.getString(R.string.local_video_003) + " (" + (millisUntilFinished / 1000) + ")");
            }

            // The timer's only exit short of a dismiss: it enables the button, drops the count
            // from the label and switches to the active background.
            public void onFinish() {
                btnConfirm.setEnabled(true);
                btnConfirm.setText(mContext.getString(R.string.local_video_003));
                btnConfirm.setBackground(mContext.getDrawable(R.drawable.background_btn));
            }
        }.start();
    }


    // The countdown and the ad end with the dialog.
    @Override
    public void dismiss() {
        // countDownTimer is assigned only by createTextTimer in onCreate, so this line needs
        // onCreate to have run first.
        countDownTimer.cancel();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.dismiss();
    }

    /**
     * Each optional asset is hidden when the ad has none. Body, call-to-action and stars use
     * INVISIBLE so they keep their space, while the icon uses GONE and collapses. setNativeAd
     * comes last, after every asset view is registered and filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        // FIT_XY stretches the media to fill its view without keeping the aspect ratio.
        adView.getMediaView().setImageScaleType(ImageView.ScaleType.FIT_XY);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setBodyView(adView.findViewById(R.id.ad_body));
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                     .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }


}

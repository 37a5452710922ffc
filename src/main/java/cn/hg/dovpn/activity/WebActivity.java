/*
 * Shows the page named by the "url" intent extra in a JavaScript-enabled WebView, with a native ad
 * in the fl_ad container. A non-cancelable loading dialog covers the screen from onCreate until
 * the WebView client reports that the page is visible, has finished or has failed. The native ad
 * arrives from AdMobNativeManager through a callback, and the activity owns each ad it receives.
 * It keeps at most one ad in nativeAd and destroys an ad when it is replaced, when it is rejected,
 * and in onDestroy. The back key walks the WebView history before leaving.
 */
package cn.hg.dovpn.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.view.LoadingDialog;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.enums.AdTypeEnum;

public class WebActivity extends BaseActivity {

    private String intentUrl;

    private WebView webView;

    private LoadingDialog loadingDialog;

    /**
     * The manager is built during field initialization, before onCreate runs, and its constructor
     * only stores this activity.
     */
    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(this);
    private FrameLayout flAd;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webview);

        intentUrl = getIntent().getStringExtra("url");

        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        // Because the dialog is not cancelable, the back key cannot close it; only the page
        // callbacks below dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(intentUrl);

        // 设置WebView客户端，页面可见或加载出错时关闭加载框
        webView.setWebViewClient(new WebViewClient() {

            // Loading the URL into the same view and returning true keeps link navigation inside
            // this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在WebView中加载新的URL
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                loadingDialog.dismiss();
            }

            // onPageCommitVisible exists only from API 23; older versions report only this one.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                loadingDialog.dismiss();
            }
        });

        adMobNativeManager.loadAd(1, AdTypeEnum.WEB_AD, "ca-app-pub-0000000000000000/0000000000",
                new AdLoadCallback() {
                    @Override
                    public void onAdLoaded(Object item) {
                        super.onAdLoaded(item);
                        // Below API 17 isDestroyed is unavailable, so this check counts as passed
                        // there; on newer versions a destroyed activity rejects the ad.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isDestroyed() : true) {
                            // The ad is attached only to an activity that is neither finishing nor
                            // being recreated for a configuration change. In each rejected branch
                            // the ad is destroyed here, because the manager keeps no reference to
                            // it.
                            if (!isFinishing() && !isChangingConfigurations()) {
                                // Any earlier ad is destroyed before the field is overwritten, so
                                // only one NativeAd is held at a time.
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }

                                nativeAd = (NativeAd) item;
                                flAd = findViewById(R.id.fl_ad);
                                NativeAdView adView = (NativeAdView) getLayoutInflater()
                                        .inflate(R.layout.layout_common_ad, flAd, false);
                                flAd.removeAllViews();
                                flAd.addView(PopulateNativeAdView.setNativeAdView(nativeAd, adView));
                            } else {
                                ((NativeAd) item).destroy();
                            }
                        } else {
                            ((NativeAd) item).destroy();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Releases the ad held at teardown; ads rejected in the load callback were already
        // destroyed there.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages visited inside the WebView; only when there is no history
        // left does the default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

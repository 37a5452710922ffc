/*
 * Shows the page from the "url" intent extra in a JavaScript-enabled WebView, without ads. A
 * non-cancelable loading dialog stays up until the page becomes visible, finishes or fails. Link
 * navigation stays inside the WebView, and the back key walks its history before the default
 * handling runs.
 */
package cn.hg.dovpn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.hg.dovpn.R;
import cn.hg.dovpn.view.LoadingDialog;

public class WebPrivacyActivity extends BaseActivity {

    private String intentUrl;

    private WebView webView;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_privacy);
        webView = findViewById(R.id.webview);

        intentUrl = getIntent().getStringExtra("url");

        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        // Because the dialog is not cancelable, only the WebView callbacks below can close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(intentUrl);

        // 设置WebView客户端，页面可见或加载出错时关闭加载框
        webView.setWebViewClient(new WebViewClient() {

            // Loading the URL into the same view and returning true keeps link navigation in this
            // WebView instead of another app.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the in-page history first; once none is left, the default key
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

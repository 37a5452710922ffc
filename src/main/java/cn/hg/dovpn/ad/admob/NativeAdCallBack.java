/*
 * Callback contract for delivering a loaded native ad and reporting clicks.
 */
package cn.hg.dovpn.ad.admob;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdCallBack {
    void onAdLoaded(NativeAd ad);//广告加载成功返回
    void onAdClicked(String msg);
}

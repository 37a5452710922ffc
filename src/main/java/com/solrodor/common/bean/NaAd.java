/*
 * Wraps one Google Mobile Ads NativeAd so it can sit in the node list; getType always answers
 * TYPE_AD.
 */
package com.solrodor.common.bean;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * 节点列表中的原生广告
 *
 */
public class NaAd implements NodeAd {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public int getType() {
        return TYPE_AD;
    }
}

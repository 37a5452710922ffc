package com.solrodor.common.bean;

/**
 * 适配本地视频专栏广告、banner广告结构
 *
 */
public interface NodeAd {
    int TYPE_GROUP = 1;
    int TYPE_AD = 2;
    /**
     * TYPE_GROUP and TYPE_AD are offered for implementers; the interface itself does not restrict what
     * getType returns.
     */
    int getType();
}

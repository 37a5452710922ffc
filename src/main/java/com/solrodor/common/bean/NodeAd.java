package com.solrodor.common.bean;

/**
 * 适配本地视频专栏广告、banner广告结构
 *
 */
public interface NodeAd {
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    /**
     * TYPE_1 and TYPE_2 are offered for implementers; the interface itself does not restrict what
     * getType returns.
     */
    int getType();
}

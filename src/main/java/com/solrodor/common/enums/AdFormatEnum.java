/*
 * Gives each ad format an integer code from 1 to 5; only getType is exposed.
 */
package com.solrodor.common.enums;

public enum AdFormatEnum {
    OPEN(1, "开屏广告"),
    BANNER(2, "横幅广告"),
    INTERSTITIAL(3, "插屏广告"),
    REWARDED(4, "激励广告"),
    NATIVE(5, "原生广告");

    private Integer type;
    private String description;

    AdFormatEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

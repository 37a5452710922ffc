/*
 * Ad placement types, each with a numeric type code and a label; only the code is exposed, and
 * getType returns it boxed as an Integer.
 */
package com.solrodor.common.enums;

public enum AdTypeEnum {
    // 开屏广告
    OPEN(1, "开屏广告"),
    BANNER(2, "横幅广告"),
    INTERSTITIAL(3, "插屏广告"),
    REWARDED(4, "激励广告"),
    NODE_AD_AREA(5, "节点列表界面广告位"),
    /**
     * Type codes do not follow declaration order (this one is 9, placed between 5 and 6), so
     * ordinal() cannot stand in for getType.
     */
    NODE_AD_ORIENTATION(9, "节点列表界面广告位"),
    SETTING_AD(6, "设置界面广告位"),
    BILL_AD(7, "流量账单界面广告位"),
    IN_REWARDED(8, "内部激励广告"),
    LEVEL_AD(10, "等级界面广告位"),
    SIGN_AD(11, "签到界面广告位"),
    PRIZE_AD(12, "抽奖界面广告位"),
    REWARDED_DIALOG_AD(13, "激励弹窗广告位"),
    INVITE_AD(14, "邀请界面广告位"),
    WEB_AD(15, "邀请界面广告位");
    private Integer type;
    private String description;

    AdTypeEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }
    public Integer getType() {
        return type;
    }
}

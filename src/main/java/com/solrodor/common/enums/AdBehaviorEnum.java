/*
 * Ad event codes, each pairing a numeric state with a label; only the state can be read, through
 * getState, which unboxes it to int.
 */
package com.solrodor.common.enums;

public enum AdBehaviorEnum {
    // 展现
    SHOW_SUCCESS(2, "展现"),
    // 请求成功
    REQ_SUCCESS(5, "请求成功"),
    // 内部激励 结果有效(收益)回调
    IN_EFFECTIVE(8, "内部激励 有效(收益)回调"),
    // 广告点击
    CLICK(9, "点击广告");

    private Integer state;
    private String description;

    AdBehaviorEnum(Integer state, String description) {
        this.state = state;
        this.description = description;
    }

    public int getState() {
        return state;
    }
}

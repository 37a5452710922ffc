/*
 * Gives each access behavior an integer type code from 1 to 3; getType exposes only the code, and
 * the description stays private.
 */
package com.solrodor.common.enums;

public enum AccessBehaviorEnum {
    // 页面访问与点击
    VIEW(1, "页面访问与点击"),
    // 启动屏打点
    START_DOT(2, "启动屏打点"),
    // 广告请求受限
    AD_LIMIT(3, "广告请求受限");

    private Integer type;
    private String description;

    AccessBehaviorEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

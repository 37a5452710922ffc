/*
 * Keys for VpnDotParams.addParams; the only constant, MESSAGE, gives the JSON key "message".
 */
package com.solrodor.common.vpn;

public enum VpnDotParamsKeyEnum {
    // 错误信息
    MESSAGE("message", "错误信息");

    private String key;
    private String description;

    VpnDotParamsKeyEnum(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }
}

/*
 * Type codes that VpnDotParams.addType writes under the key "type": 1 for a connection timeout, 2
 * for a server error.
 */
package com.solrodor.common.vpn;

public enum VpnDotParamsTypeEnum {
    // 连接超时
    TIMEOUT(1, "连接超时"),
    // 服务端错误
    SERVER_ERROR(2, "服务端错误");

    private Integer type;
    private String description;

    VpnDotParamsTypeEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

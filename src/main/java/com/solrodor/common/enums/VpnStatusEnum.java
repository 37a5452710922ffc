/*
 * Connection status values with a reverse lookup from numeric code to constant, built once at
 * class load into a read-only map that get queries.
 */
package com.solrodor.common.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum VpnStatusEnum {
    WAIT(1, "未连接"),
    PREPARE(2, "连接准备"),
    CONNECTING(3, "连接中"),
    CONNECTED(4, "已连接"),
    DISCONNECTING(5, "断开中"),
    UPDATE_POINT(6, "切换节点"),
    TIMEOUT(7, "超时"),
    EMPTY(8, "无流量");

    private static Map<Integer, VpnStatusEnum> VALUE_MAP = new HashMap<>();

    static {
        for (VpnStatusEnum vse : VpnStatusEnum.values()) {
            // Codes 1 to 8 are distinct, so no entry overwrites another; if two constants shared a
            // code, the later one would win.
            VALUE_MAP.put(vse.getCode(), vse);
        }

        VALUE_MAP = Collections.unmodifiableMap(VALUE_MAP);
    }

    private Integer code;
    private String name;

    VpnStatusEnum(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The map keeps the codes held at class load, so after changing a code, get with the new code
     * does not find this constant.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null for an unknown code such as get(9), and for a null code.
     */
    public static VpnStatusEnum get(Integer code) {
        return VALUE_MAP.get(code);
    }
}

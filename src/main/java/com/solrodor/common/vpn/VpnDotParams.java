package com.solrodor.common.vpn;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds the "params" array of a VPN report. Each call adds one {"key": ..., "value": ...}
 * object in call order; addType adds the key "type" with the type code. A null value is kept
 * in the object and left out when the array is serialised.
 */
public class VpnDotParams {
    private JSONArray jsonArray = new JSONArray();

    public VpnDotParams addType(VpnDotParamsTypeEnum typeEnum) {
        return add("type", typeEnum.getType());
    }

    public VpnDotParams addParams(VpnDotParamsKeyEnum keyEnum, String value) {
        return add(keyEnum.getKey(), value);
    }

    private VpnDotParams add(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", key);
        jsonObject.put("value", value);
        jsonArray.add(jsonObject);
        return this;
    }

    public JSONArray build() {
        return jsonArray;
    }
}

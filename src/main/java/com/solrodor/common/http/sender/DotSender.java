/*
 * Sends report events to the backend as JSON POST bodies. Each static method builds a HashMap of
 * fields, serializes it with fastjson and passes it to HttpSender.sendPost with a unionkey header
 * holding the token stored in preferences. Every method except dotLog tags its report with a
 * dotUuid built from a type prefix, DeviceUtils.getRandomCode(6) and the current millisecond time,
 * so two reports in the same millisecond are told apart only by the random part. The connect, use
 * and disconnect vpn reports all post to /dot/vp and differ only in the keys they add. The class
 * holds no state, and outcomes reach the caller only through the passed HttpCallBack, if at all.
 */
package com.solrodor.common.http.sender;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solrodor.common.bean.DotLog;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdFormatEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBack;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotSender {

    /**
     * 记录广告行为
     * */
    public static void dotAd(Context context,
                             AdTypeEnum adTypeEnum,
                             AdBehaviorEnum behaviorEnum,
                             String adUnionKey,
                             HttpCallBack callBack){
        // 生成此次上报的唯一识别符
        String dotUuid = "ad" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        // adTypeEnum and behaviorEnum are dereferenced without checks, so both must be non-null or
        // the call throws before anything is sent.
        map.put("adType",adTypeEnum.getType());
        map.put("behaviorType", behaviorEnum.getState());
        // The lowercase key adunionkey is part of the wire format; renaming it changes the JSON
        // body the endpoint receives.
        map.put("adunionkey",adUnionKey);
        map.put("dotUuid",dotUuid);
        // 当前默认是1
        map.put("adSchemeId",1);
        Map<String, String> header = new HashMap<>();
        // The token is read from preferences on each call, so a report carries whatever token is
        // stored at that moment.
        header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
        // The URL is the host from HttpConstant.getHttpHostUrl() plus the path; for host H the
        // request goes to H + "/dot/ad".
        HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/ad", JSON.toJSONString(map), header, callBack);
    }

    /**
     * 获取vpn
     * */
    public static void dotVpn(Context context,
                             String vpnUnionKey,
                             Long usableFlows,
                             Integer behaviorType,
                             Long vpnId,
                              JSONArray jsonArray,
                             HttpCallBack callBack){
        // 生成此次上报的唯一识别符
        String dotUuid = "vpn" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        // Unlike dotAd, the vpn reports add a separate timestamp field, read by its own
        // currentTimeMillis call, so it can differ by a tick from the time inside dotUuid.
        map.put("vpnId",vpnId);
        // The key vpunionkey is shared by all three /dot/vp reports and is part of their body
        // format.
        map.put("vpunionkey", vpnUnionKey);
        map.put("behaviorType", behaviorType);
        // 获取vpn可用流量
        map.put("flows",usableFlows);
        map.put("dotUuid",dotUuid);
        map.put("timestamp",System.currentTimeMillis());
        // The array is serialized to a string first, so params arrives as a JSON string inside the
        // body, e.g. [1,2] becomes "[1,2]", rather than as a nested array; a null array leaves the
        // key out entirely.
        if(jsonArray!=null){
            map.put("params",JSON.toJSONString(jsonArray));
        }
        Map<String, String> header = new HashMap<>();
        header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
        // This is the /dot/vp body that carries flows without totalFlows or times.
        HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/vp", JSON.toJSONString(map), header, callBack);
    }

    /**
     * 断开vpn
     * */
    public static void dotDisconnectVpn(Context context,
                              String vpnUnionKey,
                              Long usableFlows,
                              Long totalUsableFlows,
                              Integer behaviorType,
                              Long vpnId,
                              JSONArray jsonArray,
                              HttpCallBack callBack){
        // 生成此次上报的唯一识别符
        String dotUuid = "vpn" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("vpnId",vpnId);
        paramMap.put("vpunionkey",vpnUnionKey);
        paramMap.put("behaviorType",behaviorType);
        paramMap.put("flows",usableFlows);
        // totalFlows is what sets the disconnect body apart from dotVpn's; otherwise the key set
        // is the same.
        paramMap.put("totalFlows",totalUsableFlows);
        paramMap.put("timestamp",System.currentTimeMillis());
        paramMap.put("dotUuid",dotUuid);
        // params gets the same string-in-string treatment as in dotVpn and is omitted when the
        // array is null.
        if(jsonArray!=null){
            paramMap.put("params",JSON.toJSONString(jsonArray));
        }
        Map<String, String> header = new HashMap<>();
        header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/vp", JSON.toJSONString(paramMap), header, callBack);
    }


    /**
     * 连接vpn
     * */
    public static void dotConnectVpn(Context context,
                                       String vpnUnionKey,
                                       Long times,
                                       Integer behaviorType,
                                     Long vpnId,
                                       HttpCallBack callBack){
        // 生成此次上报的唯一识别符
        String dotUuid = "vpn" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();

        Map<String, Object> map = new HashMap<>();
        map.put("vpnId",vpnId);
        map.put("vpunionkey",vpnUnionKey);
        map.put("behaviorType", behaviorType);
        // Connect reports carry times instead of flows and have no params field.
        map.put("times", times);
        map.put("dotUuid",dotUuid);
        map.put("timestamp",System.currentTimeMillis());
        Map<String, String> header = new HashMap<>();
        header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/vp", JSON.toJSONString(map), header, callBack);
    }

    /**
     * 站内行为以及前端埋点上报
     * */
    public static void dotAccess(Context context,
                                 Integer behaviorType,
                                 Integer actionTarget,
                                 Integer actionType,
                                 String params,
                                 Long nums,
                                 HttpCallBack callBack){
        // 生成此次上报的唯一识别符
        String dotUuid = "access" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        // 类型行为
        map.put("action",actionType);
        // 行为类型(比如进入点还是点击)
        map.put("behaviorType",behaviorType);
        // 行为目标(比如点击了哪个地方)
        map.put("target",actionTarget);
        // 额外参数
        map.put("params", params);
        map.put("dotUuid",dotUuid);
        // With fastjson's default settings a null map value is dropped, so passing null for params
        // or nums omits that key rather than sending null.
        map.put("nums",nums);
        Map<String, String> header = new HashMap<>();
        header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/access", JSON.toJSONString(map), header, callBack);
    }

    /**
     * 日志上报
     * */
    public static void dotLog(Context context,
                                 List<DotLog> dotLogs,
                                 HttpCallBack callBack){
        Map<String, Object> map = new HashMap<>();
        map.put("paramList",dotLogs);
        Map<String, String> header = new HashMap<>();
        header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
        // The body is the dotLogs list itself, serialized as a JSON array. An empty list is sent
        // as "[]"; no dotUuid is added here, each log carries the one its caller set.
        HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/log/save", JSON.toJSONString(dotLogs), header, callBack);
    }

    /**
     * 广告日志上报
     * */
    public static void dotAdNormal(Context context,
                                   String adBehavior,
                                   AdTypeEnum adTypeEnum,
                                   AdFormatEnum adFormatEnum,
                                   HttpCallBack callBack){
        // When DataCenter reports this as disabled, the method returns without sending and without
        // calling callBack, so callers must not wait on the callback for this report.
        if(DataCenter.getInstance(context).isDotAd()){
            // 生成此次上报的唯一识别符
            String dotUuid = "adNormal" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
            Map<String, Object> map = new HashMap<>();
            // adBehavior is a free string here, whereas dotAd takes its behavior from
            // AdBehaviorEnum's state.
            map.put("adBehavior",adBehavior);
            // The enums are dereferenced only inside the enabled branch, so a null adFormatEnum or
            // adTypeEnum throws only while reporting is on.
            map.put("adFormat", adFormatEnum.getType());
            map.put("adType", adTypeEnum.getType());
            map.put("dotUuid",dotUuid);
            Map<String, String> header = new HashMap<>();
            header.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
            // This posts to /dot/ad/log, a different path from dotAd's /dot/ad.
            HttpSender.sendPost(context, HttpConstant.getHttpHostUrl() + "/dot/ad/log", JSON.toJSONString(map), header, callBack);
        }
    }
}

/*
 * Settings for the HTTP layer: a debug switch, a key and value pair, the choice of API host, and
 * the relative endpoint paths.
 */
package com.solrodor.common.http;

public class HttpConstant {

    // 是否打开测试接口
    public static final boolean OPEN_DEBUG = false;

    // 签名
    public static final String VER1_KEY = "3600c0";
    public static final String VER1_VALUE = "YOUR_VER1_VALUE";

    /**
     * OPEN_DEBUG is a compile-time constant, so only the release host is used while it stays
     * false. The system property dovpn.api.host, when set, replaces the host (a local backend).
     */
    public static String getHttpHostUrl() {

        // The property is read twice, so the null check and the returned value come from two
        // separate reads.
        if (System.getProperty("dovpn.api.host") != null) {
            return System.getProperty("dovpn.api.host");
        } else if (OPEN_DEBUG) {
            return BASE_HTTP_API_HOST_DEBUG;
        } else {
            return BASE_HTTP_API_HOST_RELEASE;
        }
    }

    // http
    public static final String BASE_HTTP_API_HOST_DEBUG = "https://apitest.service.example/ap/api";
    public static final String BASE_HTTP_API_HOST_RELEASE = "https://api.service.example/v2/api";

    // VPN相关接口
    // 组列表
    public static final String VPN_GROUP_LIST = "/vpn/group/list";
    // 节点列表
    public static final String VPN_LIST = "/vpn/list";
    // 建议的节点
    public static final String VPN_SUGGEST_LIST = "/vpn/suggest/list";
    // 获取证书
    public static final String VPN_CERT = "/vpn/cert";
    // 上报连接状态
    public static final String VPN_STATE = "/vpn/state";

    // VPN用户状态-打点（毫秒）
    public static final String STATE_PAGE = "/usr/state/page";

    // 返回用户存不存在（1-正常，2-不存在）
    public static final String USR_STATE = "/usr/state";
    // 初始化用户信息
    public static final String USR_INIT = "/usr/init";
    // 获取用户信息-3
    public static final String USR_INFO = "/usr/info";
    // 获取版本信息-1
    public static final String SYS_VERSION = "/sys/version";
    // 获取系统配置-2
    public static final String SYS_CONFIG = "/sys/config";
    // 客户端打点---1
    public static final String DOT_ACCESS = "/dot/access";
    // 客户端打点---3
    public static final String DOT_VP = "/dot/vp";
    // 广告打点---2
    public static final String DOT_AD = "/dot/ad";
    public static final String USR_CONTACT = "/usr/contact";
    // 更新广告位值
    public static final String USR_UPD_AD_SCHEME = "/usr/upd/ad/scheme";
    // 登陆成功绑定设备token，以便于通过FCM推送信息
    public static final String USR_BIND_FIREBASE_TOKEN = "/usr/bind/firebase/token";
    public static final String USR_LEVEL = "/usr/level";
    public static final String USR_RECEIVE_REWARD = "/usr/receive/reward";
    // 邀请码
    public static final String FRIEND_INVITATION_CODE = "/friend/invitation/code";
    public static final String FRIEND_INVITATION_CODE_PAGE = "/friend/invitation/friend/page";
    // 绑定邀請碼
    public static final String FRIEND_INVITATION_CODE_BINDING = "/friend/invitation/code/binding";
    //广告活动-活动广告查询
    public static final String AD_ACTIVITY_SELECT = "/activity/ad/select";

    //获取签到列表
    public static final String USR_SIGN_LIST = "/sign/list";

    //用户签到
    public static final String USR_SIGN = "/sign/user";

    //获取奖励列表
    public static final String USR_REWARD_LIST = "/reward/list";

    //抽奖
    public static final String USR_REWARD = "/reward/user";

    public static final String DOT_LOG = "/dot/log";
    public static final String DOT_AD_LOG = "/dot/ad/log";//广告log
    public static final String DOT_LOG_SAVE = "/dot/log/save";

}

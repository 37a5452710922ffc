/*
 * Shared integer codes: two page request/result codes and the server status codes 1001 to 1015
 * that a response can carry.
 */
package com.solrodor.common.constant;

public class Constant {
    // 页面请求码/返回码
    public static final Integer MAIN_RESULT_CODE = 101;
    /**
     * All these are boxed Integer objects. Compare them with equals or after unboxing, since == on
     * two Integer objects compares references, and values such as 1001 lie outside the default
     * Integer cache of -128 to 127.
     */
    public static final Integer MAIN_RESULT_NODE_CODE = 102;

    // 服务升级中
    public static final Integer HTTP_SERVICE_UPGRADE = 1001;
    // 用户被禁用
    public static final Integer HTTP_USER_FLAG = 1002;
    // token失效
    public static final Integer HTTP_USER_TOKEN_EXPIRE = 1003;
    // 激励视频次数已用完
    public static final Integer HTTP_USER_REWARDED_EMPTY = 1004;
    // 激励弹窗次数已用完
    public static final Integer HTTP_USER_REWARDED_DIALOG_EMPTY = 1005;
    // 抽奖未开始
    public static final Integer HTTP_USER_NOT_REWARD = 1006;
    // 抽奖已过期
    public static final Integer HTTP_USER_REWARD_EXPIRED = 1007;
    // 已抽奖
    public static final Integer HTTP_USER_REWARDED_ERROR = 1008;
    // 抽奖繁忙
    public static final Integer HTTP_USER_REWARD_BUSY = 1009;
    // 签到失败
    public static final Integer HTTP_USER_SIGN_ERROR = 1010;
    // 签到未开始
    public static final Integer HTTP_USER_SIGN_NOT_START = 1011;
    // 今日已签到
    public static final Integer HTTP_USER_SIGNED = 1012;
    // 邀请次数已达上限
    public static final Integer HTTP_USER_INVITE_LIMIT = 1013;
    // 不能邀请自己
    public static final Integer HTTP_USER_INVITE_SELF = 1014;
    // 邀请码不存在
    public static final Integer HTTP_USER_INVITE_EMPTY = 1015;
}

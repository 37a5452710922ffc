package com.solrodor.common.http.HttpResponse;

/**
 * 用户ip信息. Nothing reads its content, so it has no fields; the login "ip" value, when sent,
 * must be a JSON object.
 */
public class UserIp {
}

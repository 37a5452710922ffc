/*
 * Handles two sign-in broadcasts by calling the backend with the stored user token as the
 * "unionkey" query value. "sign_list" fetches the sign list and relays the raw response body as a
 * "RECEIVER_USER_SIGN" local broadcast. "sign_notification_alarm" first broadcasts
 * "RECEIVER_SET_SIGN_ALARM", then fetches user info and posts a sign reminder through
 * NotificationUtils when the current time falls in the sign window. Any other action is ignored.
 */
package cn.hg.dovpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.util.NotificationUtils;

import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.UserInfo;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class SignUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "sign_list":
                Map<String, String> signListKeyMap = new HashMap<>();
                signListKeyMap.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
                // The callback uses the context passed to onReceive and relays the response string
                // untouched, so listeners parse it themselves.
                HttpSender.sendGet(context, HttpConstant.getHttpHostUrl() + "/sign/list", signListKeyMap, null, new HttpCallBackHandler() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Intent signIntent = new Intent("RECEIVER_USER_SIGN");
                        signIntent.putExtra("jsonData", response);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(signIntent);
                    }
                });
                break;
            case "sign_notification_alarm":

                // Sent before the user-info request and independent of its outcome, so listeners
                // get it even when no reminder is due.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RECEIVER_SET_SIGN_ALARM"));

                Map<String, String> keyMap = new HashMap<>();
                keyMap.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
                HttpSender.sendGet(context, HttpConstant.getHttpHostUrl() + "/usr/info", keyMap, null, new HttpCallBackHandler() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        UserInfo userInfo = JSONObject.parseObject(response, UserInfo.class);
                        // Notifies only inside the inclusive window from signStartTime to
                        // signEndTime, in epoch milliseconds, and only while signNum is not 7. For
                        // example, start 1000, end 5000, now 3000 and signNum 3 notifies, but
                        // signNum 7 or now 6000 does not.
                        if (System.currentTimeMillis() >= userInfo.getSignStartTime() && System.currentTimeMillis() <= userInfo.getSignEndTime() && (userInfo.getSignNum() != 7)) {
                            //发送通知
                            NotificationUtils.sendSignNotification(context, context.getString(R.string.notification_002));
                        }
                    }
                });
                break;
        }
    }
}

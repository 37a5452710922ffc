/*
 * Stand-in for the OpenVPN engine (de.blinkt.openvpn): no tunnel is made, and this is a plain
 * class, not an Android Service. It carries the duties the app leaves to its engine:
 * - connect: keeps the app context, reads SP_KEY_APP_SHUNT as the apps the tunnel would leave out,
 *   sets the status CONNECTED and DataCenter CONNECTED, sends the local broadcast
 *   "connectionState" with state=CONNECTED, and starts the heartbeat;
 * - heartbeat (every 60 s on the main looper while connected): when DataCenter's resource flows
 *   are used up it disconnects and sends state=RECEIVER_FLOW_EMPTY; otherwise it reports to the
 *   backend's /vpn/state (unionkey header, vpnId, vpunionkey = SP_KEY_VPN_UNIT_ID) and sends the
 *   answer (VpnHeartResponse JSON) as the app-package broadcast "vpnHeart" with extra "jsonData",
 *   taken by the manifest's LevelUpdateReceiver;
 * - stop: status DISCONNECTED and DataCenter WAIT; after a node chosen while connected
 *   (UPDATE_POINT) SP_KEY_UPDATE_VPN becomes SP_KEY_VPN_SERVER and state=RECEIVER_UPDATE_VPN is
 *   sent, else state=DISCONNECTED.
 * getStatus() never returns null.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.VpnStatusEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenVPNService {

    private static final long HEART_INTERVAL = 60 * 1000L;

    private static String status = "";
    private static Context context;
    private static Handler handler;
    private static List<String> disallowedApps = new ArrayList<>();

    public static String getStatus() {
        return status;
    }

    public static List<String> getDisallowedApps() {
        return disallowedApps;
    }

    public static void connect(Context ctx) {
        context = ctx.getApplicationContext();
        String appShunt = PreferencesUtils.getInstance(context).getString("SP_KEY_APP_SHUNT");
        disallowedApps = new ArrayList<>();
        if (!TextUtils.isEmpty(appShunt)) {
            disallowedApps.addAll(JSON.parseArray(appShunt, String.class));
        }
        status = "CONNECTED";
        DataCenter.getInstance(context).setVpnStatusEnum(VpnStatusEnum.CONNECTED);
        sendState("CONNECTED");
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(heartbeat, HEART_INTERVAL);
    }

    static boolean stop() {
        if (context == null) {
            return false;
        }
        boolean updatePoint = DataCenter.getInstance(context).getVpnStatusEnum() == VpnStatusEnum.UPDATE_POINT;
        disconnect();
        if (updatePoint) {
            PreferencesUtils.getInstance(context).putString("SP_KEY_VPN_SERVER", PreferencesUtils.getInstance(context).getString("SP_KEY_UPDATE_VPN"));
            sendState("RECEIVER_UPDATE_VPN");
        } else {
            sendState("DISCONNECTED");
        }
        return true;
    }

    private static void disconnect() {
        handler.removeCallbacks(heartbeat);
        status = "DISCONNECTED";
        DataCenter.getInstance(context).setVpnStatusEnum(VpnStatusEnum.WAIT);
    }

    private static void sendState(String state) {
        Intent intent = new Intent("connectionState");
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (DataCenter.getInstance(context).getResourceFlows() <= 0) {
                disconnect();
                sendState("RECEIVER_FLOW_EMPTY");
                return;
            }
            Map<String, String> headMap = new HashMap<>();
            headMap.put("unionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_USER_TOKEN"));
            Map<String, String> param = new HashMap<>();
            JSONObject server = JSONObject.parseObject(PreferencesUtils.getInstance(context).getString("SP_KEY_VPN_SERVER"));
            param.put("vpnId", String.valueOf(server.getLong("vpnId")));
            param.put("vpunionkey", PreferencesUtils.getInstance(context).getString("SP_KEY_VPN_UNIT_ID"));
            HttpSender.sendGet(context, HttpConstant.getHttpHostUrl() + HttpConstant.VPN_STATE, headMap, param, new HttpCallBackHandler() {
                @Override
                public void onResponse(String data) {
                    Intent intent = new Intent("vpnHeart");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("jsonData", data);
                    context.sendBroadcast(intent);
                }
            });
            handler.postDelayed(this, HEART_INTERVAL);
        }
    };
}

/*
 * Reports VPN state: whether the app's own OpenVPN service status equals "CONNECTED", and a fixed
 * answer for other VPNs.
 */
package cn.hg.dovpn.util;

import android.content.Context;

import de.blinkt.openvpn.core.OpenVPNService;

public class NetWorkUtils {

    /**
     * 判断是否处于自己代理网络环境
     */
    public static boolean isConnectSelfVpn() {
        return OpenVPNService.getStatus().equals("CONNECTED");
    }

    // 始终视为未连接其他代理
    public static boolean isConnectOtherVpn(Context context) {
        return false;
    }

}

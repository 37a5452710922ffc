/*
 * Stand-in for the OpenVPN engine (de.blinkt.openvpn): no tunnel is made.
 * This entry point refuses a config that is empty or not an OpenVPN client profile (it needs a
 * "client" line and a "remote <host>" line) by throwing RemoteException, which the app turns into
 * its connect error; otherwise it hands over to OpenVPNService, which reports the connection.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String inlineConfig, String sCountry, String userName, String pw) throws RemoteException {
        if (inlineConfig == null || inlineConfig.trim().isEmpty()) {
            throw new RemoteException("config is empty");
        }
        boolean client = false;
        boolean remote = false;
        for (String line : inlineConfig.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("client")) {
                client = true;
            } else if (words[0].equals("remote") && words.length > 1) {
                remote = true;
            }
        }
        if (!client || !remote) {
            throw new RemoteException("config is not an OpenVPN client profile");
        }
        OpenVPNService.connect(context);
    }
}

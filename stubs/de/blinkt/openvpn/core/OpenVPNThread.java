/*
 * Stand-in for the OpenVPN engine (de.blinkt.openvpn): no tunnel is made.
 * stop() ends the stand-in's connection; OpenVPNService carries the duties (status DISCONNECTED,
 * DataCenter back to WAIT, finishing a node switch, the DISCONNECTED / RECEIVER_UPDATE_VPN broadcast).
 * The constructor does nothing (the app builds one in a field initialiser).
 */
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public OpenVPNThread() {
    }

    public static boolean stop() {
        return OpenVPNService.stop();
    }
}

/*
 * Plain data holder with a no-argument constructor and a getter and setter for each field, the
 * shape that lets fastjson write it out and read it back.
 */
package cn.hg.dovpn.vpn;

/**
 * The selected VPN node, stored as fastjson JSON under SP_KEY_VPN_SERVER and SP_KEY_UPDATE_VPN.
 * country is the node name; vpnString is the encrypted OpenVPN profile from /vpn/cert once it has
 * been fetched.
 */
public class Server {
    private String country;
    private String ovpnUserName;
    private String ovpnUserPassword;
    /**
     * Boxed, so a missing node id stays null rather than becoming 0.
     */
    private Long vpnId;
    private String vpnString;
    private String icon;
    private String ip;

    /**
     * Used when the object is read back from JSON: an empty instance is created first and then
     * filled through the setters.
     */
    public Server() {
    }

    /**
     * Arguments follow the field order; most of them are Strings next to each other, so swapping
     * two of them compiles without any warning.
     */
    public Server(String country, String ovpnUserName, String ovpnUserPassword, Long vpnId, String vpnString, String icon, String ip) {
        this.country = country;
        this.ovpnUserName = ovpnUserName;
        this.ovpnUserPassword = ovpnUserPassword;
        this.vpnId = vpnId;
        this.vpnString = vpnString;
        this.icon = icon;
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOvpnUserName() {
        return ovpnUserName;
    }

    public void setOvpnUserName(String ovpnUserName) {
        this.ovpnUserName = ovpnUserName;
    }

    public String getOvpnUserPassword() {
        return ovpnUserPassword;
    }

    public void setOvpnUserPassword(String ovpnUserPassword) {
        this.ovpnUserPassword = ovpnUserPassword;
    }

    public Long getVpnId() {
        return vpnId;
    }

    public void setVpnId(Long vpnId) {
        this.vpnId = vpnId;
    }

    public String getVpnString() {
        return vpnString;
    }

    public void setVpnString(String vpnString) {
        this.vpnString = vpnString;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}

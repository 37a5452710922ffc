/*
 * Groups nodes under one name and icon code. getType always answers TYPE_GROUP, and NaAd answers
 * TYPE_AD, so a list of NodeAd items can mix groups and ads.
 */
package com.solrodor.common.bean;

import java.util.List;

/**
 * 节点分组
 *
 */
public class VpnGroup implements NodeAd {
    private String name;
    /**
     * A ProductIconEnum code.
     */
    private String icon;
    /**
     * Returned as stored by the getter, so changes made through it change this group; null when
     * absent.
     */
    private List<Node> vpnList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Node> getVpnList() {
        return vpnList;
    }

    public void setVpnList(List<Node> vpnList) {
        this.vpnList = vpnList;
    }

    @Override
    public int getType() {
        return TYPE_GROUP;
    }
}

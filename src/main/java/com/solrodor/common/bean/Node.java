/*
 * Describes one server entry of a VpnGroup's vpnList: a boxed id, a display name, an icon name, an
 * ip and a checked flag.
 */
package com.solrodor.common.bean;

/**
 * 节点信息
 *
 */
public class Node {
    private Long id;
    private String name;
    /**
     * The name of a NodeIconEnum constant.
     */
    private String icon;
    private String ip;
    /**
     * Primitive, so it reads false until set, while the boxed fields stay null when the server
     * leaves them out.
     */
    private boolean checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

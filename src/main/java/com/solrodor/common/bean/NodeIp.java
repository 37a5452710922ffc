/*
 * Pairs an IP string with a Double outTime. Both stay null until set, and no format check is made
 * on the IP.
 */
package com.solrodor.common.bean;

/**
 * 自定义nameservers 节点信息
 *
 */
public class NodeIp {
    private String ip;

    private Double outTime;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Double getOutTime() {
        return outTime;
    }

    public void setOutTime(Double outTime) {
        this.outTime = outTime;
    }

}

/*
 * Holds a ping result as an expireTime Long and an outTime Double. Both are null until set, and
 * nothing checks the expiry against the current time.
 */
package com.solrodor.common.bean;

/**
 * 节点ping记录
 *
 */
public class PingRecord {

    private Long expireTime;
    private Double outTime;

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public Double getOutTime() {
        return outTime;
    }

    public void setOutTime(Double outTime) {
        this.outTime = outTime;
    }
}

/*
 * Bean describing a scheme: Long id, online, schemeType, cooldownTimes and rewardTimes, plus two
 * reward name strings. Every accessor only reads or writes its own field, and nothing checks types
 * or ranges.
 */
package com.solrodor.common.http.HttpResponse;

public class UserScheme {

    public String getRewardNameOne() {
        return rewardNameOne;
    }

    public void setRewardNameOne(String rewardNameOne) {
        this.rewardNameOne = rewardNameOne;
    }

    /**
     * rewardNameOne is a separate field from rewardName, so setting one leaves the other
     * unchanged.
     */
    private String rewardNameOne;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOnline() {
        return online;
    }

    public void setOnline(Long online) {
        this.online = online;
    }

    public Long getSchemeType() {
        return schemeType;
    }

    public void setSchemeType(Long schemeType) {
        this.schemeType = schemeType;
    }

    public Long getCooldownTimes() {
        return cooldownTimes;
    }

    public void setCooldownTimes(Long cooldownTimes) {
        this.cooldownTimes = cooldownTimes;
    }

    public Long getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Long rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    private Long id;
    /**
     * online and schemeType are Long rather than Boolean or an enum, so any number, or null, can
     * be stored.
     */
    private Long online;
    private Long schemeType;
    private Long cooldownTimes;
    private Long rewardTimes;
    private String rewardName;
}

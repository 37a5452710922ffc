/*
 * A plain bean with an implicit no-argument constructor and get/set pairs, so a JSON mapper can
 * fill type and reward by property name; both fields are boxed and stay null when absent.
 */
package com.solrodor.common.bean;

/**
 * 登录时返回的奖励
 *
 */
public class ContactRewardList {
    /**
     * 1 is the app upgrade reward.
     */
    private Integer type;
    /**
     * Amount in MB.
     */
    private Double reward;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Double getReward() {
        return reward;
    }

    public void setReward(Double reward) {
        this.reward = reward;
    }
}

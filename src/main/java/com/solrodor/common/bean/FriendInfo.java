/*
 * Holds one friend's key, a completion flag and a reward. isComplete is a primitive and defaults
 * to false. reward is a Double and is null until set.
 */
package com.solrodor.common.bean;

/**
 * 好友信息
 *
 */
public class FriendInfo {
    private String unionkey;
    private boolean isComplete;
    private Double reward;

    public String getUnionkey() {
        return unionkey;
    }

    public void setUnionkey(String unionkey) {
        this.unionkey = unionkey;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public Double getReward() {
        return reward;
    }

    public void setReward(Double reward) {
        this.reward = reward;
    }
}

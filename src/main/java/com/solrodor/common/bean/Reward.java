/*
 * One prize of the lucky-draw wheel as RewardResponse lists it: a boxed id, an amount and the
 * wheel slot it belongs to, each null when the server omits it.
 */
package com.solrodor.common.bean;

/**
 * 抽奖奖品
 *
 */
public class Reward {
    private Long id;
    /**
     * Amount in MB.
     */
    private Integer reward;
    /**
     * Slot on the wheel, 1 to 4.
     */
    private Integer index;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getReward() {
        return reward;
    }

    public void setReward(Integer reward) {
        this.reward = reward;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}

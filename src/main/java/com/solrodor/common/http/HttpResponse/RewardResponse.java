/*
 * Lucky-draw info: the Reward prizes for the wheel, a state code and a reward id. The list is
 * returned as stored, so changes made through the getter affect this object; all three fields stay
 * null when absent.
 */
package com.solrodor.common.http.HttpResponse;

import com.solrodor.common.bean.Reward;

import java.util.List;

/**
 * 抽奖信息
 *
 */
public class RewardResponse {
    private List<Reward> rewardList;
    private Integer rewardState;
    private Long rewardId;

    public List<Reward> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<Reward> rewardList) {
        this.rewardList = rewardList;
    }

    public Integer getRewardState() {
        return rewardState;
    }

    public void setRewardState(Integer rewardState) {
        this.rewardState = rewardState;
    }

    public Long getRewardId() {
        return rewardId;
    }

    public void setRewardId(Long rewardId) {
        this.rewardId = rewardId;
    }
}

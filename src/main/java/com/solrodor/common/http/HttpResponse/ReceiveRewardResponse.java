/*
 * Response bean with an amount in MB, title and description texts and a type code that lets
 * callers tell invite rewards (2) from others. Each field is boxed, so absent values stay null.
 */
package com.solrodor.common.http.HttpResponse;

/**
 * 待领取的奖励
 *
 */
public class ReceiveRewardResponse {
    /**
     * Amount in MB.
     */
    private Double reward;
    private String title;
    private String description;
    /**
     * 2 is an invite reward.
     */
    private Integer type;

    public Double getReward() {
        return reward;
    }

    public void setReward(Double reward) {
        this.reward = reward;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}

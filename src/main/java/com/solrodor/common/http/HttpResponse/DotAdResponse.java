/*
 * Holds a completion flag, a reward amount and a nested ActivitySelectResponse in a mutable bean
 * with no logic.
 */
package com.solrodor.common.http.HttpResponse;

public class DotAdResponse {
    /**
     * The accessors are getComplete and setComplete, so by JavaBeans naming the property is
     * complete, not isComplete; the Boolean is null until set.
     */
    private Boolean isComplete;
    private Double taskReward;

    public Boolean getComplete() {
        return isComplete;
    }

    public void setComplete(Boolean complete) {
        isComplete = complete;
    }

    public Double getTaskReward() {
        return taskReward;
    }

    public void setTaskReward(Double taskReward) {
        this.taskReward = taskReward;
    }

    public ActivitySelectResponse getAdActivity() {
        return adActivity;
    }

    public void setAdActivity(ActivitySelectResponse adActivity) {
        this.adActivity = adActivity;
    }

    private ActivitySelectResponse adActivity;
}

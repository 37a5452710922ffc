/*
 * Response bean for an ad reward activity: three counters, a task reward in MB, a deadline, an
 * activity id, a title and a description. Every number is boxed, so any field the server leaves
 * out stays null and must be checked before it is unboxed into int, long or double arithmetic.
 */
package com.solrodor.common.http.HttpResponse;

/**
 * 广告奖励活动
 *
 */
public class ActivitySelectResponse {
    /**
     * Three separate counters; this class enforces no relation between them, such as completeNum
     * staying at or below taskNum.
     */
    private Integer taskNum;
    private Integer completeNum;
    private Integer num;
    /**
     * Amount in MB.
     */
    private Double taskReward;
    /**
     * A Long whose unit and epoch come from the server; this bean does not convert it.
     */
    private Long deadline;
    private Long activityId;
    private String title;
    private String description;

    public Integer getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(Integer taskNum) {
        this.taskNum = taskNum;
    }

    public Integer getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(Integer completeNum) {
        this.completeNum = completeNum;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Double getTaskReward() {
        return taskReward;
    }

    public void setTaskReward(Double taskReward) {
        this.taskReward = taskReward;
    }

    public Long getDeadline() {
        return deadline;
    }

    public void setDeadline(Long deadline) {
        this.deadline = deadline;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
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
}

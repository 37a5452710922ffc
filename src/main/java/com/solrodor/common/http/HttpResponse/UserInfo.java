/*
 * Holds the check-in period's start and end times and a signNum count, the same scalar fields
 * SignResponse carries without its list; each stays null when absent.
 */
package com.solrodor.common.http.HttpResponse;

/**
 * 用户信息（签到提醒使用）
 *
 */
public class UserInfo {
    private Long signStartTime;
    private Long signEndTime;
    private Integer signNum;

    public Long getSignStartTime() {
        return signStartTime;
    }

    public void setSignStartTime(Long signStartTime) {
        this.signStartTime = signStartTime;
    }

    public Long getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(Long signEndTime) {
        this.signEndTime = signEndTime;
    }

    public Integer getSignNum() {
        return signNum;
    }

    public void setSignNum(Integer signNum) {
        this.signNum = signNum;
    }
}

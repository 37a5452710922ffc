/*
 * Check-in info: a signNum count, the list of Sign entries, and the start and end times of the
 * check-in period as boxed Longs. UserInfo carries the same three scalar fields without the list,
 * and each field stays null when the server omits it.
 */
package com.solrodor.common.http.HttpResponse;

import com.solrodor.common.bean.Sign;

import java.util.List;

/**
 * 签到信息，/sign/list 与 /sign/user 返回同一结构
 *
 */
public class SignResponse {
    private Integer signNum;
    private List<Sign> signList;
    private Long signStartTime;
    private Long signEndTime;

    public Integer getSignNum() {
        return signNum;
    }

    public void setSignNum(Integer signNum) {
        this.signNum = signNum;
    }

    public List<Sign> getSignList() {
        return signList;
    }

    public void setSignList(List<Sign> signList) {
        this.signList = signList;
    }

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
}

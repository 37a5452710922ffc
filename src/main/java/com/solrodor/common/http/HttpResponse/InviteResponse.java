/*
 * Mutable bean for invite data: two Long counts, task progress and reward, bindingCode and
 * ownerCode strings, a resource amount and a list of FriendInfo. It performs no validation, and
 * each field is a wrapper or reference that stays null until its setter runs.
 */
package com.solrodor.common.http.HttpResponse;

import com.solrodor.common.bean.FriendInfo;

import java.util.List;

public class InviteResponse {

    public Long getFriendTotal() {
        return friendTotal;
    }

    public void setFriendTotal(Long friendTotal) {
        this.friendTotal = friendTotal;
    }

    public Double getTaskComplete() {
        return taskComplete;
    }

    public void setTaskComplete(Double taskComplete) {
        this.taskComplete = taskComplete;
    }

    public Double getTaskReward() {
        return taskReward;
    }

    public void setTaskReward(Double taskReward) {
        this.taskReward = taskReward;
    }

    public String getBindingCode() {
        return bindingCode;
    }

    public void setBindingCode(String bindingCode) {
        this.bindingCode = bindingCode;
    }

    public List<FriendInfo> getFriendList() {
        return friendList;
    }

    /**
     * The field keeps the same list reference the caller passed, so later changes to that list
     * show through getFriendList.
     */
    public void setFriendList(List<FriendInfo> friendList) {
        this.friendList = friendList;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public Double getResource() {
        return resource;
    }

    public void setResource(Double resource) {
        this.resource = resource;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    /**
     * total and friendTotal are separate fields, and nothing here keeps them equal.
     */
    private Long total;

    private Long friendTotal;

    /**
     * taskComplete is a Double rather than a flag, so it can hold fractional values.
     */
    private Double taskComplete;

    private Double taskReward;

    private String bindingCode;

    private List<FriendInfo> friendList;

    private String ownerCode;

    private Double resource;
}

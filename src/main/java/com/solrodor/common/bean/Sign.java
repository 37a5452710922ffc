/*
 * Holds one sign-in entry: an id, an index, reward and sign flags, a reward amount and a start and
 * end time. Every field is boxed and null until set, with no validation.
 */
package com.solrodor.common.bean;

public class Sign {
    private Long id;
    private Integer index;
    /**
     * isReward and isSign are Integer, not boolean, so the flag values are whatever the caller
     * stores. Null means unset.
     */
    private Integer isReward;
    private Integer isSign;
    private Integer reward;
    /**
     * Nothing here checks that signStartTime is not after signEndTime.
     */
    private Long signEndTime;
    private Long signStartTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getIsReward() {
        return isReward;
    }

    public void setIsReward(Integer isReward) {
        this.isReward = isReward;
    }

    public Integer getIsSign() {
        return isSign;
    }

    public void setIsSign(Integer isSign) {
        this.isSign = isSign;
    }

    public Integer getReward() {
        return reward;
    }

    public void setReward(Integer reward) {
        this.reward = reward;
    }

    public Long getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(Long signEndTime) {
        this.signEndTime = signEndTime;
    }

    public Long getSignStartTime() {
        return signStartTime;
    }

    public void setSignStartTime(Long signStartTime) {
        this.signStartTime = signStartTime;
    }
}

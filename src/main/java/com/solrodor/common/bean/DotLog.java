/*
 * Carries one speed-test report: a boxed behavior type code, three string parameters and a uuid.
 * The existing comments mark the parameters as ip, elapsed time and node id. Every value except
 * the type is a String, so the elapsed time travels as text rather than as a number.
 */
package com.solrodor.common.bean;

/**
 * 日志上报（测速结果）
 *
 */
public class DotLog {
    private Integer behaviorType;
    // ip
    private String params1;
    // 耗时
    private String params2;
    // 节点id
    private String params3;
    /**
     * Kept apart from the three params fields; nothing in this bean creates or checks it.
     */
    private String dotUuid;

    public Integer getBehaviorType() {
        return behaviorType;
    }

    public void setBehaviorType(Integer behaviorType) {
        this.behaviorType = behaviorType;
    }

    public String getParams1() {
        return params1;
    }

    public void setParams1(String params1) {
        this.params1 = params1;
    }

    public String getParams2() {
        return params2;
    }

    public void setParams2(String params2) {
        this.params2 = params2;
    }

    public String getParams3() {
        return params3;
    }

    public void setParams3(String params3) {
        this.params3 = params3;
    }

    public String getDotUuid() {
        return dotUuid;
    }

    public void setDotUuid(String dotUuid) {
        this.dotUuid = dotUuid;
    }
}

/*
 * Holds one bill entry; every field is boxed, so a value the server leaves out stays null.
 */
package com.solrodor.common.bean;

/**
 * 流量账单
 *
 */
public class Bill {
    /**
     * Amount in MB.
     */
    private Double val;
    /**
     * A BillTypeEnum code; 1 is a deduction.
     */
    private Integer type;
    /**
     * Epoch milliseconds.
     */
    private Long createTime;

    /**
     * Check for null before unboxing val, type or createTime.
     */
    public Double getVal() {
        return val;
    }

    public void setVal(Double val) {
        this.val = val;
    }

    /**
     * Resolve this code with BillTypeEnum.get, which returns null for a code it does not know.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}

/*
 * Holds two pairs of counters, dialogTotal/dialogUse and totals/used, plus a Long timestamp, as a
 * plain getter-and-setter bean with no checks or derived values.
 */
package com.solrodor.common.http.HttpResponse;

public class CdInfoVO {
public Integer getDialogTotal() {
        return dialogTotal;
    }

    public void setDialogTotal(Integer dialogTotal) {
        this.dialogTotal = dialogTotal;
    }

    public Integer getDialogUse() {
        return dialogUse;
    }

    public void setDialogUse(Integer dialogUse) {
        this.dialogUse = dialogUse;
    }

    public Integer getTotals() {
        return totals;
    }

    public void setTotals(Integer totals) {
        this.totals = totals;
    }

    public Integer getUsed() {
        return used;
    }

    public void setUsed(Integer used) {
        this.used = used;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * All fields are wrapper types, so each reads null until set, and unboxing an unset value for
     * arithmetic throws.
     */
    private Integer dialogTotal;
    private Integer dialogUse;
    private Integer totals;
    private Integer used;
    private Long timestamp;
}

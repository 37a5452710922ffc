/*
 * Mutable bean with cooldownTimestamp and cooldownTimes as Long, plus resource, total and cost as
 * Double. No method relates these values; for example, nothing derives resource from total minus
 * cost, so each must be set on its own.
 */
package com.solrodor.common.http.HttpResponse;

public class UserResource {
    public Long getCooldownTimestamp() {
        return cooldownTimestamp;
    }

    public void setCooldownTimestamp(Long cooldownTimestamp) {
        this.cooldownTimestamp = cooldownTimestamp;
    }

    /**
     * cooldownTimes also appears in UserScheme with the same Long type.
     */
    private Long cooldownTimestamp;

    public Long getCooldownTimes() {
        return cooldownTimes;
    }

    public void setCooldownTimes(Long cooldownTimes) {
        this.cooldownTimes = cooldownTimes;
    }

    private Long cooldownTimes;

    public Double getResource() {
        return resource;
    }

    public void setResource(Double resource) {
        this.resource = resource;
    }

    private Double resource;

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    private Double total;

    private Double cost;

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }
}

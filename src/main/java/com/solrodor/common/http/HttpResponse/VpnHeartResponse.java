/*
 * Bean carrying level, levelIcon, levelRewardResource and totalUseResource through plain accessors
 * with no logic.
 */
package com.solrodor.common.http.HttpResponse;

public class VpnHeartResponse {
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(Integer levelIcon) {
        this.levelIcon = levelIcon;
    }

    public Long getLevelRewardResource() {
        return levelRewardResource;
    }

    public void setLevelRewardResource(Long levelRewardResource) {
        this.levelRewardResource = levelRewardResource;
    }

    public Double getTotalUseResource() {
        return totalUseResource;
    }

    public void setTotalUseResource(Double totalUseResource) {
        this.totalUseResource = totalUseResource;
    }

    private Integer level;
    private Integer levelIcon;
    /**
     * levelRewardResource is Long here while LoginResponse uses Integer for the same name, so
     * values beyond Integer range fit here but not there.
     */
    private Long levelRewardResource;
    /**
     * totalUseResource is a Double, so fractional amounts are kept.
     */
    private Double totalUseResource;
}

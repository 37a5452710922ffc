/*
 * User level info: the Level list with each level's MB threshold, the current level number, and
 * the traffic used so far in MB. Comparing totalUseResource, a Double, with a Level's total, a
 * Long, needs both unboxed, and either may be null.
 */
package com.solrodor.common.http.HttpResponse;

import com.solrodor.common.bean.Level;

import java.util.List;

/**
 * 用户等级信息
 *
 */
public class UserLevelResponse {
    private List<Level> levelList;
    private Integer level;
    /**
     * Traffic used so far, in MB.
     */
    private Double totalUseResource;

    public List<Level> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<Level> levelList) {
        this.levelList = levelList;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Double getTotalUseResource() {
        return totalUseResource;
    }

    public void setTotalUseResource(Double totalUseResource) {
        this.totalUseResource = totalUseResource;
    }
}

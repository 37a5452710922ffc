package com.solrodor.common.bean;

/**
 * 等级信息
 *
 */
public class Level {
    private Integer level;
    /**
     * Traffic in MB needed to reach this level.
     */
    private Long total;
    /**
     * JSON object text keyed by language code, with "in" as the fallback entry.
     */
    private String description;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

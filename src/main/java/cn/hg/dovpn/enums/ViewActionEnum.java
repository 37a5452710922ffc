/*
 * Holds the single screen view action, whose integer code 1 is read through getType.
 */
package cn.hg.dovpn.enums;

/**
 * Actions of a screen view dot.
 */
public enum ViewActionEnum {
    IN(1, "screen entered");

    private Integer type;
    private String description;

    ViewActionEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

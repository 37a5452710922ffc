/*
 * Gives each start screen outcome an integer code through getType: 1 for leaving without an ad, 2
 * for an ad shown, 3 for a load failure.
 */
package cn.hg.dovpn.enums;

/**
 * Targets of the start screen's access dots.
 */
public enum StartTargetEnum {
    VIEW_OUT(1, "left without an ad"),
    AD_SHOW(2, "open ad shown"),
    REQ_FAILURE(3, "open ad failed to load");

    private Integer type;
    private String description;

    StartTargetEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

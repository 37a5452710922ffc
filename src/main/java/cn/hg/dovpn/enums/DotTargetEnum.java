/*
 * Gives each dot target an integer code read through getType: 1 for a screen view, 2 for a button
 * click.
 */
package cn.hg.dovpn.enums;

/**
 * Targets of the home screen's access dots.
 */
public enum DotTargetEnum {
    VIEW(1, "screen view"),
    CLICK(2, "button click");

    private Integer type;
    private String description;

    DotTargetEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

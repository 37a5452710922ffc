/*
 * Holds the one sign-in code that callers compare against: getType returns 1 for a signed day.
 */
package cn.hg.dovpn.enums;

/**
 * Sign-in state of one day (Sign.isSign).
 */
public enum SignStateEnum {
    YES(1, "signed");

    private Integer type;
    private String description;

    SignStateEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

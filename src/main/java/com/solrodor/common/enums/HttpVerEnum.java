/*
 * Holds one version key paired with a value; both fields have setters, so a change made through
 * them on VER1 is seen by every user of that constant in the process.
 */
package com.solrodor.common.enums;

public enum HttpVerEnum {
    VER1("3600c0", "YOUR_VER1_VALUE");

    private String ver;
    private String value;

    HttpVerEnum(String ver, String value) {
        this.ver = ver;
        this.value = value;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

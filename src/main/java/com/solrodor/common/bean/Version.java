/*
 * Version info from the server: version text, memo text and a forced-update flag. The flag is a
 * primitive boolean, so a response without it reads as false.
 */
package com.solrodor.common.bean;

/**
 * 版本信息
 *
 */
public class Version {
    private String version;
    private String memo;
    /**
     * Spelled as the server sends it; the bean property is "actualForseUpdate".
     */
    private boolean actualForseUpdate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isActualForseUpdate() {
        return actualForseUpdate;
    }

    public void setActualForseUpdate(boolean actualForseUpdate) {
        this.actualForseUpdate = actualForseUpdate;
    }
}

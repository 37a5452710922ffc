package com.solrodor.common.bean;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * 已安装的应用信息（分应用代理列表）
 *
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private Drawable icon;
    private boolean checked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Two entries are the same app when their package names are equal. The icon Drawable and the
     * checked flag take no part, so one package found through several launcher activities is
     * listed once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        return Objects.equals(packageName, ((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }
}

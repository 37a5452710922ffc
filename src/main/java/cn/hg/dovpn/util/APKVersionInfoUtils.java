/*
 * Each getter looks up this app's own PackageInfo on every call, and turns a package the manager
 * cannot find into a fallback value.
 */
package cn.hg.dovpn.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version name and code of the installed app, read from the package manager.
 */
public class APKVersionInfoUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The empty string here and 0 in getVersionCode are the results when the lookup fails.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

/*
 * Gathers installed-app information and handles small app-level tasks. getAllLauncherIconPackages
 * asks the package manager for launcher activities, builds an AppInfo for each, and passes the
 * list through removeDuplicate before returning it. sendGmail opens a chooser for a prefilled
 * feedback email. isFocusUpdate compares two dotted version strings numerically.
 */
package cn.hg.dovpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solrodor.common.bean.AppInfo;
import com.solrodor.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppUtils {
    /**
     * 该方法获取所有的Launcher应用，也就是我们在图标列表中排列的应用
     */
    public static synchronized List<AppInfo> getAllLauncherIconPackages(Context context) {
        List<AppInfo> appsList = new ArrayList<AppInfo>();
        Intent mainIntent = new Intent();
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager mPackManager = context.getPackageManager();
        // MATCH_ALL asks the platform not to filter the results of this query.
        List<ResolveInfo> mApps = context.getPackageManager().queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);

        for (ResolveInfo mInfo : mApps) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(mPackManager.getApplicationLabel(mInfo.activityInfo.applicationInfo).toString());
            appInfo.setPackageName(mInfo.activityInfo.packageName);
            try {
                // If a package cannot be found at this lookup, the NameNotFoundException is
                // rethrown as a RuntimeException and the whole listing fails.
                appInfo.setIcon(mPackManager.getApplicationIcon(mInfo.activityInfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            // Both contains here and the HashSet in removeDuplicate rely on AppInfo's equals and
            // hashCode.
            if (appsList.contains(appInfo)) {
                continue;
            } else {
                appsList.add(appInfo);
            }
        }
        return removeDuplicate(appsList);
    }

    /**
     * Rewrites the given list in place and returns that same list. Afterwards the order is the
     * HashSet's iteration order, not the original order.
     */
    public static List removeDuplicate(List list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    public static void sendGmail(Activity context) {
        //发送邮件
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Each part goes through Uri.encode so spaces, newlines and colons survive inside the
        // mailto URI. The body lists the app version, the device maker and model, and the OS
        // version.
        String uriStr = "mailto:" + Uri.encode("support@mail.example") +
                "?subject=" + Uri.encode("Opinion feedback") +
                "&body=" + Uri.encode("1. Software version：" + APKVersionInfoUtils.getVersionName(context) + "\n" +
                "2. Mobile phone model：" + DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel() + "\n" +
                "3. Mobile system version：" + DeviceUtils.getSDKVersionName()
        );
        intent.setData(Uri.parse(uriStr));
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Expects both strings to have at least three dot-separated integer parts; any further parts
     * are ignored. The comparison is numeric, so "1.2.10" against "1.10.0" returns true at the
     * second part, and equal versions return false.
     */
    public static boolean isFocusUpdate(String oldVersion, String newVersion) {
        String[] oVersion = oldVersion.split("\\.");
        String[] nVersion = newVersion.split("\\.");
        //按三级版本号逐级比较，当前版本小于最新版本时返回 true
        if (Integer.parseInt(oVersion[0]) != Integer.parseInt(nVersion[0])) {
            return Integer.parseInt(oVersion[0]) < Integer.parseInt(nVersion[0]);
        }
        if (Integer.parseInt(oVersion[1]) != Integer.parseInt(nVersion[1])) {
            return Integer.parseInt(oVersion[1]) < Integer.parseInt(nVersion[1]);
        }
        if (Integer.parseInt(oVersion[2]) < Integer.parseInt(nVersion[2])) {
            return true;
        }
        return false;
    }
}

/*
 * Small shared helpers: a process-wide double-click guard, a 1-based random number, an alternating
 * reward position kept in preferences, and three formatters that render traffic amounts as MB or
 * GB strings.
 */
package cn.hg.dovpn.util;

import android.content.Context;

import com.solrodor.common.util.PreferencesUtils;

import java.text.DecimalFormat;
import java.util.Random;

public class Utils {
    /**
     * Time of the last accepted click, shared by every caller of isFastDoubleClick in the process.
     */
    private static long lastClickTime;

    //防止快速点击
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Within 500 ms of the last accepted click the call is rejected and lastClickTime stays
        // put. Taps at 0, 300 and 600 ms therefore give false, true, false.
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //生成随机数
    public static int random(int count) {
        // Returns 1 through count inclusive. count must be positive, or nextInt throws
        // IllegalArgumentException.
        return new Random().nextInt(count) + 1;
    }


    /**
     * The first call picks 1 or 2 at random and stores it, and each later call flips to the other
     * value. A stored value other than 0, 1 or 2 returns 0 and writes nothing.
     */
    public static int getRewPos(Context context) {
        int rewardPos12 = 0;
        if (PreferencesUtils.getInstance(context).getInt("SP_KEY_REWARD_POS12") == 0) {
            rewardPos12 = Utils.random(2);
            PreferencesUtils.getInstance(context).putInt("SP_KEY_REWARD_POS12", rewardPos12);
        } else if (PreferencesUtils.getInstance(context).getInt("SP_KEY_REWARD_POS12") == 1) {
            rewardPos12 = 2;
            PreferencesUtils.getInstance(context).putInt("SP_KEY_REWARD_POS12", 2);
        } else if (PreferencesUtils.getInstance(context).getInt("SP_KEY_REWARD_POS12") == 2) {
            rewardPos12 = 1;
            PreferencesUtils.getInstance(context).putInt("SP_KEY_REWARD_POS12", 1);
        }
        return rewardPos12;
    }


    /**
     * Below 1048576 the value is divided by 1024 and shown as MB; from 1048576 up it is divided by
     * 1048576 and shown as GB, each with two decimals. For example, 1536 gives "1.50 MB" and
     * 3145728 gives "3.00 GB". String.format uses the default locale, so the decimal separator can
     * vary.
     */
    public static String flowFormat(long value) {
        if (value < 0) return "0.00 MB";
        long mValue = value;
        String suffix = " MB";
        double douValue;
        if (mValue >= 1024 * 1024) {
            douValue = (double) mValue / (1024 * 1024);
            suffix = " GB";
        } else {
            douValue = ((double) mValue / 1024);
        }

        return String.format("%.2f", douValue) + suffix;
    }


    /**
     * The input is already in MB; from 1024 up it is divided once for GB. "#.##" drops trailing
     * zeros, so 512 gives "512MB" and 1536 gives "1.5GB".
     */
    public static String flowFormatMbDouble(double value) {
        if (value < 0) return "0MB";
        String suffix = "MB";
        double douValue = value;
        if (value >= 1024) {
            douValue /= 1024;
            suffix = "GB";
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(douValue) + suffix;
    }


    /**
     * Same as flowFormatMbDouble, but with a space before the unit, as in "1.5 GB".
     */
    public static String flowFormatMbDoubleBlank(double value) {
        if (value < 0) return "0 MB";
        String suffix = " MB";
        double douValue = value;
        if (value >= 1024) {
            douValue /= 1024;
            suffix = " GB";
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(douValue) + suffix;
    }


}

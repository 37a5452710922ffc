/*
 * logT logs at debug level under the fixed tag DO_VPN; logI logs at info level under the caller's
 * tag.
 */
package com.solrodor.common.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "DO_VPN";

    public static void logT(String msg) {
        Log.d(TAG, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }
}

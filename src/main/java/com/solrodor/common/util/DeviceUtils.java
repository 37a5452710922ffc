package com.solrodor.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class DeviceUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * n random lowercase letters and digits, e.g. "a1b2c3" for n = 6. Safe on any thread.
     */
    public static String getRandomCode(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(ThreadLocalRandom.current().nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The ANDROID_ID when it has at least 8 characters; otherwise a 32-character id made once
     * and kept under "SP_KEY_DEVICE_ID". Either way the same id on every call.
     */
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() >= 8) {
            return androidId;
        }
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(context);
        String deviceId = preferencesUtils.getString("SP_KEY_DEVICE_ID");
        if (deviceId.length() < 8) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferencesUtils.putString("SP_KEY_DEVICE_ID", deviceId);
        }
        return deviceId;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }
}

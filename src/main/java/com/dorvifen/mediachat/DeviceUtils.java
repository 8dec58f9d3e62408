/*
 * Derives a device id by hashing several build fields plus ANDROID_ID into hex text.
 */
package com.dorvifen.mediachat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class DeviceUtils {
    /**
     * The same build fields and ANDROID_ID always give the same id, in upper-case hex.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If ANDROID_ID is null, string concatenation appends the text null.
        String source = Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.PRODUCT + androidId;
        String deviceId = hashString(source).toUpperCase();
        Log.d("getDeviceId",deviceId);
        return deviceId;

    }

    // sdbm-style string hash
    public static String hashString(String string) {
        long h = 0;
        for (int i = 0, len = string.length(); i < len; i++) {
            // Equivalent to h*65599 + c, with long overflow wrapping; "AB" gives 65*65599+66 =
            // 4264001, which is hex 411041. A negative result prints as 16 hex digits.
            h = string.charAt(i) + (h << 6) + (h << 16) - h;
        }
        return Long.toHexString(h);
    }

}

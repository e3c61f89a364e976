package cn.calvitec.calvitec.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class SystemUtils {
    /** The id that tells this device apart for the pay server: the system's ANDROID_ID. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

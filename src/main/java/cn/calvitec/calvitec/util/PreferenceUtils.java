package cn.calvitec.calvitec.util;

import android.content.Context;

/**
 * Values kept in the app's "CalviTecPreference" preferences.
 */
public class PreferenceUtils {
    /** When storage access was last asked for, in milliseconds; 0 if never. */
    public static long getLastPermissionRequestTime(Context context) {
        return context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getLong("lastPermissionRequestTime", 0L);
    }

    public static void setLastPermissionRequestTime(Context context, long time) {
        context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit()
                .putLong("lastPermissionRequestTime", time).apply();
    }
}

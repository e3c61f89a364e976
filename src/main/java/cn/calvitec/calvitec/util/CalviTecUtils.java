package cn.calvitec.calvitec.util;

import android.content.Context;

/**
 * The settings that the screens read from the "CalviTecPreference" file.
 */
public class CalviTecUtils {
    /** The output folder for videos, or "default" for cn.calvitec/vout/. */
    public static String getVoutPath(Context context) {
        return context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getString("voutPath", "default");
    }

    /** The output takes the source's modification time. */
    public static boolean isSourceModifyTime(Context context) {
        return context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getBoolean("isSourceModifyTime", false);
    }
}

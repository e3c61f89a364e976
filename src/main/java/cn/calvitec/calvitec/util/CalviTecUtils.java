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

    /** The Samba screen's "encrypted transfer" box: SMB 3 with encryption instead of the fast SMB 2 mode. */
    public static boolean isSmbEncryptTransfer(Context context) {
        return context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getBoolean("NAS_PARAM_ENCRYPT_KEY", false);
    }
}

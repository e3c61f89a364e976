package cn.calvitec.calvitec.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The settings that the screens read from the "CalviTecPreference" file.
 */
public class CalviTecUtils {
    /** The output folder for videos, or "default" for cn.calvitec/vout/. */
    public static String getVoutPath(Context context) {
        return context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getString("voutPath", "default");
    }

    /** That folder as a file: the setting, or cn.calvitec/vout/ in shared storage for "default". */
    public static File getVoutDir(Context context) {
        String voutPath = getVoutPath(context);
        return "default".equals(voutPath)
                ? new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/") : new File(voutPath);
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

package cn.calvitec.calvitec.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder for temporary working files (the join's file list and fragments). It holds
 * nothing else, so callers may delete it whole; it is made again when next asked for.
 */
public class BitmapSaver {
    public static String getSdCardParentPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/cutcache");
        dir.mkdirs();
        return dir.getPath();
    }
}

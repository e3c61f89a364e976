package cn.calvitec.calvitec.util;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import java.io.IOException;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder for temporary working files (the join's and the cut's file lists, fragments, the editor's frames). It holds
 * nothing else, so callers may delete it whole; it is made again when next asked for.
 */
public class BitmapSaver {
    public static String getSdCardParentPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/cutcache");
        dir.mkdirs();
        return dir.getPath();
    }

    /** Writes the bitmap as a JPEG file named name in dir. */
    public static void save(Bitmap bitmap, String dir, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

package cn.calvitec.calvitec.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File name and path helpers.
 */
public class FileUtil {
    /** The last part of a path: "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Makes the file empty, creating it if needed. */
    public static void clearFile(String path) {
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            Log.e("FileUtil", "clearFile " + path + ": " + e);
        }
    }

    /** Appends text to the file, creating it if needed. */
    public static void appendToFile(String path, String text) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileUtil", "appendToFile " + path + ": " + e);
        }
    }

    /** Deletes a folder with all it holds. */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }
}

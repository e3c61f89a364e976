package cn.calvitec.calvitec.util;

/**
 * File name and path helpers.
 */
public class FileUtil {
    /** The last part of a path: "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

package cn.calvitec.calvitec.util;

import java.util.Random;

/**
 * File name and path helpers, and random strings for names and numbers.
 */
public class FileUtil {
    /** The last part of a path: "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** count random digits, e.g. for an order number. */
    public static String randomDigits(int count) {
        return randomOf("0123456789", count);
    }

    /** count random letters and digits, e.g. for a nonce. */
    public static String randomAlphanumeric(int count) {
        return randomOf("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", count);
    }

    private static String randomOf(String chars, int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

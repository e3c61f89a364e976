package cn.calvitec.calvitec.hw;

import okhttp3.FormBody;

/**
 * Outlined helpers that several classes share.
 */
public class MediaCodecHelper {
    /** The lower-cased text of s from index dot + off: (1, 1, "a.MP4") gives "mp4". */
    public static String lowerCaseSuffix(int dot, int off, String s) {
        return s.substring(dot + off).toLowerCase();
    }

    /** A form body with the one field name=value. */
    public static FormBody buildFormBody(String name, String value) {
        return new FormBody.Builder().add(name, value).build();
    }
}

package cn.calvitec.calvitec.hw;

import okhttp3.FormBody;

/**
 * Small helpers the app's classes share.
 */
public class MediaCodecHelper {
    /** A form body with the one field name=value. */
    public static FormBody buildFormBody(String name, String value) {
        return new FormBody.Builder().add(name, value).build();
    }
}

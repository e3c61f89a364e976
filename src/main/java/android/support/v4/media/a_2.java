package android.support.v4.media;

import android.util.Log;

/**
 * The app's own outlined helpers: string builders and log lines shared by many screens.
 */
public final class a_2 {
    public static StringBuilder s(String text) {
        return new StringBuilder(text);
    }

    /** Logs text followed by the object, at debug level. */
    public static void z(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    /** Appends text and logs the whole builder, at debug level. */
    public static void D(StringBuilder sb, String text, String tag) {
        sb.append(text);
        Log.d(tag, sb.toString());
    }
}

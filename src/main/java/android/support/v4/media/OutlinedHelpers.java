package android.support.v4.media;

import android.util.Log;

/**
 * The app's own outlined helpers: string builders and log lines shared by many screens.
 */
public final class OutlinedHelpers {
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** Logs text followed by the object, at debug level. */
    public static void logDebug(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    /** Appends text and logs the whole builder, at debug level. */
    public static void appendAndLogDebug(StringBuilder sb, String text, String tag) {
        sb.append(text);
        Log.d(tag, sb.toString());
    }

    // == Concat
    /** The worker thread count: the processor count, at least min. */
    public static int threadCount(int min) {
        return Math.max(Runtime.getRuntime().availableProcessors(), min);
    }

    /** dir + separator + name, built on sb. */
    public static String joinPath(java.io.File dir, StringBuilder sb, String separator, String name) {
        return sb.append(dir).append(separator).append(name).toString();
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    public static String concat(String text1, String text2) {
        return text1 + text2;
    }

    public static String appendToString(StringBuilder sb, String text1, String text2) {
        return sb.append(text1).append(text2).toString();
    }

    public static StringBuilder builder(String text1, int value, String text2) {
        return new StringBuilder(text1).append(value).append(text2);
    }

    public static StringBuilder builder(String text1, String text2) {
        return new StringBuilder(text1).append(text2);
    }

    public static StringBuilder builder(String text1, String text2, String text3) {
        return new StringBuilder(text1).append(text2).append(text3);
    }

    /** Logs text1 value1 text2 value2, at verbose level. */
    public static void logVerbose(String text1, int value1, String text2, int value2, String tag) {
        Log.v(tag, text1 + value1 + text2 + value2);
    }

    /** Appends the value and logs the whole builder, at verbose level. */
    public static void appendAndLogVerbose(StringBuilder sb, int value, String tag) {
        sb.append(value);
        Log.v(tag, sb.toString());
    }

    /** Appends text and logs the whole builder, at verbose level. */
    public static void appendAndLogVerbose(StringBuilder sb, String text, String tag) {
        sb.append(text);
        Log.v(tag, sb.toString());
    }

    // == Batch
    public static android.content.Intent intent(String action) {
        return new android.content.Intent(action);
    }

    /** Puts the layout into the shown dialog's window, closes it on an outside touch when asked,
     *  and returns the view with the id. */
    public static android.view.View setDialogContent(android.app.AlertDialog dialog, int layout, boolean cancelOnTouchOutside, int id) {
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog.getWindow().findViewById(id);
    }

    public static StringBuilder builder(String text1, String text2, String text3, String text4, String text5) {
        return new StringBuilder(text1).append(text2).append(text3).append(text4).append(text5);
    }
}

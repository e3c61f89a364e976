/*
 * Static helpers for the activities. They build content URIs and intents, release a metadata
 * retriever, do small integer arithmetic, and assemble log or display text. The StringBuilder
 * helpers change the builder passed in, so repeated calls on one builder add up. Those that return
 * a String return the builder's whole contents, not just the part they appended. No method keeps
 * state between calls.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no fields, and every method is static, so callers use it without an instance.
 */
public final class ActivityUtil {
    /**
     * A local file as a content URI of the app's file provider, for a player or share target to
     * read once granted: from Android 7 a file URI may not leave the app.
     */
    public static Uri contentUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // authority declared for the app. getUriForFile throws IllegalArgumentException for a file
        // outside the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Releases the retriever; a failure to release is only logged. */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w("ActivityUtil", "retriever release failed", e);
        }
    }

    public static int scaleInt(int value, int multiplier, int divisor1, int divisor2, int multiplier2) {
        // Integer division runs left to right and truncates at each step. For example, scaleInt(7,
        // 3, 2, 5, 10) gives 21, then 10, then 2, then 20. A zero divisor throws
        // ArithmeticException, and value * multiplier wraps around past the int range.
        return value * multiplier / divisor1 / divisor2 * multiplier2;
    }

    public static int logAndSum(String text1, String text2, String text3, String tag, int value1, int value2) {
        // The returned sum does not depend on the logged text.
        Log.d(tag, text1 + text2 + text3);
        return value1 + value2;
    }

    public static Intent buildActionIntent(String action, String extraName, Uri uri, String type) {
        // The URI travels as an extra under extraName, not as the intent's data. Only the action
        // and the MIME type select a receiver.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extraName, uri);
        intent.setType(type);
        return intent;
    }

    public static View setPopupBackgroundAndFind(PopupWindow popupWindow, View root, int viewId) {
        // The no-argument BitmapDrawable is empty, so it gives the popup a non-null but blank
        // background. The view lookup searches root, not the popup's content.
        Drawable drawable = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(drawable);
        return root.findViewById(viewId);
    }

    public static String formatDate(long timestamp, SimpleDateFormat format) {
        // timestamp is in epoch milliseconds and is rendered in the format's own pattern and time
        // zone. A SimpleDateFormat must not be shared across threads.
        return format.format(new Date(timestamp));
    }

    public static String appendStringResource(Context context, int resId, StringBuilder sb, String text) {
        // getString throws Resources.NotFoundException for an unknown resId.
        sb.append(context.getString(resId));
        sb.append(text);
        return sb.toString();
    }

    public static String getTrimmedText(EditText editText) {
        // An empty field gives "". Only leading and trailing whitespace is removed.
        return editText.getText().toString().trim();
    }

    public static String appendExceptionMessage(Exception e, StringBuilder sb) {
        // A null message is appended as the text "null".
        sb.append(e.getMessage());
        return sb.toString();
    }

    public static String concatWithInt(String text1, String text2, int value, String text3) {
        // The int is written in decimal, so ("a", "b", 5, "c") gives "ab5c".
        return text1 + text2 + value + text3;
    }

    public static String appendFileName(String path, StringBuilder sb) {
        sb.append(FileUtil.getFileName(path));
        return sb.toString();
    }

    public static String appendFormatted(String format, Object[] args, StringBuilder sb) {
        // The default locale controls number formatting, and a format that does not fit args
        // throws IllegalFormatException.
        sb.append(String.format(format, args));
        return sb.toString();
    }

    public static StringBuilder setTextAndBuild(EditText editText, String text, String text1, String text2, String text3) {
        editText.setText(text);
        // The returned builder is new and unrelated to editText. It starts with the three texts in
        // order, ready for more appends.
        return new StringBuilder().append(text1).append(text2).append(text3);
    }

    public static StringBuilder setTextAndNewBuilder(TextView textView, String path) {
        textView.setText(path);
        return new StringBuilder();
    }

    public static void logUriPath(Uri uri, StringBuilder sb, String tag) {
        // getPath is null for an opaque URI such as "tel:", and then "null" is logged.
        sb.append(uri.getPath());
        Log.d(tag, sb.toString());
    }

    public static void logTwoUriPaths(Uri uri1, StringBuilder sb, String separator, Uri uri2, String tag) {
        sb.append(uri1.getPath());
        sb.append(separator);
        sb.append(uri2.getPath());
        Log.d(tag, sb.toString());
    }

    public static void logUriPathParts(Uri uri, StringBuilder sb, String separator, String text, String tag) {
        sb.append(uri.getPath());
        sb.append(separator);
        sb.append(text);
        Log.d(tag, sb.toString());
    }

    public static void logIllegalArgument(String text, IllegalArgumentException e, String tag) {
        // Concatenation uses the exception's toString (class and message), so no stack trace is
        // logged.
        Log.e(tag, text + e);
    }

    public static void logNumberFormatError(String text, NumberFormatException e, String tag) {
        Log.e(tag, text + e);
    }

    public static void logVerboseConcat(String text1, String text2, String tag) {
        Log.v(tag, text1 + text2);
    }

    public static void logDebugConcat(String text1, String text2, String text3, String text4, String tag) {
        Log.d(tag, text1 + text2 + text3 + text4);
    }

    public static void appendFormatAndSuffix(String format, Object[] args, StringBuilder sb, String suffix) {
        sb.append(String.format(format, args));
        sb.append(suffix);
    }

    public static void logIntValue(StringBuilder sb, int value, String tag) {
        sb.append(value);
        Log.v(tag, sb.toString());
    }

    public static void logTranscodeBinder(StringBuilder sb, TranscodeBinderInterface binder, String tag) {
        sb.append(binder);
        Log.v(tag, sb.toString());
    }

    public static void setIntentDataAndType(StringBuilder sb, String path, Intent intent, String type) {
        sb.append(path);
        intent.setDataAndType(Uri.parse(sb.toString()), type);
    }

    public static boolean fileExists(String path) {
        // Also true for a directory. False when the path is missing or cannot be checked.
        return new File(path).exists();
    }
}

/*
 * Static helpers that each bundle a few Android UI or OkHttp steps into one call: toggling view
 * visibility, finding a view in a dialog's window, building a PopupWindow, appending to a
 * StringBuilder, rotating list-of-map rows, creating an OkHttpClient and a form POST call, and
 * starting FunctionActivity's target screen with an intent action. The helpers share no state, and
 * each one acts only on its arguments.
 */
package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ActivityHelper {

    /**
     * Both visibilities are applied before returning; the returned sum first + second does not
     * depend on the views.
     */
    public static int setVisibilities(TextView textView, int textVisibility, ImageView imageView, int imageVisibility, int first, int second) {
        textView.setVisibility(textVisibility);
        imageView.setVisibility(imageVisibility);
        return first + second;
    }

    public static View findDialogView(TextView textView, int visibility, AlertDialog dialog, int viewId) {
        textView.setVisibility(visibility);
        return dialog.getWindow().findViewById(viewId);
    }

    /**
     * The popup is built around view, then its content is replaced by contentView, so contentView
     * is what gets shown.
     */
    public static PopupWindow createPopupWindow(View view, int width, int height, boolean focusable, View contentView) {
        PopupWindow window = new PopupWindow(view, width, height, focusable);
        window.setContentView(contentView);
        return window;
    }

    /**
     * Appends to the caller's builder and returns its whole content, not just the number.
     */
    public static String appendNumber(int number, StringBuilder builder) {
        builder.append(String.valueOf(number));
        return builder.toString();
    }

    /**
     * The caller's map goes into the list before the parameter is reassigned, so the list keeps
     * the old map and the caller gets a fresh map holding only key to value.
     */
    public static Map addAndCreateMap(List list, Map map, String key, Integer value) {
        list.add(map);
        map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Only builds the POST call; nothing is sent until the caller runs execute or enqueue on the
     * returned Call.
     */
    public static Call buildCall(String url, FormBody body, OkHttpClient client) {
        Request request = (new Request.Builder()).url(url).post(body).build();
        return client.newCall(request);
    }

    public static OkHttpClient createHttpClient() {
        return (new OkHttpClient.Builder()).build();
    }

    public static void startActivityWithAction(FunctionActivity activity, Class<?> target, String action) {
        Intent intent = new Intent(activity, target);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    public static void appendAndSetText(StringBuilder builder, String text, TextView textView) {
        builder.append(text);
        textView.setText(builder.toString());
    }
}

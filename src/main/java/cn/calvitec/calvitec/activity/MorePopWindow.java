/*
 * Holds a context and an anchor view. openWebsite starts an ACTION_VIEW intent for a fixed web
 * address from the stored context.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class MorePopWindow {
    public Context context;
    public View anchor;
    public PopupWindow popup;

    /**
     * This is static and takes the window explicitly. startActivity throws
     * ActivityNotFoundException when no app can handle the URL.
     */
    public static void openWebsite(MorePopWindow window) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.videotool.example");
        intent.setData(content_url);
        window.context.startActivity(intent);
    }

    public MorePopWindow(Context context, View anchor){
        new Handler();
        new ArrayList<>();
        this.context = context;
        this.anchor = anchor;
    }
}

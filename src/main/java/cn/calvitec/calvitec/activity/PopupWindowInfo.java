package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Plain holder; values are stored as given with no checks, and popup stays null until assigned.
 */
public class PopupWindowInfo {
    public Context context;
    public View anchor;
    public PopupWindow popup;
    public String path;
    public int width;
    public int offsetX;
    public int offsetY;

    public PopupWindowInfo(Context context, View anchor, String path, int width, int offsetX, int offsetY ){
        this.context = context;
        this.anchor = anchor;
        this.path = path;
        this.width = width;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}

package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The video list's sort popup (by time or by size). Holds context and anchor; popup stays null
 * until VideoListActivity builds it.
 */
public class SortPopWindow {
    public Context context;
    public View anchor;
    public PopupWindow popup;

    public SortPopWindow(Context context, View anchor){
        this.context = context;
        this.anchor = anchor;
    }
}

package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Holds context and anchor; popup stays null until assigned.
 */
public class PopupWindowState {
    public Context context;
    public View anchor;
    public PopupWindow popup;

    public PopupWindowState(Context context, View anchor){
        this.context = context;
        this.anchor = anchor;
    }
}

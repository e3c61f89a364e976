package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Holds context and anchor; popup stays null until assigned elsewhere.
 */
public class PopupWindowHolder {
    public Context context;
    public View anchor;
    public PopupWindow popup;

    public PopupWindowHolder(Context context, View anchor){
        this.context = context;
        this.anchor = anchor;
    }
}

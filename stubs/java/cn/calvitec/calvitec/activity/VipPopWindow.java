/*
 * Stand-in for the VIP offer popup, which is a billing service and is not rebuilt: it holds what
 * its present handlers use (OkClickListener, DenyClickListener, DismissDialogListener,
 * OpenWeChatListener, VipPopWindowClickListener1..5), and nothing builds or shows it.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;

import cn.calvitec.calvitec.util.MyDialog;

public class VipPopWindow {
    public Context context;
    public MyDialog dialog;

    /** OK on the offer: the purchase is not rebuilt, so nothing is bought. */
    public static void handleOk(VipPopWindow popWindow) {
    }
}

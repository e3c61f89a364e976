/*
 * Click handler that dismisses the MyDialog passed to its constructor; the VipPopWindow reference
 * is stored alongside it, but onClick never reads it.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;

import cn.calvitec.calvitec.util.MyDialog;

class DismissDialogListener implements View.OnClickListener {
    public final VipPopWindow popWindow;

    public final MyDialog mDialog;

    public DismissDialogListener(VipPopWindow popWindow, MyDialog dialog) {
        this.popWindow = popWindow;
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }
}

/*
 * On a click, logs, dismisses the VipPopWindow's dialog, then hands the same window to the static
 * VipPopWindow.handleOk.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

class OkClickListener implements View.OnClickListener {
    public final VipPopWindow popWindow;

    public OkClickListener(VipPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        Log.v("VipPopWindow", "okBtn onClick");
        // Dismissal comes before handleOk, so the dialog is already closed when handleOk runs.
        popWindow.dialog.dismiss();
        VipPopWindow.handleOk(popWindow);
    }
}

/*
 * Closes its VipPopWindow's dialog on a click, logging the tap under the VipPopWindow tag; the
 * window is fixed at construction.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

class DenyClickListener implements View.OnClickListener {
    public final VipPopWindow popWindow;

    public DenyClickListener(VipPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        Log.v("VipPopWindow", "denyBtn onClick");
        popWindow.dialog.dismiss();
    }
}

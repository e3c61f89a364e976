/*
 * Cancel button of the all-files access dialog that the outputs entry shows: it logs the click and
 * closes the dialog, leaving access unchanged and settings unopened.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.util.MyDialog;

class OutputsAccessCancelListener implements View.OnClickListener {
    public final RightPopWindow popWindow;
    public final MyDialog dialog;

    public OutputsAccessCancelListener(RightPopWindow rightPopWindow, MyDialog myDialog) {
        this.popWindow = rightPopWindow;
        this.dialog = myDialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("RightPopWindow", "mDialogButtonCancel onClick");
        this.dialog.dismiss();
    }
}

package cn.calvitec.calvitec.util;

import android.util.Log;
import android.view.View;

/**
 * Cancel button handler that only logs and closes the dialog.
 */
class Permission$1 implements View.OnClickListener {
    public final MyDialog dialog;

    public Permission$1(MyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("Permission", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}

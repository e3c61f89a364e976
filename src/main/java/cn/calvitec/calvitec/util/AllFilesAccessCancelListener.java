/*
 * Cancel button of the all-files-access dialog: it logs the tap and only dismisses the dialog,
 * without opening settings or asking for the permission.
 */
package cn.calvitec.calvitec.util;

import android.util.Log;
import android.view.View;

class AllFilesAccessCancelListener implements View.OnClickListener {
    public final MyDialog dialog;

    public AllFilesAccessCancelListener(MyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("Permission", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}

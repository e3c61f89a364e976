/*
 * Closes the rename dialog on a cancel tap, so the typed name is discarded and no file is copied
 * or rescanned.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.util.RenameDialog;

class AoutCancelListener implements View.OnClickListener {

    private RenameDialog dialog;
    private AoutPopWindow owner;
    AoutCancelListener(AoutPopWindow owner, RenameDialog dlgObj){
        this.owner = owner;
        this.dialog = dlgObj;
    }

    public void onClick(View v) {
        Log.v("AoutPopWindow", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}

/*
 * Click handler for a MyDialog cancel button: it logs the tap under the folder chooser's log tag
 * and dismisses only that MyDialog, so the ChooseFolderDialog it was built with stays open.
 */
package cn.calvitec.calvitec.util;

import android.util.Log;
import android.view.View;

class CancelClickListener implements View.OnClickListener{
    public final ChooseFolderDialog chooser;
    public final MyDialog myDialog;

    public CancelClickListener(ChooseFolderDialog _chooser, MyDialog _dialog) {
        chooser = _chooser;
        myDialog = _dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("ChooseFolderDialog", "mDialogButtonCancel onClick");
        myDialog.dismiss();
    }
}

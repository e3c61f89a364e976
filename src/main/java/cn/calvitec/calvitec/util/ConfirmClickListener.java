/*
 * Click handler for a MyDialog confirm button: it logs the tap, dismisses that MyDialog and then
 * opens UdiskActivity through the chooser's stored context.
 */
package cn.calvitec.calvitec.util;

import android.util.Log;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener{
    public final ChooseFolderDialog chooser;
    public final MyDialog myDialog;

    public ConfirmClickListener(ChooseFolderDialog _chooser, MyDialog _dialog) {
        chooser = _chooser;
        myDialog = _dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("ChooseFolderDialog", "mDialogButtonConfirm onClick");
        myDialog.dismiss();
        // Requires the chooser's context to be an Activity, because openUdiskActivity casts it.
        ChooseFolderDialog.openUdiskActivity(chooser);
    }
}

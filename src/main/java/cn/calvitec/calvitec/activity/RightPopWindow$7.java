package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.util.MyDialog;

class RightPopWindow$7 implements View.OnClickListener {
    public final RightPopWindow this$0;
    public final MyDialog val$mDialog;

    public RightPopWindow$7(RightPopWindow rightPopWindow, MyDialog myDialog) {
        this.this$0 = rightPopWindow;
        this.val$mDialog = myDialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("RightPopWindow", "mDialogButtonCancel onClick");
        // Cancel only closes the dialog; all-files access stays missing and ManageVoutActivity is
        // not opened.
        this.val$mDialog.dismiss();
    }
}

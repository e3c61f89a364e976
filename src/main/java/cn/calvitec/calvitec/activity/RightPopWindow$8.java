package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.util.MyDialog;

class RightPopWindow$8 implements View.OnClickListener {
    public final RightPopWindow this$0;
    public final MyDialog val$mDialog;

    public RightPopWindow$8(RightPopWindow rightPopWindow, MyDialog myDialog) {
        this.this$0 = rightPopWindow;
        this.val$mDialog = myDialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("RightPopWindow", "mDialogButtonConfirm onClick");
        this.val$mDialog.dismiss();
        // Opens the system all-files access screen for this package. Nothing here waits for the
        // result, so the user must tap the menu entry again afterwards.
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        intent.setData(Uri.parse(android.support.v4.media.OutlinedHelpers.builder("package:").append(this.this$0.context.getPackageName()).toString()));
        this.this$0.context.startActivity(intent);
    }
}

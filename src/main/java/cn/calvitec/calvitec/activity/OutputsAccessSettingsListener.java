/*
 * Confirm button of the all-files access dialog shown by the outputs entry: it closes the dialog
 * and opens the system page where this app's all-files access is granted.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.util.MyDialog;

class OutputsAccessSettingsListener implements View.OnClickListener {
    public final RightPopWindow popWindow;
    public final MyDialog dialog;

    public OutputsAccessSettingsListener(RightPopWindow rightPopWindow, MyDialog myDialog) {
        this.popWindow = rightPopWindow;
        this.dialog = myDialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("RightPopWindow", "mDialogButtonConfirm onClick");
        this.dialog.dismiss();
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        // The data Uri is "package:" followed by the app's package name, which points that
        // settings page at this app.
        intent.setData(Uri.parse(android.support.v4.media.OutlinedHelpers.builder("package:").append(this.popWindow.context.getPackageName()).toString()));
        this.popWindow.context.startActivity(intent);
    }
}

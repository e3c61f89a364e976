/*
 * Confirm button of the all-files-access dialog: it closes the dialog, then opens the system
 * screen where the user can grant this app access to all files.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class AllFilesAccessSettingsListener implements View.OnClickListener {
    public final MyDialog dialog;
    public final Context context;

    public AllFilesAccessSettingsListener(MyDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Log.v("Permission", "mDialogButtonConfirm onClick");
        dialog.dismiss();
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        // The "package:" data Uri makes the settings screen open on this app's own entry instead
        // of the list of all apps.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }
}

/*
 * Handles the pop-up menu's outputs entry: it closes the pop-up, makes sure the app can read
 * external storage, and only then opens ManageVoutActivity. From API 30 it needs all-files access;
 * without it, a dialog appears whose buttons are handled by OutputsAccessCancelListener and
 * OutputsAccessSettingsListener. From API 23 it asks for the runtime storage permissions, at most
 * once per window, and otherwise sends the user to the app's settings. Below 23 it goes straight
 * on. When access is not already there, the click ends with a long toast instead of the activity,
 * so the user taps again after granting.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.Permission;
import cn.calvitec.calvitec.util.PreferenceUtils;

import java.util.ArrayList;

class OpenOutputsWithAccessListener implements View.OnClickListener {
    public final RightPopWindow popWindow;

    public OpenOutputsWithAccessListener(RightPopWindow rightPopWindow) {
        this.popWindow = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.popWindow.popup.dismiss();
        Context mContext = this.popWindow.context;
        int sdkInt = Build.VERSION.SDK_INT;
        // Set only where access is already in place; a request or dialog started on this click
        // leaves it false.
        boolean hasStoragePermission = false;
        if (sdkInt >= 30) {
            if (!Environment.isExternalStorageManager()) {
                Permission.show2(this.popWindow.context);
                // Ask the user to grant all-files access in the system settings
                MyDialog mDialog = new MyDialog(this.popWindow.context);
                mDialog.show();
                TextView titleView = (TextView) mDialog.findViewById(2131296634);
                TextView messageView = (TextView) mDialog.findViewById(2131296630);
                Button cancelButton = (Button) mDialog.findViewById(2131296628);
                Button confirmButton = (Button) mDialog.findViewById(2131296629);
                titleView.setText(2131689529);
                messageView.setText(2131689869);
                cancelButton.setText(2131689870);
                confirmButton.setText(2131689871);
                cancelButton.setOnClickListener(new OutputsAccessCancelListener(this.popWindow, mDialog));
                confirmButton.setOnClickListener(new OutputsAccessSettingsListener(this.popWindow, mDialog));
            } else {
                hasStoragePermission = true;
            }
        } else if (sdkInt >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            boolean requestRead;
            if (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                // Read from preferences and rewritten below whenever a request goes out, so taps
                // inside the window make no new request.
                long lastRequestTime = PreferenceUtils.getLastPermissionRequestTime(mContext);
                // Request again only if the last request is more than two days old, else open the app settings
                if (System.currentTimeMillis() - lastRequestTime > 172800000L) {
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    PreferenceUtils.setLastPermissionRequestTime(mContext, System.currentTimeMillis());
                    requestRead = true;
                } else {
                    // Inside the window nothing is requested; instead, the app-details settings
                    // page for this package opens, if any activity resolves it.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addFlags(268435456);
                    intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    }
                    requestRead = false;
                }
            } else {
                requestRead = false;
            }
            // WRITE is asked for only together with READ. With READ granted and WRITE missing,
            // nothing is requested and the click goes on.
            if (ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 && requestRead) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            // Example: on API 28 with neither permission and a last request three days old, the
            // list holds READ then WRITE. One request with code 1 goes out, and the toast below
            // ends this click.
            if (permissions.size() > 0) {
                Permission.show2(this.popWindow.context);
                String[] permissionArray = permissions.toArray(new String[permissions.size()]);
                ActivityCompat.requestPermissions((Activity) mContext, permissionArray, 1);
            } else if (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                hasStoragePermission = true;
            }
        } else {
            hasStoragePermission = true;
        }
        if (!hasStoragePermission) {
            Context toastContext = this.popWindow.context;
            Toast.makeText(toastContext, toastContext.getString(2131689912), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this.popWindow.context, ManageVoutActivity.class);
        intent.addFlags(131072);
        intent.setAction("android.intent.action.MAIN");
        this.popWindow.context.startActivity(intent);
    }
}

/*
 * Click listener shared by two unrelated targets, with mode choosing both the cast and the action.
 * Mode 0 treats the target as a ConcatPopWindow: it dismisses that popup, then opens the window's
 * file in a video player or shows a toast. Any other mode treats the target as a MyDialog and just
 * dismisses it.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;

public final class PopupActionClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;

    public PopupActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Target and mode must match, because pairing a mode with the wrong target type throws
        // ClassCastException at the cast.
        switch (mode) {
            case 0: {
                ConcatPopWindow popWindow = (ConcatPopWindow) target;
                // The popup is dismissed first, so it is gone whether playback starts, the path is
                // missing or no player exists.
                popWindow.mPopWindow.dismiss();
                String filePath = popWindow.mFilePath;
                if (filePath == null)
                    Toast.makeText(popWindow.mContext, R.string.pls_found_result_file, Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(ActivityUtil.contentUri(popWindow.mContext, new File(filePath)), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Only a resolvable intent is started; with no matching player the user gets a
                    // toast instead of ActivityNotFoundException.
                    ResolveInfo resolveInfo = popWindow.mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        popWindow.mContext.startActivity(intent);
                    } else {
                        Toast.makeText(popWindow.mContext.getApplicationContext(), R.string.pls_install_player, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default: {
                MyDialog mDialog = (MyDialog) target;
                Log.v("MainActivity", "mDialogButtonCancel onClick");
                mDialog.dismiss();
            }
        }

    }
}

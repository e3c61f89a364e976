/*
 * Dismisses the dialog and, instead of reusing the current output path, appends (1), (2) and so on
 * to outputFileName until a path does not exist, then starts the concat there.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;

class CancelDialogListener implements View.OnClickListener {

    final EditorActivity owner;
    private final MyDialog dialog;

    public CancelDialogListener(EditorActivity owner, MyDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("EditorActivity", "mDialogButtonCancel onClick");
        dialog.dismiss();
        String baseName = owner.outputFileName;
        String path;
        boolean ok = false;
        // look for a free name "base(n)" with n from 1 to 99
        for (int i = 1; i < 100; i++) {
            String name = baseName + "(" + i + ")";
            // Example: base clip with clip(1) on disk logs that path and moves on, so the path
            // built for clip(2) becomes outputFilePath.
            path = owner.buildOutputPath(name, owner.outputExtension);
            if (!new File(path).exists()) {
                ok = true;
                owner.outputFilePath = path;
                break;
            } else {
                Log.v("EditorActivity", "File : " + path + " exist, try another");
            }
        }
        if (ok) {
            owner.statusText.setText(R.string.ckexport);
            owner.state = 102;
            owner.startConcat();
        }
    }
}

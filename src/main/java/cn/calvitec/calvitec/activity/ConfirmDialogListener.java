/*
 * Confirms the export under the current outputFilePath: dismisses the dialog, sets the export
 * status text and state 102, deletes the matching cache file, then starts the concat.
 */
package cn.calvitec.calvitec.activity;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;

class ConfirmDialogListener implements View.OnClickListener {

    final EditorActivity owner;
    private final MyDialog dialog;

    public ConfirmDialogListener(EditorActivity owner, MyDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Log.v("EditorActivity", "mDialogButtonConfirm onClick");
        dialog.dismiss();
        owner.statusText.setText(R.string.ckexport);
        owner.state = 102;

        String outputFilePath = owner.outputFilePath;
        File sdDir = null;
        sdDir = Environment.getExternalStorageDirectory();

        // The cache file is <external storage>/cn.calvitec/cutcache/<base name of output>.cache.
        File dir = new File(sdDir, "cn.calvitec/" + "cutcache");
        // The cache is named after the output file, so a new export to the same name removes the
        // earlier cache before startConcat runs.
        String temptName = FileUtil.getFileNameWithoutExtension(outputFilePath);

        temptName += ".cache";

        String infoPath = dir.getPath() + "/" + temptName;

        if (infoPath != null)
            FileUtil.deleteFile(owner, infoPath);

        owner.startConcat();
    }
}

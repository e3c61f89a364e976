/*
 * Handles the "keep both" choice when the GIF output already exists. It closes the dialog and
 * looks for a numbered output name that is not yet taken. If one is found, it converts the input
 * into that name.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyDialog;

class GifKeepBothListener implements View.OnClickListener {
    public final GifActivity activity;
    public final MyDialog dialog;

    public GifKeepBothListener(GifActivity activity, MyDialog myDialog) {
        this.activity = activity;
        this.dialog = myDialog;
    }

    @Override
    public void onClick(View button) {
        Log.v("GifActivity", "mDialogButtonCancel onClick");
        this.dialog.dismiss();
        // Stays true only if a free name turns up. After the tries allowed while loopTime is below
        // 100 it becomes false and no conversion starts, with the dialog already closed.
        boolean rightOutput = true;
        int loopTime = 1;
        String prefix = this.activity.outputPrefix;
        // Look for a numbered output name that is not taken yet
        while (true) {
            if (loopTime >= 100) {
                rightOutput = false;
                break;
            }
            // The candidate is ActivityUtil.concatWithInt applied to prefix, "(", loopTime and
            // ")", with ".gif" added after it.
            String newOutPutPath = ActivityUtil.concatWithInt(prefix, "(", loopTime, ")") + ".gif";
            if (ActivityUtil.fileExists(newOutPutPath)) {
                // The next loopTime comes from ActivityUtil.logAndSum, called with the current
                // value and 1, together with a log line that names the taken file.
                loopTime = ActivityUtil.logAndSum("File : ", newOutPutPath, " exist, try another", "GifActivity", loopTime, 1);
            } else {
                this.activity.outputPath = newOutPutPath;
                break;
            }
        }
        if (rightOutput) {
            this.activity.statusView.setText(R.string.status_working);
            // State 101 is set before startGifConvert, the same as in GifOverwriteListener.
            this.activity.state = 101;
            this.activity.startGifConvert(this.activity.inputPath, this.activity.outputPath);
        }
    }
}

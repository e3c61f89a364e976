package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyDialog;

class GifActivity$22 implements View.OnClickListener {
    public final GifActivity this$0;
    public final MyDialog val$mDialog;

    public GifActivity$22(GifActivity activity, MyDialog myDialog) {
        this.this$0 = activity;
        this.val$mDialog = myDialog;
    }

    @Override
    public void onClick(View button) {
        Log.v("GifActivity", "mDialogButtonCancel onClick");
        this.val$mDialog.dismiss();
        boolean rightOutput = true;
        int loopTime = 1;
        String prefix = this.this$0.outputPrefix;
        // Look for a numbered output name that is not taken yet
        while (true) {
            // Only indices 1 to 99 are tried. If every name exists, outputPath stays unchanged and
            // no conversion starts.
            if (loopTime >= 100) {
                rightOutput = false;
                break;
            }
            // Built from the prefix, "(", loopTime and ")", then ".gif", giving a name such as
            // clip(3).gif.
            String newOutPutPath = ActivityUtil.concatWithInt(prefix, "(", loopTime, ")") + ".gif";
            if (ActivityUtil.fileExists(newOutPutPath)) {
                // The next index to try comes back from logAndSum.
                loopTime = ActivityUtil.logAndSum("File : ", newOutPutPath, " exist, try another", "GifActivity", loopTime, 1);
            } else {
                this.this$0.outputPath = newOutPutPath;
                break;
            }
        }
        // State and status change only when a free name was found.
        if (rightOutput) {
            this.this$0.statusView.setText(R.string.status_working);
            this.this$0.state = 101;
            this.this$0.startGifConvert(this.this$0.inputPath, this.this$0.outputPath);
        }
    }
}

package cn.calvitec.calvitec.activity;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;

class GifActivity$23 implements View.OnClickListener {
    public final GifActivity this$0;
    public final MyDialog val$mDialog;

    public GifActivity$23(GifActivity activity, MyDialog myDialog) {
        this.this$0 = activity;
        this.val$mDialog = myDialog;
    }

    @Override
    public void onClick(View button) {
        Log.v("GifActivity", "mDialogButtonConfirm onClick");
        this.val$mDialog.dismiss();
        this.this$0.statusView.setText(R.string.status_working);
        this.this$0.state = 101;
        // The cache entry lives under cn.calvitec/gifcache on external storage and is named from
        // outputPath's file name plus ".cache".
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/gifcache");
        String tempPath = FileUtil.getFileName(this.this$0.outputPath) + ".cache";
        String tempFile = cacheDir.getPath() + "/" + tempPath;
        String deletePath = tempFile;
        if (deletePath != null) {
            FileUtil.deleteFile(this.this$0, deletePath);
        }
        // The cache entry is deleted first, and then the conversion writes to the same outputPath
        // again.
        this.this$0.startGifConvert(this.this$0.inputPath, this.this$0.outputPath);
    }
}

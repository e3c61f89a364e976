/*
 * Handles the "overwrite" choice when the GIF output already exists. It closes the dialog, shows
 * the working status with state 101, and deletes the cache entry that matches the output. It then
 * converts again into the same outputPath.
 */
package cn.calvitec.calvitec.activity;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;

class GifOverwriteListener implements View.OnClickListener {
    public final GifActivity activity;
    public final MyDialog dialog;

    public GifOverwriteListener(GifActivity activity, MyDialog myDialog) {
        this.activity = activity;
        this.dialog = myDialog;
    }

    @Override
    public void onClick(View button) {
        Log.v("GifActivity", "mDialogButtonConfirm onClick");
        this.dialog.dismiss();
        this.activity.statusView.setText(R.string.status_working);
        this.activity.state = 101;
        // The cache entry lives under cn.calvitec/gifcache on external storage and is named from
        // outputPath's file name plus ".cache".
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/gifcache");
        String tempPath = FileUtil.getFileName(this.activity.outputPath) + ".cache";
        String tempFile = cacheDir.getPath() + "/" + tempPath;
        String deletePath = tempFile;
        if (deletePath != null) {
            FileUtil.deleteFile(this.activity, deletePath);
        }
        // The cache entry is deleted before startGifConvert is called, so it is already gone when
        // the new conversion begins.
        this.activity.startGifConvert(this.activity.inputPath, this.activity.outputPath);
    }
}

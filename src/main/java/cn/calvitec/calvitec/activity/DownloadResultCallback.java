/*
 * Reports an NfsDownloadTask's progress and outcome on the NfsActivity, which it reaches through
 * FolderSelectCallback and ChooseVideoClickListener. Progress feeds the activity's progress bar.
 * Success sets a status text and, after a delay, hands the saved file's URI to the activity. An
 * error sets a failure text.
 */
package cn.calvitec.calvitec.activity;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.NfsDownloadTask;

import java.io.File;

class DownloadResultCallback implements NfsDownloadTask.DownloadCallback {
    public final FolderSelectCallback outer;

    public DownloadResultCallback(FolderSelectCallback folderSelectCallback) {
        this.outer = folderSelectCallback;
    }

    @Override // cn.calvitec.calvitec.util.NfsDownloadTask.DownloadCallback
    public void onProgress(int i) {
        this.outer.outer.activity.progressBar.setProgress(i);
    }

    @Override // cn.calvitec.calvitec.util.NfsDownloadTask.DownloadCallback
    public void onSuccess(String str) {
        this.outer.outer.activity.statusView.setText(R.string.download_success);
        Log.d("NfsActivity", "Video saved to: " + str);
        Uri fromFile = Uri.fromFile(new File(str));
        // The saved path is wrapped as a file URI and handed to VideoSelectRunnable after 1000 ms.
        // A Handler built without arguments posts to the looper of the thread that calls
        // onSuccess.
        new Handler().postDelayed(new VideoSelectRunnable(this, fromFile), 1000);
    }

    @Override // cn.calvitec.calvitec.util.NfsDownloadTask.DownloadCallback
    public void onError(String str) {
        Log.e("NfsActivity", "Download error: " + str);
        this.outer.outer.activity.statusView.setText(R.string.download_failed);
    }
}

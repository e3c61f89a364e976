/*
 * The delayed step after a successful download. It hands the saved video's URI to
 * NfsActivity.onVideoSelected, which it reaches through DownloadResultCallback,
 * FolderSelectCallback and ChooseVideoClickListener.
 */
package cn.calvitec.calvitec.activity;

import android.net.Uri;

class VideoSelectRunnable implements Runnable {
    public final DownloadResultCallback callback;
    public final Uri videoUri;

    public VideoSelectRunnable(DownloadResultCallback downloadResultCallback, Uri uri) {
        this.callback = downloadResultCallback;
        this.videoUri = uri;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.callback.outer.outer.activity.onVideoSelected(this.videoUri);
    }
}

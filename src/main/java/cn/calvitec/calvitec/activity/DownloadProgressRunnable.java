/*
 * Polls DownloadManager for a single download id and mirrors the result onto a ProgressDialog.
 * Each pass queries the row, closes the cursor, posts any dialog change to the main looper, then
 * sleeps. A failed or vanished download dismisses the dialog, while a successful one gets its last
 * progress posted before the loop ends.
 */
package cn.calvitec.calvitec.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

/**
 * Polls a DownloadManager download (mode 0, the only mode).
 */
public final class DownloadProgressRunnable implements Runnable {

    public final int mode;
    /**
     * Both fields are typed Object and cast back in run(); the constructor stores only a
     * ProgressDialog and a DownloadManager in them.
     */
    public final Object dialog;
    public final Object manager;
    public final long downloadId;

    public DownloadProgressRunnable(long downloadId, DownloadManager manager, ProgressDialog dialog) {
        mode = 0;
        this.downloadId = downloadId;
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                DownloadManager downloadManager = (DownloadManager) manager;
                long id = downloadId;
                boolean isDownload = true;
                // Blocks and sleeps between polls, so it must run off the main thread. The loop
                // stops once the status reads STATUS_SUCCESSFUL or STATUS_FAILED, or the download
                // is no longer found.
                while (isDownload) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    // try-with-resources closes the cursor on every pass, including when the loop
                    // is left by break.
                    try (Cursor cursor = downloadManager.query(query)) {
                        if (cursor.moveToFirst()) {
                            // This variable holds the COLUMN_STATUS value, which is compared
                            // against the STATUS_ constants below.
                            int downloadBytes = cursor.getInt(cursor.getColumnIndex(
                                    DownloadManager.COLUMN_STATUS));
                            long soFarBytes = cursor.getInt(cursor.getColumnIndex(
                                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long totalBytes = cursor.getInt(cursor.getColumnIndex(
                                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (downloadBytes == DownloadManager.STATUS_FAILED) {
                                // The dialog is dismissed on the main looper, and break leaves the
                                // while loop, its innermost enclosing statement, not the switch.
                                new Handler(Looper.getMainLooper()).post(progressDialog::dismiss);
                                break;
                            }
                            // On success the flag is cleared, but this pass still posts the final
                            // percentage and sleeps once more before the loop ends.
                            if (downloadBytes == DownloadManager.STATUS_SUCCESSFUL) {
                                isDownload = false;
                            }

                            // The product is taken before dividing so integer math keeps
                            // precision. For example, 250 of 1000 bytes gives 25000 / 1000 = 25,
                            // whereas 250 / 1000 * 100 would give 0.
                            final int progress = (int) (soFarBytes * 100 / totalBytes);
                            // The value is copied into a final local so the lambda can capture it,
                            // and it is posted because the dialog is a view owned by the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(() -> progressDialog.setProgress(progress));
                        } else {
                            // No row for this id means the download is gone, so the dialog is
                            // closed and polling stops.
                            new Handler(Looper.getMainLooper()).post(progressDialog::dismiss);
                            break;
                        }
                    }
                    try {
                        // Waits 500 ms between polls, so progress updates about twice a second.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }
}

/*
 * Reacts to a DownloadManager completion broadcast for one known download id. It closes the
 * progress dialog, builds a package-install intent for the downloaded file, starts it through the
 * UpdateManager's context and then unregisters itself. On Android N and later, the file path is
 * read back from the download's local URI column and re-exposed as a FileProvider URI under the
 * package name plus ".fileprovider", which replaces the DownloadManager URI. The receiver must be
 * registered on updateManager.context, because that is the context it unregisters from.
 */
package cn.calvitec.calvitec.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Id returned when the download was enqueued; broadcasts carrying any other id are ignored.
     */
    private final long downloadId;
    private final ProgressDialog progressDialog;
    private final DownloadManager downloadManager;
    private final UpdateManager updateManager; // 用于访问 context

    public DownloadCompleteReceiver(UpdateManager manager, long id, ProgressDialog dialog, DownloadManager dm) {
        this.updateManager = manager;
        this.downloadId = id;
        this.progressDialog = dialog;
        this.downloadManager = dm;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields -1, so it matches only if downloadId itself is -1.
        long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (receivedId == downloadId) {
            progressDialog.dismiss();

            // 自动安装
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            // A null URI skips the install attempt, but the receiver is still unregistered at the
            // end of this branch.
            if (uri != null) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 使用 FileProvider
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    String filePath = null;
                    try (Cursor cursor = downloadManager.query(query)) {
                        if (cursor.moveToFirst()) {
                            String columnValue = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (columnValue != null) {
                                filePath = columnValue.replace("file://", "");
                            }
                        }
                    }
                    File file = new File(filePath);
                    uri = FileProvider.getUriForFile(updateManager.context,
                            updateManager.context.getPackageName() + ".fileprovider", file);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; any
                    // exception is logged and shown as a short toast instead of propagating.
                    updateManager.context.startActivity(installIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(updateManager.context, "安装失败", Toast.LENGTH_SHORT).show();
                }
            }

            // 注销此接收器
            updateManager.context.unregisterReceiver(this);
        }
    }
}

/*
 * Runs an SMB-to-local copy as an AsyncTask and relays its outcome to a DownloadCallback on the
 * main thread. doInBackground opens a fresh SmbManager connection, streams the remote file in
 * 8192-byte chunks, turns byte counts into whole percentages through a local progress listener,
 * and disconnects before returning. onProgressUpdate and onPostExecute forward to the callback
 * unless the task is marked cancelled. A cancel instead ends in onCancelled, which marks the task
 * cancelled and disconnects.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Downloads one SMB file into "cn.calvitec/nascache" under external storage on a worker thread. The
 * result string is either the absolute local path or an error message, and onPostExecute tells
 * them apart by a leading "/".
 */
public class SmbDownloadTask extends AsyncTask<Void, Integer, String> {
    /**
     * Held weakly, so the task does not keep the Context from being collected; get() can then
     * return null, which makes doInBackground fail with its Context message and makes
     * onPostExecute skip the toast.
     */
    public WeakReference<Context> contextRef;
    public String ip;
    public String username;
    public String password;
    public String shareName;
    public String remotePath;
    public String fileName;
    public DownloadCallback callback;
    public SmbManager manager;
    /**
     * Set only by onCancelled, which AsyncTask runs on the main thread after doInBackground
     * returns, so during the copy the loop relies on isCancelled() instead; once true, progress
     * and result callbacks are dropped.
     */
    public boolean cancelled = false;

    public interface DownloadCallback {
        void onProgress(int progress);
        void onSuccess(String localPath);
        void onError(String error);
    }

    public SmbDownloadTask(Context context, String ip, String username, String password,
                           String shareName, String remotePath, String fileName,
                           DownloadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.ip = ip;
        this.username = username;
        this.password = password;
        this.shareName = shareName;
        this.remotePath = remotePath;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Context context = contextRef.get();
    }

    @Override
    public String doInBackground(Void... voids) {
        // A new manager per task, so its connection serves only this download and is closed at the
        // end of doInBackground or by onCancelled.
        manager = new SmbManager();

        boolean encrypt = CalviTecUtils.isSmbEncryptTransfer(contextRef.get());
        
        // Try to connect
        if (!manager.connect(ip, username, password, shareName,encrypt)) {
            // connect has already closed its client when it returns false, so this early return
            // leaves nothing to disconnect.
            return "连接SMB服务器失败";
        }

        Context context = contextRef.get();
        if (context == null) {
            return "Context 为空";
        }

        // 创建本地存储目录
        File cacheDir =Environment.getExternalStorageDirectory();
        // Created here if absent; the exists() || mkdirs() test further down tries again and
        // routes to the directory error if the folder still is not there.
        File downloadDir = new File(cacheDir, "cn.calvitec/nascache");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        // Only onProgress does work; success and failure reach the caller through localFilePath
        // and the returned string, not through this listener.
        SmbManager.DownloadProgressListener listener = new SmbManager.DownloadProgressListener() {
            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                if (!cancelled) {
                    // Multiplying before dividing keeps small ratios from truncating to 0: 4096 of
                    // 8192 bytes gives 409600 / 8192 = 50.
                    int progress = (int) ((downloadedBytes * 100) / totalBytes);
                    publishProgress(progress);
                }
            }

            @Override
            public void onComplete(String localPath) {
                // Will be handled below
            }

            @Override
            public void onError(Exception e) {
                // Will be handled below
            }
        };

        // 下载到本地缓存目录
        String localFilePath = null;
        DiskShare diskShare = manager.diskShare;
        // Every branch that leaves localFilePath null ends in the fixed failure message at the
        // return.
        if (diskShare == null) {
            Log.e("SmbManager", "downloadWithProgress: SMB not connected");
            listener.onError(new Exception("SMB not connected"));
        } else if (downloadDir.exists() || downloadDir.mkdirs()) {
            // 替换文件名中的非法字符
            String safeName = fileName.replaceAll("[/\\\\:*?\"<>|]", "_");
            File localFile = new File(downloadDir, safeName);
            // Any earlier copy with the same name is removed, so each download starts from an
            // empty file.
            if (localFile.exists()) {
                localFile.delete();
            }

            com.hierynomus.smbj.share.File remoteFile = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                // Opens read-only with FILE_OPEN, so a missing remote path fails instead of
                // creating a file; FILE_SHARE_READ lets others keep reading the file meanwhile.
                remoteFile = diskShare.openFile(remotePath,
                        EnumSet.of(AccessMask.GENERIC_READ),
                        EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL),
                        EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ),
                        SMB2CreateDisposition.FILE_OPEN,
                        EnumSet.noneOf(SMB2CreateOptions.class));
                if (remoteFile == null) {
                    throw new Exception("Failed to open SMB file: " + remotePath);
                }
                // The end-of-file size is read once before copying and serves as the percentage
                // denominator.
                long totalBytes = remoteFile.getFileInformation().getStandardInformation().getEndOfFile();
                in = remoteFile.getInputStream();
                out = new FileOutputStream(localFile);

                byte[] buffer = new byte[8192];
                long downloadedBytes = 0;
                int read;
                // isCancelled() is tested before each read, so a cancel stops after the current
                // chunk and still reaches the flush below.
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedBytes += read;
                    listener.onProgress(downloadedBytes, totalBytes);
                }
                out.flush();
                listener.onComplete(localFile.getAbsolutePath());
                // Set only after the copy ends (the whole stream, or a cancel, whose result
                // onCancelled drops) and is flushed. On any failure it stays null and the task
                // returns "下载失败".
                localFilePath = localFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e("SmbManager", "downloadVideoWithProgress: failed", e);
                // 删除未完成的文件
                if (localFile.exists()) {
                    localFile.delete();
                }
                listener.onError(e);
            } finally {
                // Closes each stream that was actually opened. One close error does not skip the
                // later closes.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e("SmbManager", "downloadVideoWithProgress: close error", e);
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e("SmbManager", "downloadVideoWithProgress: close error", e);
                }
                try {
                    if (remoteFile != null) {
                        remoteFile.close();
                    }
                } catch (Exception e) {
                    Log.e("SmbManager", "downloadVideoWithProgress: close error", e);
                }
            }
        } else {
            listener.onError(new Exception("Cannot create directory"));
        }

        // Disconnect
        manager.disconnect();

        // Reached after disconnect on every path past a successful connect; a null path becomes
        // the fixed failure message, which has no leading "/".
        return localFilePath != null ? localFilePath : "下载失败";
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress published just before a cancel can still arrive here after onCancelled; the
        // cancelled flag drops it.
        if (callback != null && !cancelled) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(String localFilePath) {
        super.onPostExecute(localFilePath);

        // Without a callback nothing is reported, not even the failure toast.
        if (cancelled || callback == null) {
            return;
        }

        Context context = contextRef.get();
        // A returned path such as "/storage/emulated/0/cn.calvitec/nascache/a.mp4" goes to
        // onSuccess; the fixed failure texts do not start with "/" and go to onError plus a toast.
        if (localFilePath.startsWith("/") || localFilePath.startsWith("/storage")) {
            // download success
            callback.onSuccess(localFilePath);
        } else {
            // download fail
            callback.onError(localFilePath);
            if (context != null) {
                Toast.makeText(context, "下载失败: " + localFilePath, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCancelled(String s) {
        super.onCancelled(s);
        cancelled = true;
        // manager is null only if the task was cancelled before doInBackground created it.
        if (manager != null) {
            manager.disconnect();
        }
    }
}

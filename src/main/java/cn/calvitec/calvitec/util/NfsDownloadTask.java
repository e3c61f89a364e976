/*
 * Downloads one file from an NFS server into cn.calvitec/nascache under external storage, on
 * AsyncTask's background thread, and reports back through DownloadCallback. doInBackground creates
 * an NfsManager, connects, resolves the remote path and copies the file in 1 MiB chunks while
 * feeding an NfsDownloadProgressListener, then disconnects. The result string is either the local
 * absolute path or an error message, and onPostExecute tells them apart by a leading slash. The
 * cancelled flag, set in onCancelled, stops later progress and result callbacks.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import com.emc.ecs.nfsclient.nfs.NfsType;
import com.emc.ecs.nfsclient.nfs.io.Nfs3File;
import com.emc.ecs.nfsclient.nfs.io.NfsFileInputStream;

/**
 * NFS远程文件下载异步任务
 * 负责在后台线程中连接NFS服务器并下载远程文件，提供进度回调
 */
public class NfsDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * 下载回调接口
     * 提供进度和状态的回调通知
     */
    public interface DownloadCallback {
        /**
         * 下载进度更新回调
         * @param progress 进度百分比(0-100)
         */
        void onProgress(int progress);

        /**
         * 下载成功回调
         * @param localPath 本地文件路径
         */
        void onSuccess(String localPath);

        /**
         * 下载错误回调
         * @param error 错误信息
         */
        void onError(String error);
    }

    // 上下文引用，使用弱引用避免内存泄漏
    public WeakReference<Context> contextRef;

    // NFS连接参数
    public String host;           // 服务器地址
    public String mountOptions;   // 挂载选项
    public String remotePath;     // 远程文件路径
    public String fileName;       // 本地保存文件名
    public DownloadCallback callback;  // 下载回调
    public NfsManager manager;    // NFS管理器实例
    /**
     * Set only by onCancelled; read on the main thread by onProgressUpdate and onPostExecute.
     */
    public boolean cancelled = false;  // 取消标志

    /**
     * 构造方法
     * 初始化下载任务需要的参数
     *
     * @param context   上下文
     * @param host      NFS服务器地址
     * @param mountOptions NFS挂载选项
     * @param remotePath 要下载的远程文件路径
     * @param fileName  保存到本地的文件名
     * @param callback  回调接口，用于报告进度和结果
     */
    public NfsDownloadTask(Context context, String host, String mountOptions,
                           String remotePath, String fileName,
                           DownloadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.host = host;
        this.mountOptions = mountOptions;
        this.remotePath = remotePath;
        this.fileName = fileName;
        this.callback = callback;
    }

    /**
     * 供下载进度监听器发布进度
     */
    public static void postProgress(NfsDownloadTask task, Integer[] values) {
        // publishProgress is protected final in AsyncTask, so this static method lets other code
        // in the package send progress through the task to the main thread.
        task.publishProgress(values);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Context context = contextRef.get();
    }

    @Override
    public String doInBackground(Void... voids) {
        // 创建NFS管理器并连接
        manager = new NfsManager();
        // If the connect fails, a message is returned at once, before any local directory or file
        // is touched.
        if (!manager.connect(host, mountOptions)) {
            return "连接NFS服务器失败";
        }

        // 获取下载路径
        Context context = contextRef.get();
        // The context is held weakly; if it has been collected, the task returns an error message
        // instead of downloading.
        if (context == null) return "Context 为空";

        File downloadDir = Environment.getExternalStorageDirectory();
        // Files land in "cn.calvitec/nascache" under the external storage root.
        File nasCacheDir = new File(downloadDir, "cn.calvitec/nascache");
        if (!nasCacheDir.exists()) {
            nasCacheDir.mkdirs();
        }

        // 下载文件
        NfsManager.DownloadProgressListener listener = new NfsDownloadProgressListener(this);
        String localPath = null;
        if (manager.connected && manager.nfsClient != null) {
            if (nasCacheDir.exists() || nasCacheDir.mkdirs()) {
                // 替换文件名中的非法字符
                String safeName = fileName.replaceAll("[/\\\\:*?\"<>|]", "_");
                File localFile = new File(nasCacheDir, safeName);
                if (localFile.exists()) {
                    localFile.delete();
                }
                NfsFileInputStream input = null;
                FileOutputStream output = null;
                try {
                    Nfs3File remoteFile = manager.resolveFile(remotePath);
                    // Only regular files are copied; a directory or any other type throws and goes
                    // to the catch branch.
                    if (remoteFile.getAttributes().getType() != NfsType.NFS_REG) {
                        throw new Exception("Not a file: " + remotePath);
                    }
                    long total = remoteFile.length();
                    input = new NfsFileInputStream(remoteFile);
                    output = new FileOutputStream(localFile);
                    // The loop checks isCancelled before each read of up to 1 MiB, and after every
                    // write it reports the bytes so far against length().
                    byte[] buffer = new byte[1048576];
                    long downloaded = 0L;
                    int read;
                    while (!isCancelled() && (read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        downloaded += read;
                        listener.onProgress(downloaded, total);
                    }
                    output.flush();
                    listener.onComplete(localFile.getAbsolutePath());
                    localPath = localFile.getAbsolutePath();
                } catch (Exception e) {
                    Log.e("NfsManager", "downloadWithProgress: download failed", e);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    listener.onError(e);
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        Log.e("NfsManager", "downloadWithProgress: failed to close resources", e);
                    }
                }
            } else {
                Log.e("NfsManager", "downloadWithProgress: failed to create directory "
                        + nasCacheDir.getAbsolutePath());
                listener.onError(new Exception("Cannot create directory"));
            }
        } else {
            Log.e("NfsManager", "downloadWithProgress: NFS not connected");
            listener.onError(new Exception("NFS not connected"));
        }

        // Runs on every path once connect has succeeded, whether the copy worked or not.
        manager.disconnect();

        // On success this is an absolute path, which is what onPostExecute checks for.
        return localPath != null ? localPath : "下载失败";
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null && !cancelled) {
            int progress = values[0];
            callback.onProgress(progress);
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (cancelled || callback == null) return;

        // Success is recognised by a leading slash, since getAbsolutePath results start with one
        // and the error messages returned by doInBackground do not.
        if (result.startsWith("/") || result.startsWith("/storage")) {
            // 下载成功
            callback.onSuccess(result);
            Context context = contextRef.get();
        } else {
            // 下载失败
            callback.onError(result);
            Context context = contextRef.get();
            if (context != null) {
                // Errors also get a long toast, but only if the context still exists.
                Toast.makeText(context, "下载失败: " + result, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCancelled(String result) {
        super.onCancelled(result);
        // AsyncTask calls this instead of onPostExecute after cancellation; the flag also stops
        // any progress updates still waiting on the main thread.
        cancelled = true;
        if (this.manager != null) {
            this.manager.disconnect();
        }
    }
}

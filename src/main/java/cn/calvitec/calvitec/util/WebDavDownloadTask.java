/*
 * Downloads one remote WebDAV file on a background thread into the nascache folder of external
 * storage. Progress, success or failure go back to the main thread through DownloadCallback.
 * doInBackground opens its own WebDavManager, streams the file in 64 KB chunks to a local file,
 * publishes throttled percentages and disconnects. It returns either the absolute saved path or an
 * error message. The cancelled flag is set only in onCancelled and mutes later callbacks.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Runs one WebDAV download into the "cn.calvitec/nascache" folder on external storage. The String
 * result is either the saved file's absolute path or an error message, and onPostExecute tells the
 * two apart by the leading "/".
 */
public class WebDavDownloadTask extends AsyncTask<Void, Integer, String> {
    public WebDavManager manager;
    /**
     * Held weakly so a running download does not keep the context alive; if it has been cleared,
     * doInBackground stops with an error message.
     */
    public WeakReference<Context> contextRef;
    public DownloadCallback callback;
    public String url, username, password, remotePath, fileName;
    /**
     * Written by onCancelled and read by the progress listener and the UI callbacks; the read loop
     * itself checks isCancelled() instead.
     */
    public boolean cancelled = false;

    public interface DownloadCallback {
        void onProgress(int percent);
        void onSuccess(String path);
        void onError(String errorMsg);
    }

    public WebDavDownloadTask(Context context,
                              String url, String username, String password,
                              String remotePath, String fileName,
                              DownloadCallback callback) {
        this.contextRef = new WeakReference<Context>(context);
        this.url = url;
        this.username = username;
        this.password = password;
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
        manager = new WebDavManager();

        // Each run opens a fresh connection, and connect already lists the base directory, so an
        // unreachable server or rejected login ends the task here with a message that later
        // reaches onError.
        if (!manager.connect(url, username, password)) {
            return "连接WebDAV服务器失败";
        }

        Context context = contextRef.get();
        if (context == null) return "Context 为空";

        File cacheDir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/nascache");
        if (!cacheDir.exists()) cacheDir.mkdirs();

        WebDavManager.DownloadProgressListener progressListener = new WebDavManager.DownloadProgressListener() {
            @Override
            public void onProgress(long downloaded, long total) {
                // Integer division gives the percentage: 32768 of 131072 bytes is 25. A
                // non-positive total, such as the -1 fetchFileSize returns on failure, suppresses
                // progress entirely.
                if (!cancelled && total > 0) {
                    int percent = (int) (downloaded * 100 / total);
                    publishProgress(percent);
                }
            }

            @Override
            public void onComplete(String filePath) {
            }

            @Override
            public void onError(Exception e) {
            }
        };

        String resultPath = null;
        if (manager.sardine != null && manager.connected) {
            final int BUFFER_SIZE = 65536;

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                String fullUrl = manager.resolvePath(remotePath);
                Log.d("WebDavManager", "开始下载: " + fullUrl);
                is = ((OkHttpSardine) manager.sardine).get(fullUrl);

                // The size comes from a separate listing request made after the stream is open; it
                // only feeds the percentages and never limits how much is read.
                long totalBytes = manager.fetchFileSize(remotePath);
                Log.d("WebDavManager", "文件大小: " + totalBytes + " bytes");

                // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets
                // and pipe become underscores; a null name becomes "unknown".
                String safeFile = fileName == null ? "unknown" : fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
                File outFile = new File(cacheDir, safeFile);

                // 如果文件已存在，添加时间戳避免冲突
                if (outFile.exists()) {
                    String base = safeFile;
                    String ext = "";
                    // Only a dot after the first character splits off the extension, so "clip.mp4"
                    // becomes "clip_<millis>.mp4" while ".hidden" becomes ".hidden_<millis>"; an
                    // existing file is never overwritten.
                    int dot = safeFile.lastIndexOf('.');
                    if (dot > 0) {
                        base = safeFile.substring(0, dot);
                        ext = safeFile.substring(dot);
                    }
                    String newName = base + "_" + System.currentTimeMillis() + ext;
                    outFile = new File(cacheDir, newName);
                }

                fos = new FileOutputStream(outFile);

                // 分块读写实现进度监听
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                long downloadedBytes = 0;
                long lastProgressTime = System.currentTimeMillis();
                long progressInterval = 200; // 200ms更新一次进度，避免过于频繁

                // isCancelled() is checked before each read, so a cancel ends the loop within one
                // chunk.
                while (!isCancelled() && (bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                    downloadedBytes += bytesRead;

                    // 定期更新进度
                    long currentTime = System.currentTimeMillis();
                    // Progress is pushed at most about every 200 ms, plus once when the count
                    // reaches totalBytes, so the final 100 percent is not skipped.
                    if ((currentTime - lastProgressTime > progressInterval) ||
                            downloadedBytes == totalBytes) {

                        if (totalBytes > 0) {
                            progressListener.onProgress(downloadedBytes, totalBytes);
                            lastProgressTime = currentTime;
                        }
                    }
                }

                fos.flush();

                progressListener.onComplete(outFile.getAbsolutePath());
                Log.d("WebDavManager", "下载完成: " + outFile.getAbsolutePath());

                // Set only after the loop and flush succeed; any exception leaves it null, and the
                // method then returns the generic failure message.
                resultPath = outFile.getAbsolutePath();

            } catch (Exception e) {
                Log.e("WebDavManager", "下载失败: " + e.getMessage());
                progressListener.onError(e);
            } finally {
                try {
                    // Streams are closed on success and failure alike; close errors are only
                    // logged and do not change the result.
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    Log.e("WebDavManager", "关闭流失败: " + e.getMessage());
                }
            }
        } else {
            progressListener.onError(new Exception("未连接到 WebDAV 服务器"));
        }

        // The client is dropped on every path before the result goes to the main thread.
        if (manager != null) {
            manager.disconnect();
        }

        return resultPath != null ? resultPath : "下载失败";
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread; values[0] is the single percentage published per call.
        if (callback != null && !cancelled) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(String resultPath) {
        super.onPostExecute(resultPath);
        // Once cancelled, neither success nor error is reported.
        if (cancelled) return;

        if (callback != null) {
            // Any result starting with "/" counts as a saved path; the error messages returned by
            // doInBackground never start with a slash.
            if (resultPath != null && (resultPath.startsWith("/") ||
                    resultPath.startsWith("/storage") ||
                    resultPath.startsWith("/data"))) {
                callback.onSuccess(resultPath);
                Context context = contextRef.get();
            } else {
                String errorMsg = resultPath != null ? resultPath : "下载失败";
                callback.onError(errorMsg);
                Context context = contextRef.get();
                if(context != null) {
                    // Only failures show a toast, and only while the context is still alive.
                    Toast.makeText(context, "下载失败: " + errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCancelled(String s) {
        super.onCancelled(s);
        // Runs on the main thread after doInBackground returns, in place of onPostExecute.
        cancelled = true;
        if (manager != null) {
            manager.disconnect();
        }
    }
}

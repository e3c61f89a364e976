/*
 * Declares four callbacks: start, integer progress, completion with path, two flags and message,
 * and finish.
 */
package cn.calvitec.calvitec.rpath;

public interface DownloadCallback {
    void onStart();
    void onProgress(int progress);
    void onComplete(String path, boolean success, boolean showError, String message);
    void onFinish();
}

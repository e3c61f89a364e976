package cn.calvitec.calvitec.util;

/**
 * NfsDownloadProgressListener 类实现了 NfsManager 的下载进度监听器接口。
 * 该类用于在文件下载过程中发布下载进度。
 */
class NfsDownloadProgressListener
        implements NfsManager.DownloadProgressListener {
    public final NfsDownloadTask task;

    /**
     * 文件下载完成时的回调方法。
     *
     * @param localPath 下载完成的本地文件路径。
     */
    @Override
    public void onComplete(String localPath) {
        // 结果在onPostExecute中处理
    }

    /**
     * 文件下载过程中发生错误时的回调方法。
     *
     * @param e 导致下载失败的异常。
     */
    @Override
    public void onError(Exception e) {
        // 结果在onPostExecute中处理
    }

    /**
     * 文件下载进度更新时的回调方法。
     *
     * @param downloaded 已下载的数据量（字节）。
     * @param total 文件总大小（字节）。
     */
    @Override
    public void onProgress(long downloaded, long total) {
        // 如果任务未被取消，则计算进度百分比并发布进度更新
        if (!task.cancelled) {
            // The percentage is computed in long arithmetic before dividing, e.g. 524288 of
            // 2097152 bytes gives 25.
            int progress = (int) ((downloaded * 100L) / total);
            NfsDownloadTask.postProgress(task, new Integer[]{progress});
        }
    }

    public NfsDownloadProgressListener(NfsDownloadTask nfsDownloadTask) {
        this.task = nfsDownloadTask;
    }
}

/*
 * Runnable that, when run, calls onFinish on the callback of the DownloadAsyncTask given to its
 * constructor.
 */
package cn.calvitec.calvitec.rpath;

class DownloadAsyncTask$1 implements Runnable {
    public final DownloadAsyncTask this$0;

    public DownloadAsyncTask$1(DownloadAsyncTask this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.callback.onFinish();
    }
}

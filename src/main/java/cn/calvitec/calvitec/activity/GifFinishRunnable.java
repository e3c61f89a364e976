/*
 * Moves the end-of-GIF work onto GifActivity's UI thread by handing GifFinishUiRunnable to
 * runOnUiThread.
 */
package cn.calvitec.calvitec.activity;

class GifFinishRunnable implements Runnable {
    public final GifActivity activity;

    public GifFinishRunnable(GifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new GifFinishUiRunnable(this));
    }
}

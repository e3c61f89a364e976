/*
 * On the UI thread, calls CalviTec.showPrompt with the GifActivity and mode 1; as shown,
 * showPrompt has an empty body.
 */
package cn.calvitec.calvitec.activity;

class GifFinishUiRunnable implements Runnable {
    public final GifFinishRunnable finishRunnable;

    public GifFinishUiRunnable(GifFinishRunnable outer) {
        this.finishRunnable = outer;
    }

    @Override
    public void run() {
        CalviTec.showPrompt(this.finishRunnable.activity, 1);
    }
}

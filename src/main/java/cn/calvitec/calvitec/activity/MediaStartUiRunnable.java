/*
 * The UI-thread half of MediaStartRunnable: it shows CalviTec's prompt with argument 1 on the
 * activity that the runnable holds.
 */
package cn.calvitec.calvitec.activity;

class MediaStartUiRunnable implements Runnable {
    public final MediaStartRunnable startRunnable;

    public MediaStartUiRunnable(MediaStartRunnable mediaStartRunnable) {
        this.startRunnable = mediaStartRunnable;
    }

    @Override
    public void run() {
        CalviTec.showPrompt(this.startRunnable.activity, 1);
    }
}

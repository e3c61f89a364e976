/*
 * A runnable that may run on any thread and reposts its work to the activity's UI thread through
 * MediaStartUiRunnable.
 */
package cn.calvitec.calvitec.activity;

class MediaStartRunnable implements Runnable {
    public final NfsActivity activity;

    public MediaStartRunnable(NfsActivity nfsActivity) {
        this.activity = nfsActivity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new MediaStartUiRunnable(this));
    }
}

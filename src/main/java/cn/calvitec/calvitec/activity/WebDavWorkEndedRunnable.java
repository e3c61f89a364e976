/*
 * Moves the WebDAV screen's work-ended prompt from whichever thread runs this onto the activity's
 * UI thread, through WebDavWorkEndedUiRunnable.
 */
package cn.calvitec.calvitec.activity;

class WebDavWorkEndedRunnable implements Runnable {
    public final /* synthetic */ WebDAVActivity activity;

    public WebDavWorkEndedRunnable(WebDAVActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new WebDavWorkEndedUiRunnable(this));
    }
}

package cn.calvitec.calvitec.activity;

class WebDavWorkEndedUiRunnable implements Runnable {
    public final /* synthetic */ WebDavWorkEndedRunnable workEndedRunnable;

    public WebDavWorkEndedUiRunnable(WebDavWorkEndedRunnable outer) {
        super();
        this.workEndedRunnable = outer;
    }

    public void run() {
        // Runs on the UI thread: the "work ended" hook for the outer WebDAVActivity, code 1.
        CalviTec.showPrompt(this.workEndedRunnable.activity, 1);
    }
}

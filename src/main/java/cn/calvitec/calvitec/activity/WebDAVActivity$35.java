package cn.calvitec.calvitec.activity;

class WebDAVActivity$35 implements Runnable {
    public final /* synthetic */ WebDAVActivity this$0;

    public WebDAVActivity$35(WebDAVActivity activity) {
        super();
        this.this$0 = activity;
    }

    public void run() {
        // Can be run from any thread, because the notification is always posted to the UI thread.
        this.this$0.runOnUiThread(new WebDAVActivity$35$1(this));
    }
}

package cn.calvitec.calvitec.activity;

class WebDAVActivity$35$1 implements Runnable {
    public final /* synthetic */ WebDAVActivity$35 this$1;

    public WebDAVActivity$35$1(WebDAVActivity$35 outer) {
        super();
        this.this$1 = outer;
    }

    public void run() {
        // Runs on the UI thread and notifies the outer WebDAVActivity with code 1.
        CalviTec.notifyActivity(this.this$1.this$0, 1);
    }
}

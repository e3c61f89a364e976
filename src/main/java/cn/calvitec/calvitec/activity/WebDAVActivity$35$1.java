package cn.calvitec.calvitec.activity;

class WebDAVActivity$35$1 implements Runnable {
    public final /* synthetic */ WebDAVActivity$35 this$1;

    public WebDAVActivity$35$1(WebDAVActivity$35 outer) {
        super();
        this.this$1 = outer;
    }

    public void run() {
        // Runs on the UI thread: the "work ended" hook for the outer WebDAVActivity, code 1.
        CalviTec.showPrompt(this.this$1.this$0, 1);
    }
}

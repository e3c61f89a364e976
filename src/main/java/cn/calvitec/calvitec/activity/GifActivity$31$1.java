package cn.calvitec.calvitec.activity;

/**
 * Runs on the UI thread and passes state 1 for the outer activity.
 */
class GifActivity$31$1 implements Runnable {
    public final GifActivity$31 this$1;

    public GifActivity$31$1(GifActivity$31 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        CalviTec.showPrompt(this.this$1.this$0, 1);
    }
}

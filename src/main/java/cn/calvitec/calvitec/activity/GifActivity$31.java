package cn.calvitec.calvitec.activity;

/**
 * May run on any thread, so the state change is posted through runOnUiThread.
 */
class GifActivity$31 implements Runnable {
    public final GifActivity this$0;

    public GifActivity$31(GifActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void run() {
        this.this$0.runOnUiThread(new GifActivity$31$1(this));
    }
}

package callback;

/**
 * Called when the native worker thread of a probe or transcode ends.
 */
public interface ExitThreadCallback {
    void onExitThread();
}

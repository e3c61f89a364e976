package callback;

/**
 * Progress of a transcode: 0..100, then one 100 on success or -200 on failure.
 */
public interface ProgressCallback {
    void onProgress(int progress);
}

package callback;

/**
 * One probed media-info value per key, then (100, "") on success or (-200, "") on failure.
 */
public interface MediaInfoCallback {
    void onMediaInfo(int key, String value);
}

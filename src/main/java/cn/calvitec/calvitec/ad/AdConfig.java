package cn.calvitec.calvitec.ad;

/**
 * Stand-in for the ad configuration service, which is not rebuilt: it has no configuration to
 * give, and says so at once on the calling thread (the splash waits on the answer).
 */
public class AdConfig {
    public static void requestConfig(ResponseCallback callback) {
        callback.onFailure();
    }
}

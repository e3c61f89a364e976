/*
 * Callback interface for start, stop and finish events, each without arguments.
 */
package cn.calvitec.calvitec.ad;

public interface AdStateCallback {
    void onStart();
    void onStop();
    void onFinish();
}

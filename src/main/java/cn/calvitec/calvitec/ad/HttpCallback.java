/*
 * Declares three argument-free hooks for success, response and failure outcomes.
 */
package cn.calvitec.calvitec.ad;

public interface HttpCallback {
    void onSuccess();

    void onResponse();

    void onFailure();
}

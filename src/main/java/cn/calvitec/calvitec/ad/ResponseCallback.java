/*
 * Response callback with a plain success, a success carrying response info, and a failure.
 */
package cn.calvitec.calvitec.ad;

public interface ResponseCallback {
    public void onResponse();
    public void onSuccess();
    public void onSuccess(String response_info);
    public void onFailure();
}

/*
 * Result callback with two outcomes: onSuccess carries no data, and onFailure carries a message
 * string.
 */
package cn.calvitec.calvitec.taobaoke;

public interface HttpCallback {
    void onSuccess();
    void onFailure(String e);
}

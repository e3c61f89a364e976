/*
 * Handles the userInfoSync reply without parsing it: an HTTP 200 gives onSuccess() followed by
 * onResponse, any other code gives only onResponse, and a transport failure is logged and gives
 * onFailure.
 */
package cn.calvitec.calvitec.wxapi;

import android.support.v4.media.OutlinedHelpers;
import android.util.Log;

import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.ad.ResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PayHttpService$2 implements Callback {
    public final ResponseCallback httpCallback;

    public PayHttpService$2(ResponseCallback callback) {
        httpCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.v("PayHttpService", "onFailure e " + e);
        httpCallback.onFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read only so it can be logged; it is never parsed, so any 200 body counts as
        // success, even an empty one.
        String jsonStr = response.body().string();
        ActivityUtil.logIntValue(OutlinedHelpers.builder("onResponse code "), response.code(), "PayHttpService");
        if (200 ==  response.code()) {
            ActivityUtil.logVerboseConcat("PayHttpService.userInfoSync jsonStr ", jsonStr, "PayHttpService");
            httpCallback.onSuccess();
        }
        httpCallback.onResponse();
    }
}

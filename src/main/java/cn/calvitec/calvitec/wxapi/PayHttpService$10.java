/*
 * Turns the reply of the syncBuyPoints request into calls on a ResponseCallback. A transport
 * failure is logged and gives onFailure, an HTTP 200 whose body parses as JSON gives onSuccess(),
 * and a 200 body that does not parse gives onFailure; every reply that arrives then ends with
 * onResponse.
 */
package cn.calvitec.calvitec.wxapi;

import android.support.v4.media.OutlinedHelpers;
import android.util.Log;

import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.ad.ResponseCallback;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PayHttpService$10 implements Callback {
    public final ResponseCallback httpCallback;

    public PayHttpService$10(ResponseCallback callback) {
        httpCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.v("PayHttpService", "onFailure e " + e);
        httpCallback.onFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check, so it is consumed and available for logging
        // whatever the code.
        String jsonStr = response.body().string();
        ActivityUtil.logIntValue(OutlinedHelpers.builder("onResponse code "), response.code(), "PayHttpService");
        // Any other status, such as 500, skips both onSuccess and onFailure, so the caller hears
        // only onResponse.
        if (200 ==  response.code()) {
            ActivityUtil.logVerboseConcat("syncBuyPoints jsonStr ", jsonStr, "PayHttpService");
            try {
                JSONObject json = new JSONObject(jsonStr);
                String result = json.optString("result");

                if (null != result) {
                    Objects.requireNonNull(result);
                }

                httpCallback.onSuccess();
            } catch (JSONException e) {
                e.printStackTrace();

                httpCallback.onFailure();
            }
        }
        httpCallback.onResponse();
    }
}

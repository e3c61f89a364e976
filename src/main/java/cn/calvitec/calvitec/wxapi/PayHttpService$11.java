/*
 * Passes the "times" value from the getWaterMarkTimes reply to ResponseCallback.onSuccess(String)
 * as a string. A transport failure is logged and gives onFailure, and any reply that arrives,
 * whatever its code, ends with onResponse.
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

class PayHttpService$11 implements Callback {
    public final ResponseCallback httpCallback;

    public PayHttpService$11(ResponseCallback callback) {
        httpCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.v("PayHttpService", "onFailure e " + e);
        httpCallback.onFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String jsonStr = response.body().string();
        ActivityUtil.logIntValue(OutlinedHelpers.builder("onResponse code "), response.code(), "PayHttpService");
        if (200 ==  response.code()) {
            ActivityUtil.logVerboseConcat("getWaterMarkTimes jsonStr ", jsonStr, "PayHttpService");
            try {
                JSONObject json = new JSONObject(jsonStr);
                String result = json.optString("result");

                if (null != result) {
                    Objects.requireNonNull(result);
                }

                String configValue = json.optString("times");
                // optString gives an empty string for an absent key, so onSuccess fires only when
                // "times" is present; for {"times":3} it receives "3".
                if (null != configValue && configValue.length() > 0) {
                    httpCallback.onSuccess(configValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        httpCallback.onResponse();
    }
}

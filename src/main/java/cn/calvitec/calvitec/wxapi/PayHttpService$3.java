/*
 * Handles the getLevelPrice reply by handing the "outlet" value, as a string, to
 * onSuccess(String); the caller receives no other field of the reply. A transport failure is
 * logged and gives onFailure, and every reply that arrives, whatever its status, ends with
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

class PayHttpService$3 implements Callback {
    public final ResponseCallback httpCallback;

    public PayHttpService$3(ResponseCallback callback) {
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
            ActivityUtil.logVerboseConcat("PayHttpService.getLevelPrice jsonStr ", jsonStr, "PayHttpService");
            try {
                JSONObject json = new JSONObject(jsonStr);
                String result = json.optString("result");

                if (null != result) {
                    Objects.requireNonNull(result);
                }

                String price = json.optString("price");
                if (null != price) {
                    Objects.requireNonNull(price);
                }

                String outlet = json.optString("outlet");
                // A missing "outlet" key yields an empty string and no onSuccess; for
                // {"outlet":25} the callback gets "25".
                if (null != outlet && outlet.length() > 0) {
                    httpCallback.onSuccess(outlet);
                }
            } catch (JSONException e) {
                // A body that is not JSON only prints its stack trace, so the caller gets
                // onResponse without onSuccess or onFailure.
                e.printStackTrace();
            }
        }
        httpCallback.onResponse();
    }
}

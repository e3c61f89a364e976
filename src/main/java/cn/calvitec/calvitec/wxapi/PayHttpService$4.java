/*
 * Parses the getDisplayPrice JSON body and copies positive integer "price" and "outlet" values
 * into CalviTec.displayPrice and CalviTec.displayOutlet. The caller then gets onSuccess("") as a
 * completion signal carrying no data, followed by onResponse; a transport failure instead gives
 * only onFailure after a log line.
 */
package cn.calvitec.calvitec.wxapi;

import android.support.v4.media.OutlinedHelpers;
import android.util.Log;

import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.activity.CalviTec;
import cn.calvitec.calvitec.ad.ResponseCallback;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the getDisplayPrice reply by updating the static display values on CalviTec instead of
 * passing them to the caller.
 */
class PayHttpService$4 implements Callback {
    public final ResponseCallback httpCallback;

    public PayHttpService$4(ResponseCallback callback) {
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
        // A non-200 status leaves the CalviTec values alone and skips onSuccess, so the caller
        // gets only onResponse.
        if (200 ==  response.code()) {
            ActivityUtil.logVerboseConcat("PayHttpService.getDisplayPrice jsonStr ", jsonStr, "PayHttpService");
            try {
                JSONObject json = new JSONObject(jsonStr);
                String result = json.optString("result");
                if (null != result) {
                    Objects.requireNonNull(result);
                }

                String price = json.optString("price");
                // The string check skips absent keys. optInt then turns "12" into 12 but anything
                // it cannot parse into 0, which the > 0 test rejects, so the previous CalviTec
                // value stays.
                if (null != price && price.length() > 0) {
                    int iPrice = json.optInt("price");
                    if (iPrice > 0) {
                        CalviTec.displayPrice = iPrice;
                    }
                }

                String outlet = json.optString("outlet");
                // Same rule as for price: {"outlet":"5"} sets displayOutlet to 5, while
                // {"outlet":-1} keeps the old value.
                if (null != outlet && outlet.length() > 0) {
                    int iOutlet = json.optInt("outlet");
                    if (iOutlet > 0) {
                        CalviTec.displayOutlet = iOutlet;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This sits outside the try, so onSuccess("") fires for every 200 reply, even when the
            // body was not JSON and nothing in CalviTec changed.
            httpCallback.onSuccess("");
        }
        httpCallback.onResponse();
    }
}

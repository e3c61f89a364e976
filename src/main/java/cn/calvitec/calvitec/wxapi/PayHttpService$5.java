/*
 * Parses the getPointsPrice reply and, for each of the keys "ten", "thirty" and "eighty", stores a
 * positive integer value in CalviTec.points10Price, points30Price or points80Price. The callback
 * never receives the prices themselves: it gets onSuccess("") after any 200 reply, then onResponse
 * for every reply that arrives, while a transport failure is logged and gives onFailure.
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
 * Handles the getPointsPrice reply by writing the three point values into CalviTec statics.
 */
class PayHttpService$5 implements Callback {
    public final ResponseCallback httpCallback;

    public PayHttpService$5(ResponseCallback callback) {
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
        // Only a 200 reply touches the prices; a 404, for example, leaves all three statics as
        // they were and calls only onResponse.
        if (200 ==  response.code()) {
            ActivityUtil.logVerboseConcat("PayHttpService.getPointsPrice jsonStr ", jsonStr, "PayHttpService");
            try {
                JSONObject json = new JSONObject(jsonStr);
                String result = json.optString("result");
                if (null != result) {
                    Objects.requireNonNull(result);
                }

                String ten = json.optString("ten");
                // Each key is checked on its own, so a missing "ten" leaves points10Price unchanged
                // while "thirty" and "eighty" still update. Only positive ints count: "30" becomes
                // 30, but "0" or "x" is ignored.
                if (null != ten && ten.length() > 0) {
                    int iTen = json.optInt("ten");
                    if (iTen > 0) {
                        CalviTec.points10Price = iTen;
                    }
                }

                String thirty = json.optString("thirty");
                if (null != thirty && thirty.length() > 0) {
                    int iThirty = json.optInt("thirty");
                    if (iThirty > 0) {
                        CalviTec.points30Price = iThirty;
                    }
                }

                String eighty = json.optString("eighty");
                // For {"ten":10,"eighty":"99"} the steps set points10Price to 10 and points80Price
                // to 99 while points30Price keeps its prior value, since optInt also parses
                // numeric strings.
                if (null != eighty && eighty.length() > 0) {
                    int iEighty = json.optInt("eighty");
                    if (iEighty > 0) {
                        CalviTec.points80Price = iEighty;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after the catch as well, so a malformed body still reports onSuccess("")
            // with no price changed.
            httpCallback.onSuccess("");
        }
        httpCallback.onResponse();
    }
}

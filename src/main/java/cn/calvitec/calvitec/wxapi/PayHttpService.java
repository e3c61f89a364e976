/*
 * Builds a call carrying a form body of one key and value for a server endpoint and enqueues it,
 * leaving the reply to a callback: syncBuyPoints uses PayHttpService$10, getLeftPoints
 * PayHttpService$8 and getPointsPrice PayHttpService$5, while fetchVipInfo handles its reply
 * inline and stores it in SharedPreferences. Every method returns at once; results reach the
 * ResponseCallback later, from the callback.
 */
package cn.calvitec.calvitec.wxapi;

import android.content.SharedPreferences;
import android.support.v4.media.OutlinedHelpers;

import cn.calvitec.calvitec.activity.ActivityHelper;
import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.ad.ResponseCallback;
import cn.calvitec.calvitec.hw.MediaCodecHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpService {

    /**************************************************
     * functions for users
     *************************************************/

    // Fetches the VIP info for the given openid and stores it in the preferences.
    public static void fetchVipInfo(String openid, SharedPreferences pref, final ResponseCallback httpCallback) {
        OkHttpClient okHttpClient = ActivityHelper.createHttpClient();

        // The call is enqueued through a cast to OkHttp's RealCall, so buildCall must return that
        // concrete type or the cast throws ClassCastException.
        Call call = ActivityHelper.buildCall("https://www.videotool.example/pay/u_getvipinfo.php",
                MediaCodecHelper.buildFormBody("openid", openid), okHttpClient);
        ((RealCall) call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure here is neither logged nor followed by onResponse.
                httpCallback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                ActivityUtil.logIntValue(OutlinedHelpers.builder("onResponse code "), response.code(), "PayHttpService");
                // A non-200 code reaches only onResponse, and a 200 whose JSON cannot be parsed
                // reaches onFailure.
                if (200 ==  response.code()) {
                    ActivityUtil.logVerboseConcat("PayHttpService.getBuyStatus jsonStr ", jsonStr, "PayHttpService");
                    try {
                        JSONObject json = new JSONObject(jsonStr);

                        // All three keys are written on every parsed 200 reply: a key the server
                        // leaves out is stored as an empty string, so a level, device id or expiry
                        // from an earlier reply never survives.
                        SharedPreferences.Editor ed = pref.edit();

                        String vipLevel = json.optString("level");
                        if (null != vipLevel && vipLevel.length() > 0) {
                            ed.putString("vip_level", vipLevel);
                        } else {
                            ed.putString("vip_level", "");
                        }

                        String vipDevice = json.optString("deviceid");
                        if (null != vipDevice && vipDevice.length() > 0) {
                            ed.putString("vip_deviceid", vipDevice);
                        } else {
                            ed.putString("vip_deviceid", "");
                        }
                        String vipExpired = json.optString("expired_time");
                        if (null != vipExpired && vipExpired.length() > 0) {
                            ed.putString("vip_expired", vipExpired);
                        } else {
                            ed.putString("vip_expired", "");
                        }
                        // commit writes synchronously before onSuccess runs, so the caller can
                        // read the new values as soon as it is notified.
                        ed.commit();

                        // A successful parse ends with onSuccess alone; unlike the numbered
                        // handlers, onResponse is not called afterwards, so each reply here yields
                        // one callback method.
                        httpCallback.onSuccess();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpCallback.onFailure();
                    }
                } else {
                    httpCallback.onResponse();
                }
            }
        });
    }

    /**************************************************
     * functions for points
     *************************************************/

    // Asks the server to credit the points this device has paid for.
    public static void syncBuyPoints(String deviceId, ResponseCallback httpCallback) {
        // PayHttpService$10 calls onSuccess() for a parseable 200 body and onFailure for one that
        // is not JSON, then onResponse either way.
        ActivityHelper.buildCall("https://www.videotool.example/pay/u_syncbuypoints.php",
                MediaCodecHelper.buildFormBody("deviceid", deviceId), ActivityHelper.createHttpClient())
                .enqueue(new PayHttpService$10(httpCallback));
    }

    // Fetches the points this device has left; they reach onSuccess(String).
    public static void getLeftPoints(String deviceId, ResponseCallback httpCallback) {
        // PayHttpService$8 passes the "points" value as a string, for example "120", to
        // onSuccess(String) and skips it when the key is absent.
        ActivityHelper.buildCall("https://www.videotool.example/pay/u_getleftpoints.php",
                MediaCodecHelper.buildFormBody("deviceid", deviceId), ActivityHelper.createHttpClient())
                .enqueue(new PayHttpService$8(httpCallback));
    }

    // Fetches the prices of the 10/30/80-point packages of the given kind into CalviTec.
    public static void getPointsPrice(String type, ResponseCallback httpCallback) {
        // PayHttpService$5 writes the prices into CalviTec statics rather than returning them, so
        // the new values are read from CalviTec once onSuccess("") arrives.
        ActivityHelper.buildCall("https://www.videotool.example/pay/u_getpointsprice.php",
                MediaCodecHelper.buildFormBody("type", type), ActivityHelper.createHttpClient())
                .enqueue(new PayHttpService$5(httpCallback));
    }
}

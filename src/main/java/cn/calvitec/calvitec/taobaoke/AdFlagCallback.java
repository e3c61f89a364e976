/*
 * OkHttp callback for the ad-flag request: on a 200 reply it logs the body and parses it as a JSON
 * object to read its "flag" string. Network failures and other status codes produce no action.
 */
package cn.calvitec.calvitec.taobaoke;

import java.io.IOException;

import cn.calvitec.calvitec.activity.ActivityUtil;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AdFlagCallback implements okhttp3.Callback {
    public final XuanPinKu xuanPinKu;

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check, so every reply's body is consumed, and
        // string() also closes it.
        String jsonStr = response.body().string();
        if (200 == response.code()) {
            ActivityUtil.logVerboseConcat("getAdFlag jsonStr ", jsonStr, "XuanPinKu");
            try {
                JSONObject object = new JSONObject(jsonStr);
                String flag = object.optString("flag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public AdFlagCallback(XuanPinKu xuanPinKu) {
        this.xuanPinKu = xuanPinKu;
    }
}

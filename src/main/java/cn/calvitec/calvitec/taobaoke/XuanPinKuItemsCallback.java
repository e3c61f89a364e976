/*
 * OkHttp callback for the XuanPinKu items request that reports exactly one outcome to its
 * HttpCallback. An IOException goes to onFailure as text. A 200 reply whose body Gson maps to a
 * non-null ItemsResultJson goes to onSuccess. Malformed or empty bodies and other status codes go
 * to onFailure.
 */
package cn.calvitec.calvitec.taobaoke;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Objects;

import cn.calvitec.calvitec.activity.ActivityUtil;
import okhttp3.Call;
import okhttp3.Response;

class XuanPinKuItemsCallback implements okhttp3.Callback {
    public final XuanPinKu xuanPinKu;
    public final HttpCallback httpCallback;

    public XuanPinKuItemsCallback(XuanPinKu xuanPinKu, HttpCallback callback) {
        this.xuanPinKu = xuanPinKu;
        httpCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        httpCallback.onFailure(e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ActivityUtil.logIntValue(android.support.v4.media.OutlinedHelpers.builder("onResponse code "), response.code(), "XuanPinKu");
        // Non-200 replies close the response and are reported through onFailure.
        if (200 == response.code()) {
            // string() reads the whole body into memory and closes it, so it may be read only
            // once.
            String jsonStr = response.body().string();

            Gson gson = new Gson();
            ItemsResultJson json;
            try {
                json = gson.fromJson(jsonStr, ItemsResultJson.class);
                // An empty body makes fromJson return null, and this check turns it into an
                // exception that the catch reports as a failure.
                Objects.requireNonNull(json);
            } catch (RuntimeException e) {
                httpCallback.onFailure(e.toString());
                return;
            }

            httpCallback.onSuccess();
        } else {
            response.close();
            httpCallback.onFailure("onResponse code " + response.code());
        }
    }
}

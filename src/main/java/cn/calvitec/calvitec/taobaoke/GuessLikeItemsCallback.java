/*
 * OkHttp callback that turns a GuessLike items request into one HttpCallback outcome. Network
 * errors, non-200 codes and bodies that Gson cannot map to ItemsResultJson go to onFailure with a
 * message. A body that parses goes to onSuccess. Each path calls the HttpCallback exactly once.
 */
package cn.calvitec.calvitec.taobaoke;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Objects;

import cn.calvitec.calvitec.activity.ActivityUtil;
import okhttp3.Call;
import okhttp3.Response;

class GuessLikeItemsCallback implements okhttp3.Callback {
    public final GuessLike guessLike;
    public final HttpCallback httpCallback;

    public GuessLikeItemsCallback(GuessLike guessLike, HttpCallback callback) {
        this.guessLike = guessLike;
        httpCallback = callback;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // The exception text is handed on before the failure is logged.
        httpCallback.onFailure(e.toString());
        Log.v("GuessLike", "onFailure exception : " + e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ActivityUtil.logIntValue(android.support.v4.media.OutlinedHelpers.builder("onResponse code "), response.code(), "GuessLike");
        // Only a 200 reply can reach onSuccess; any other code is reported through onFailure.
        if (200 == response.code()) {
            String jsonStr = response.body().string();

            Gson gson = new Gson();
            ItemsResultJson json;
            try {
                // Gson returns null for an empty body, and requireNonNull turns that into an
                // exception. The catch then reports it the same way as malformed JSON.
                json = gson.fromJson(jsonStr, ItemsResultJson.class);
                Objects.requireNonNull(json);
            } catch (RuntimeException e) {
                httpCallback.onFailure(e.toString());
                return;
            }

            int totalCount = 0;

            Log.v("GuessLike", "total_count " + totalCount);

            httpCallback.onSuccess();
        } else {
            // The body is not read on this path, so it is closed here to release the connection.
            response.close();
            httpCallback.onFailure("onResponse code " + response.code());
        }
    }
}

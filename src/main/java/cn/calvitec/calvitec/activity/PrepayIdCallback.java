/*
 * OkHttp callback for the prepay-order request. On a 200 reply it reads prepay_id from the JSON
 * body and passes it to PointActivity.sendPayRequest, the next step of the purchase. A network
 * failure shows a toast on the UI thread. A missing id or bad JSON is only logged, and non-200
 * replies are ignored.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PrepayIdCallback implements Callback {
    public final PointActivity activity;

    public PrepayIdCallback(PointActivity pointActivity) {
        this.activity = pointActivity;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Log.v("PointActivity", "getPrepayIdPoints onFailure 1 " + iOException);
        // OkHttp calls back on a background thread, so the toast is posted to the UI thread.
        this.activity.runOnUiThread(() ->
                Toast.makeText(this.activity.getApplicationContext(), R.string.wechat_uninstall, 1).show());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check. string() consumes it, so it can be read only
        // once.
        String string = response.body().string();
        if (200 == response.code()) {
            try {
                // optString returns an empty string when the key is absent, which the length check
                // below treats as a failure.
                String optString = new JSONObject(string).optString("prepay_id");
                if (optString != null && optString.length() > 0) {
                    PointActivity.sendPayRequest(this.activity, optString);
                } else {
                    Log.v("PointActivity", "getPrepayIdPoints onFailure 2 ");
                }
            } catch (JSONException e) {
                Log.v("PointActivity", "getPrepayIdPoints onFailure 3 " + e);
            }
        }
    }
}

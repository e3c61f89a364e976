/*
 * OkHttp callback for the sign request, the last step of the purchase. On a 200 reply with a
 * non-empty body, it stores the whole body as the PayReq's sign and sends the request to WeChat
 * through the activity's wxApi. A network failure shows a toast on the UI thread. An empty body is
 * logged, and other status codes are ignored.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SignCallback implements Callback {
    public final PointActivity activity;
    public final PayReq request;

    public SignCallback(PointActivity pointActivity, PayReq payReq) {
        this.activity = pointActivity;
        this.request = payReq;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Log.v("PointActivity", "sign onFailure 1 " + iOException);
        this.activity.runOnUiThread(() ->
                Toast.makeText(this.activity.getApplicationContext(), R.string.wechat_uninstall, 1).show());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String string = response.body().string();
        if (200 == response.code()) {
            if (string == null || string.length() <= 0) {
                Log.v("PointActivity", "sign onFailure 2 ");
                return;
            }
            // The body is used as the signature verbatim, with no parsing or trimming.
            this.request.sign = string;
            this.activity.wxApi.sendReq(this.request);
        }
    }
}

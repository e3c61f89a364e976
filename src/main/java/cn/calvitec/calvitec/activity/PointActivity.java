/*
 * A screen for buying points with WeChat Pay and showing the device's remaining balance. Three
 * radio buttons act as one exclusive group for the 10, 30 and 80 point packs. The buy button
 * passes the checked pack to createPrepayOrder; the server reply goes to PrepayIdCallback, which
 * calls sendPayRequest, and the signing reply goes to SignCallback, which hands the signed PayReq
 * to WeChat. refreshPoints reloads the balance on creation, on the refresh button and on the
 * payment-success broadcast. Both receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.SystemUtils;
import cn.calvitec.calvitec.wxapi.AccountManager;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class PointActivity extends Activity {
    public static final int ZERO = 0;
    public TextView pointsText;
    public ProgressBar progressBar;
    /**
     * Filled from SystemUtils in onCreate. It is sent in the order's attach field and used for the
     * balance sync and lookup.
     */
    public String deviceId;
    /**
     * Holds the pack buttons in the order 10, 30, 80. The click handlers iterate it to keep one
     * checked and to find the checked one.
     */
    public List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Created and registered with the app id at the end of onCreate. sendPayRequest does nothing
     * while it is null.
     */
    public IWXAPI wxApi;

    /**
     * Closes this screen when the app-wide finish broadcast arrives.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "PointActivity");
            finish();
        }
    };

    /**
     * Reloads the balance when the payment-success broadcast arrives.
     */
    public BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "PointActivity");
            refreshPoints();
        }
    };

    /**
     * Asks the payment server for a prepay id. pointsType picks the pack size for the description
     * and attach fields: 0 gives 10, 1 gives 30, 2 gives 80, and any other value gives 10. price
     * is in fen and is sent unchanged as total. The reply arrives asynchronously in
     * PrepayIdCallback. Without WeChat installed, only a toast is shown.
     */
    public static void createPrepayOrder(PointActivity activity, int pointsType, int price) {
        Log.d("PointActivity", "购买类型: " + pointsType + ", 价格: " + price + "分");
        if (!activity.wxApi.isWXAppInstalled()) {
            Toast.makeText(activity.getApplicationContext(), R.string.wechat_uninstall, Toast.LENGTH_SHORT).show();
        } else {
            String points;
            switch (pointsType) {
                case 0:
                    points = "10";
                    break;

                case 1:
                    points = "30";
                    break;

                case 2:
                    points = "80";
                    break;

                default:
                    points = "10";
                    break;
            }
            String totalPrice = String.valueOf(price);
            // The trade number is the prefix 121, then the local time in the 14-character
            // yyyyMMddHHmmss form, then FileUtil.randomDigits(15).
            StringBuilder tradeNoBuilder = new StringBuilder();
            tradeNoBuilder.append("121");
            tradeNoBuilder.append(
                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));
            tradeNoBuilder.append(FileUtil.randomDigits(15));
            String outTradeNo = tradeNoBuilder.toString();
            // attach joins the device id and pack size, for example device abc buying 30 gives
            // abc_ATTACH_FIELD_30.
            String deviceAndPointsStr = activity.deviceId + "_ATTACH_FIELD_" + points;
            OkHttpClient client = ActivityHelper.createHttpClient();
            FormBody requestBody = new FormBody.Builder()
                    .add("out_trade_no", outTradeNo)
                    .add("appid", "YOUR_WECHAT_APP_ID")
                    .add("description", activity.getString(R.string.pay_goods_body) + "("
                            + points + ")")
                    .add("notify_url", "https://www.payments.example/pay/v3/notify_url_points.php")
                    .add("total", totalPrice)
                    .add("attach", deviceAndPointsStr)
                    .build();
            Call call = ActivityHelper.buildCall("https://www.payments.example/pay/v3/prepayid_points.php", requestBody, client);
            call.enqueue(new PrepayIdCallback(activity));
        }
    }

    /**
     * Builds the PayReq for a prepay id, then asks the sign endpoint for its signature.
     * SignCallback sends the request only after the signature arrives. The nonce and timestamp
     * posted here are the same values placed in the PayReq, so the signature covers the fields
     * WeChat receives.
     */
    public static void sendPayRequest(PointActivity activity, String prepayId) {
        if (activity.wxApi != null) {
            if (!activity.wxApi.isWXAppInstalled()) {
                Toast.makeText(activity.getApplicationContext(), R.string.wechat_uninstall,
                        Toast.LENGTH_LONG).show();
            } else {
                PayReq payReq = new PayReq();
                payReq.appId = "YOUR_WECHAT_APP_ID";
                payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
                payReq.prepayId = prepayId;
                payReq.packageValue = "Sign=WXPay";
                payReq.nonceStr = FileUtil.randomAlphanumeric(32);
                // The timestamp is in whole seconds, for example 12345 ms becomes "12".
                payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

                OkHttpClient client = ActivityHelper.createHttpClient();
                FormBody requestBody = new FormBody.Builder()
                        .add("appid", payReq.appId)
                        .add("timestamp", payReq.timeStamp)
                        .add("noncestr", payReq.nonceStr)
                        .add("prepayid", payReq.prepayId)
                        .build();
                Call call = ActivityHelper.buildCall("https://www.payments.example/pay/v3/sign.php", requestBody, client);
                call.enqueue(new SignCallback(activity, payReq));
            }
        }
    }

    /**
     * The bar is looked up lazily because the receiver can call this method. AccountManager runs
     * on a new thread, and only the view updates go back through runOnUiThread. Each call starts
     * its own thread.
     */
    public final void refreshPoints() {
        if (this.progressBar == null) {
            this.progressBar = findViewById(R.id.point_progress);
        }
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                AccountManager.syncBuyPoints(PointActivity.this.deviceId);
                final int i = AccountManager.getLeftPoints(PointActivity.this.deviceId);
                PointActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        PointActivity.this.pointsText.setText(PointActivity.this.getString(R.string.left_points_title) + i);
                        // An IllegalArgumentException while hiding the bar is swallowed so it
                        // cannot crash the UI thread.
                        try {
                            ProgressBar progressBar = PointActivity.this.progressBar;
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Resets CalviTec's shared startTime to 0 each time this screen is created.
        CalviTec.startTime = (long) ZERO;
        registerReceiver(this.finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        registerReceiver(this.pointsReceiver, new IntentFilter("cn.calvitec.calvitec.wxpay.success"));
        // The window feature must be requested before setContentView, and its title layout set
        // afterwards.
        requestWindowFeature(7);
        setContentView(R.layout.activity_point);
        getWindow().setFeatureInt(7, R.layout.layout_custom_title_page);
        this.deviceId = SystemUtils.getDeviceId(this);
        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.v("PointActivity", "mBackImageView onClick");
                PointActivity.this.finish();
            }
        });
        RadioButton radioButton10 = findViewById(R.id.radio_10);
        RadioButton radioButton30 = findViewById(R.id.radio_30);
        RadioButton radioButton80 = findViewById(R.id.radio_80);
        this.radioButtons.add(radioButton10);
        this.radioButtons.add(radioButton30);
        this.radioButtons.add(radioButton80);
        // Makes the three buttons behave as one exclusive group. It unchecks all of them, rechecks
        // the tapped one, then logs the choice. An unknown id skips the log.
        View.OnClickListener funClicker = new View.OnClickListener() {
            public void onClick(View view) {
                String str;
                for (RadioButton radioButton : radioButtons) {
                    radioButton.setChecked(false);
                }
                ((RadioButton) view).setChecked(true);
                int id = view.getId();
                if (id == R.id.radio_10) {
                    str = "选择了10次";
                } else if (id == R.id.radio_30) {
                    str = "选择了30次";
                } else if (id != R.id.radio_80) {
                    return;
                } else {
                    str = "选择了80次";
                }
                Log.d("PointActivity", str);
            }
        };
        radioButton10.setOnClickListener(funClicker);
        radioButton30.setOnClickListener(funClicker);
        radioButton80.setOnClickListener(funClicker);
        // The 10-point pack starts checked, so buying without touching the buttons orders that
        // pack.
        radioButton10.setChecked(true);
        ((Button) findViewById(R.id.refresh_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshPoints();
            }
        });
        ((Button) findViewById(R.id.buy_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finds the first checked button; the click handler above keeps at most one
                // checked. The ids map to pack types 0, 1 and 2 with the matching CalviTec price.
                // No checked button, or an unknown id, does nothing.
                Iterable iterableRadioButtons = radioButtons;
                RadioButton radioButton = null;
                Iterator iterover = iterableRadioButtons.iterator();
                while (true) {
                    if (!iterover.hasNext()) {
                        break;
                    }
                    RadioButton radioButttonChecked = (RadioButton) iterover.next();
                    if (radioButttonChecked.isChecked()) {
                        radioButton = radioButttonChecked;
                        break;
                    }
                }
                if (radioButton != null) {
                    int id = radioButton.getId();
                    if (id == R.id.radio_10) {
                        PointActivity.createPrepayOrder(PointActivity.this, 0, CalviTec.points10Price);
                    } else if (id == R.id.radio_30) {
                        PointActivity.createPrepayOrder(PointActivity.this, 1, CalviTec.points30Price);
                    } else {
                        if (id != R.id.radio_80) {
                            return;
                        }
                        PointActivity.createPrepayOrder(PointActivity.this, 2, CalviTec.points80Price);
                    }
                }
            }
        });
        // The labels read CalviTec's price fields right after this call. Each label shows fen as
        // yuan through a double, for example 600 shows ¥6.0 and 1990 shows ¥19.9.
        AccountManager.updatePointsPrice("7");
        ((TextView) findViewById(R.id.points_10_price)).setText("¥" + String.valueOf(((double) CalviTec.points10Price) / 100.0D));
        ((TextView) findViewById(R.id.points_30_price)).setText("¥" + String.valueOf(((double) CalviTec.points30Price) / 100.0D));
        ((TextView) findViewById(R.id.points_80_price)).setText("¥" + String.valueOf(((double) CalviTec.points80Price) / 100.0D));
        final TextView mThisDevice = (TextView) findViewById(R.id.this_device);
        mThisDevice.setText(getString(R.string.this_device_title) + deviceId);
        // A long press copies the shown text, the title plus the device id, to the clipboard.
        // Returning true consumes the press.
        mThisDevice
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ((ClipboardManager) PointActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label",
                                mThisDevice.getText()));
                        Toast.makeText(PointActivity.this.getApplicationContext(),
                                R.string.copy_success, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
        // pointsText must be set before refreshPoints, because its UI update writes to it.
        pointsText = (TextView) findViewById(R.id.points_count_text);
        refreshPoints();
        // The buy handlers read wxApi, so it has to exist before any purchase click.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.finishReceiver);
        unregisterReceiver(this.pointsReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to CalviTec on each resume.
        CalviTec.onActivityResumed(this);
    }
}

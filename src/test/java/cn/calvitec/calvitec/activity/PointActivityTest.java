/*
 * Drives PointActivity, the points shop, under Robolectric. open() seeds the device's ANDROID_ID,
 * launches the screen and returns only after waitForRefresh sees the first points request finish,
 * so every test starts from a loaded screen. The tests check the package labels and the empty
 * balance, the toast when buying without WeChat, and a second refresh. They also pass a signed
 * order through a replaced IWXAPI and check that a new points request follows, and that a long
 * press copies the device line.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvitec.calvitec.R;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointActivityTest {

    /** Starts the shop as the host does, and waits until it has asked the pay server for the points. */
    private PointActivity open() {
        // A device has an ANDROID_ID; Robolectric's has none until it is given one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // ACTION_MAIN makes this look like a launcher start; setup() then takes the activity
        // through create, start, resume and becoming visible before the refresh wait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        PointActivity shop = Robolectric.buildActivity(PointActivity.class, intent).setup().get();
        waitForRefresh(shop);
        return shop;
    }

    private static void waitForRefresh(PointActivity shop) {
        // The loop ends once point_progress stops being VISIBLE or 30 seconds pass; idling the
        // main looper runs callbacks posted by the request, and yielding lets its worker thread
        // move on between checks.
        long end = System.currentTimeMillis() + 30000;
        while (shop.findViewById(R.id.point_progress).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Also reached on timeout, so a refresh that never ends fails here; the bar must be
        // exactly INVISIBLE, so GONE would fail too.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.point_progress).getVisibility());
    }

    private static String text(PointActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePackagesAndNoPointsAndBuyingFailsWithoutWeChat() {
        PointActivity shop = open();
        // Labels and price are read as they stand after the first refresh; the balance line shows
        // 0 points here.
        assertEquals("10 points", text(shop, R.id.radio_10));
        assertEquals("30 points", text(shop, R.id.radio_30));
        assertEquals("80 points", text(shop, R.id.radio_80));
        assertEquals("¥0.0", text(shop, R.id.points_80_price));
        assertEquals("Points left: 0", text(shop, R.id.points_count_text));

        // Clicking radio_80 checks it and leaves radio_10 unchecked, so the buttons act as one
        // choice.
        shop.findViewById(R.id.radio_80).performClick();
        assertTrue(((RadioButton) shop.findViewById(R.id.radio_80)).isChecked());
        assertTrue(!((RadioButton) shop.findViewById(R.id.radio_10)).isChecked());
        // wxApi is not replaced in this test, so buying stops at the not-installed toast.
        shop.findViewById(R.id.buy_button).performClick();
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

        // A manual refresh must show the progress bar again and end with the same balance.
        shop.findViewById(R.id.refresh_button).performClick();
        waitForRefresh(shop);
        assertEquals("Points left: 0", text(shop, R.id.points_count_text));
    }

    @Test
    public void aPaidOrderGoesToWeChatSignedAndThePointsAreAskedForAgain() throws Exception {
        PointActivity shop = open();
        List<BaseReq> sent = new ArrayList<>();
        // Billing set to paid, here alone: WeChat is installed, pays and says so.
        shop.wxApi = new IWXAPI() {
            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                sent.add(req);
                shop.sendBroadcast(new Intent("cn.calvitec.calvitec.wxpay.success"));
                return true;
            }
        };
        PayReq order = new PayReq();
        order.prepayId = "wx2014102720093955";
        // OkHttp's Response.Builder needs a request, protocol, code and message before build();
        // the body text is the signature the callback should copy into the order.
        Response signed = new Response.Builder()
                .request(new Request.Builder().url("https://www.payments.example/pay/v3/sign.php").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("C380BEC2BFD727A4", null)).build();
        // Called directly with a null Call, so the callback must work from the response alone: it
        // copies the body into order.sign and hands the order to sendReq.
        new SignCallback(shop, order).onResponse(null, signed);

        // Exactly one request was sent, and it is the same PayReq object.
        assertEquals(Collections.singletonList(order), sent);
        assertEquals("C380BEC2BFD727A4", order.sign);
        // Idling delivers the success broadcast; the visible bar shows the screen began asking for
        // the points again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.point_progress).getVisibility());
        waitForRefresh(shop);
        assertEquals("Points left: 0", text(shop, R.id.points_count_text));
    }

    @Test
    public void longPressOnTheDeviceIdCopiesIt() {
        PointActivity shop = open();
        assertEquals("This device: " + shop.deviceId, text(shop, R.id.this_device));
        shop.findViewById(R.id.this_device).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the whole label text, prefix included, not only the id.
        assertEquals(text(shop, R.id.this_device), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }
}

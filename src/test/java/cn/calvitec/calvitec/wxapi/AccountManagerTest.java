/*
 * Robolectric tests of account and price state held in CalviTec's static fields. The splash, with
 * nothing stored, leaves the user non-VIP. AccountManager.isVipValid needs a non-empty vip_level
 * and a vip_expired still in the future, and copies its answer into CalviTec.vipUser. The pay
 * server's price reply, handled by PayHttpService$5, sets each positive price, and PointActivity
 * shows those prices with the stored value divided by 100.
 */
package cn.calvitec.calvitec.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.CalviTec;
import cn.calvitec.calvitec.activity.PointActivity;
import cn.calvitec.calvitec.ad.ResponseCallback;
import cn.calvitec.calvitec.splash.ScreenSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
    }

    /**
     * okhttp needs a request, protocol, code and message to build a Response; the URL is only a
     * required field and is never fetched.
     */
    private static Response reply(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("https://www.videotool.example/pay/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(ResponseBody.create(body, null)).build();
    }

    @Test
    public void theSplashFindsNoVipWhenNothingIsStored() {
        Robolectric.buildActivity(ScreenSplash.class).setup();
        assertFalse(CalviTec.vipUser);
        // With no VIP stored, the non-VIP flag must be something other than "0".
        assertNotEquals("0", CalviTec.nonVipFlag);
    }

    @Test
    public void aVipNeedsALevelAndAnExpiryStillToCome() {
        Context app = RuntimeEnvironment.getApplication();
        // The expiry is written in the same date pattern, a year ahead, with a fixed locale so the
        // digits format predictably.
        String nextYear = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        prefs().edit().putString("vip_level", "1").putString("vip_expired", nextYear).commit();
        assertTrue(AccountManager.isVipValid(app));
        assertTrue(CalviTec.vipUser);

        // Seconds since the epoch minus 86400 is a day ago; an expiry in the past makes the check
        // fail and clears vipUser.
        long yesterday = System.currentTimeMillis() / 1000 - 24 * 3600;
        prefs().edit().putString("vip_expired", String.valueOf(yesterday)).commit();
        assertFalse(AccountManager.isVipValid(app));
        assertFalse(CalviTec.vipUser);

        // An empty level fails even with a future expiry, so both fields are required.
        prefs().edit().putString("vip_level", "").putString("vip_expired", nextYear).commit();
        assertFalse(AccountManager.isVipValid(app));
    }

    @Test
    public void thePriceReplySetsEachPositivePriceAndTheShopShowsIt() throws Exception {
        List<String> calls = new ArrayList<>();
        // Records every callback in the order it arrives, so the sequence of calls can be checked.
        ResponseCallback callback = new ResponseCallback() {
            public void onResponse() {
                calls.add("response");
            }

            public void onSuccess() {
                calls.add("success");
            }

            public void onSuccess(String info) {
                calls.add("success " + info);
            }

            public void onFailure() {
                calls.add("failure");
            }
        };
        // Preset to 700 so the test can show that an unparseable "free" leaves it unchanged.
        CalviTec.points80Price = 700;
        // "ten" as the string "100" and "thirty" as the number 280 are both accepted; the call
        // gives a success with empty info, then a response.
        new PayHttpService$5(callback).onResponse(null,
                reply(200, "{\"result\":\"ok\",\"ten\":\"100\",\"thirty\":280,\"eighty\":\"free\"}"));
        // A price of 0 is not positive, so the 10-point price stays 100, though the reply still
        // counts as a success.
        new PayHttpService$5(callback).onResponse(null, reply(200, "{\"ten\":\"0\"}"));
        // Status 500 gives only a response callback, with no success, and its price of 1 is not
        // applied.
        new PayHttpService$5(callback).onResponse(null, reply(500, "{\"ten\":\"1\"}"));
        assertEquals(100, CalviTec.points10Price);
        assertEquals(280, CalviTec.points30Price);
        assertEquals(700, CalviTec.points80Price);
        assertEquals(List.of("success ", "response", "success ", "response", "response"), calls);

        // The shop asks the pay server again, which can't be reached here, and shows these prices.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PointActivity shop = Robolectric.buildActivity(PointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointActivity.class)).setup().get();
        // Each stored price is divided by 100 for display: 100 becomes ¥1.0, 280 becomes ¥2.8 and
        // 700 becomes ¥7.0.
        assertEquals("¥1.0", ((TextView) shop.findViewById(R.id.points_10_price)).getText().toString());
        assertEquals("¥2.8", ((TextView) shop.findViewById(R.id.points_30_price)).getText().toString());
        assertEquals("¥7.0", ((TextView) shop.findViewById(R.id.points_80_price)).getText().toString());
    }
}

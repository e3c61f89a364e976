package cn.calvitec.calvitec.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calvitec.calvitec.activity.CalviTec;
import cn.calvitec.calvitec.ad.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * The user's VIP state, from what the pay server's answer stored in the preferences, and the
 * user's points, asked of the pay server. Each points call waits for the server's answer, since
 * its caller reads the result right after: PointActivity the prices on the main thread, the points
 * on a thread of its own.
 */
public class AccountManager {
    /** A VIP level and an expiry time still to come make a VIP; sets CalviTec.vipUser. */
    public static boolean isVipValid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        String level = pref.getString("vip_level", "");
        long expired = parseTime(pref.getString("vip_expired", ""));
        CalviTec.vipUser = level.length() > 0 && expired > System.currentTimeMillis();
        return CalviTec.vipUser;
    }

    /** Milliseconds of "yyyy-MM-dd HH:mm:ss", or of seconds since 1970; 0 when neither. */
    static long parseTime(String time) {
        if (time.matches("\\d+")) {
            return Long.parseLong(time) * 1000;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Asks the pay server to credit the points this device has paid for. */
    public static void syncBuyPoints(String deviceId) {
        Answer answer = new Answer();
        PayHttpService.syncBuyPoints(deviceId, answer);
        answer.await();
    }

    /** The points this device has left on the pay server; 0 when it gives no number. */
    public static int getLeftPoints(String deviceId) {
        Answer answer = new Answer();
        PayHttpService.getLeftPoints(deviceId, answer);
        try {
            return Integer.parseInt(answer.await());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fetches the prices of the points packages of the given kind into CalviTec. */
    public static void updatePointsPrice(String type) {
        Answer answer = new Answer();
        PayHttpService.getPointsPrice(type, answer);
        answer.await();
    }

    /** Waits for a request's last callback, onResponse or onFailure; keeps what onSuccess gave. */
    private static class Answer implements ResponseCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String value = "";

        public void onSuccess() {
        }

        public void onSuccess(String result) {
            value = result;
        }

        public void onResponse() {
            done.countDown();
        }

        public void onFailure() {
            done.countDown();
        }

        String await() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return value;
        }
    }
}

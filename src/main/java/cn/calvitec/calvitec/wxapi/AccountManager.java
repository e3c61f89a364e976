package cn.calvitec.calvitec.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calvitec.calvitec.activity.CalviTec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The user's VIP state, from what the pay server's answer stored in the preferences.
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
}

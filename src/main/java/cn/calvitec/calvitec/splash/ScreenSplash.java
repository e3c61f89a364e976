/*
 * Splash activity that shows a screen-width background image, then either hands off after a short
 * delay or shows a splash ad first. onCreate starts an ad-config request and a 4 s timeout, and
 * whichever reaches configReady first runs proceedAfterConfig once. proceedAfterConfig reads the
 * shared CalviTec flags and calls either showDefaultSplash or loadSplashAd. Ad events return
 * through splashListener. The resumed flag, cleared in onPause and set in onResume, lets
 * goToMainActivity run only while the activity is in the foreground: either when the ad ends, or
 * at the next onResume.
 */
package cn.calvitec.calvitec.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.media.OutlinedHelpers;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.MainActivity;
import cn.calvitec.calvitec.activity.CalviTec;
import cn.calvitec.calvitec.activity.ActivityUtil;
import cn.calvitec.calvitec.ad.AdConfig;
import cn.calvitec.calvitec.ad.TecentSplashAD;
import cn.calvitec.calvitec.ad.SplashCallback;
import cn.calvitec.calvitec.ad.ResponseCallback;
import cn.calvitec.calvitec.wxapi.AccountManager;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Random;

public class ScreenSplash extends Activity {

    public ImageView overlayImage;
    public ImageView backgroundImage;

    public FrameLayout adContainer;
    public boolean adLoaded = false;
    /**
     * True while the activity is resumed and not paused since; nextStep or onADDismissed also set
     * it while paused, so the next onResume knows the ad already ended.
     */
    public boolean resumed = false;
    public static final int placeholderValue = 0;

    private boolean firstGuide;
    /**
     * Guards configReady so proceedAfterConfig runs at most once, even though the config callback
     * and the 4 s timeout both post it.
     */
    private boolean configProceeded = false;
    /**
     * Created with the activity on the main thread, so every post of configReady runs there, after
     * onCreate has returned.
     */
    private final Handler configHandler = new Handler();
    private final Runnable configReady = new Runnable() {
        @Override
        public void run() {
            if (configProceeded) {
                return;
            }
            configProceeded = true;
            // Drops the pending 4 s timeout when the config callback got here first; the flag
            // above still covers a callback that arrives after the timeout.
            configHandler.removeCallbacks(this);
            proceedAfterConfig(firstGuide);
        }
    };

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalviTec.startTime = 0;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calvitec_splash);
        adContainer = (FrameLayout) this.findViewById(R.id.container);
        overlayImage = (ImageView) this.findViewById(R.id.splash_holder);
        backgroundImage = (ImageView) this.findViewById(R.id.splash_background);

        Bitmap realImage = BitmapFactory.decodeResource(getResources(), R.drawable.calvitec_splash_background);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int bitmapWidth = realImage.getWidth();
        int bitmapHeight = realImage.getHeight();
        // Height that keeps the image's aspect ratio at full screen width; the 1.0 forces
        // floating-point division. Example: a 1080-wide screen and a 720x1280 image give 1.5 x
        // 1280 = 1920, while integer 1080 / 720 would truncate to 1 and give 1280.
        int scaledHeight = (int) ((width * 1.0 / bitmapWidth) * bitmapHeight);

        Bitmap bitmap = Bitmap.createScaledBitmap(realImage, width, scaledHeight, true);

        // When the scaled image is taller than the screen, as 1920 is on an 1800-high screen,
        // FIT_XY stretches it to the view's bounds without keeping its ratio; otherwise the
        // layout's scale type stays.
        if (scaledHeight > height) {
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        backgroundImage.setBackgroundColor(Color.WHITE);
        backgroundImage.setImageBitmap(bitmap);

        overlayImage.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        // A missing key counts as the first run, which sends proceedAfterConfig to the plain
        // splash with no ad.
        boolean isAppFirstGuide = sharedPreferences.getBoolean("isAppFirstGuide", true);

        adLoaded = false;

        AdConfig.requestConfig(new ResponseCallback() {
            @Override
            public void onFailure() {
                // Posting instead of calling directly defers proceedAfterConfig to the main
                // thread, so it reads firstGuide after onCreate has set it, even if this callback
                // fires during requestConfig.
                adLoaded = true;
                configHandler.post(configReady);
            }

            public void onSuccess() {
                adLoaded = true;
                configHandler.post(configReady);
            }

            public void onSuccess(String result) {
                adLoaded = true;
                configHandler.post(configReady);
            }

            public void onResponse() {
                adLoaded = true;
                configHandler.post(configReady);
            }
        });

        // This waits at most about 4 s, or until any ResponseCallback method sets adLoaded, then
        // continues in proceedAfterConfig.
        firstGuide = isAppFirstGuide;
        configHandler.postDelayed(configReady, 4000);
    }

    private void proceedAfterConfig(boolean isAppFirstGuide) {
        AccountManager.isVipValid(this);

        CalviTec.adShown = false;

        // The builder ends on the watermark label; watermarkFlag and the tag go to logIntValue as
        // separate arguments.
        ActivityUtil.logIntValue(new StringBuilder("isAppFirstGuide " + isAppFirstGuide + ", getAdSDKInited " +
                CalviTec.adSdkInited +
                ", allAdFlag " + CalviTec.getAllAdFlag() +
                ", misplash " + CalviTec.miSplashFlag +
                ", splash " + CalviTec.splashFlag +
                ", reward " + CalviTec.rewardFlag +
                ", type " + CalviTec.adType +
                ", insert " + CalviTec.insertFlag +
                ", model " + CalviTec.adModel +
                ", duration " + CalviTec.adDuration +
                ", space " + CalviTec.adSpace +
                ", rmadflag " + CalviTec.removeAdFlag +
                ", proverflag " + CalviTec.proverFlag +
                ", rmadhour " + CalviTec.removeAdHour +
                ", rmadday " + CalviTec.removeAdDay +
                ", probeAdFlag " + CalviTec.probeAdFlag +
                ", probeAdMinutes " + CalviTec.probeAdMinutes +
                ", mysplash " + CalviTec.mySplashFlag +
                ", tao " + CalviTec.taoFlag +
                ", vip " + CalviTec.vipFlag +
                ", vipUser " + CalviTec.vipUser +
                ", recp " + CalviTec.recpFlag +
                ", newver " + CalviTec.newVersion +
                ", free " + CalviTec.freeFlag +
                ", watermark "), CalviTec.watermarkFlag, "ScreenSplash");

        if (CalviTec.vipUser) {
            CalviTec.nonVipFlag = "0";
        }

        // An ad is considered only when the guide was already seen, the overall ad flag is "1" and
        // splashFlag is not "0"; every other case takes the 500 ms plain splash in the else
        // branch.
        if (!isAppFirstGuide && "1".equals(CalviTec.getAllAdFlag()) && !"0".equals(CalviTec.splashFlag)) {

            if (!CalviTec.adSdkInited) {
                CalviTec.initAdSdk(this);
            }

            // Inside this branch, a miSplashFlag of "1" still skips the ad and uses the plain
            // splash.
            if ( "0".equals(CalviTec.splashFlag)
                    || "1".equals(CalviTec.miSplashFlag)
            ) {
                showDefaultSplash(500);
                return;
            }

            // splashFlag picks the placement: "2" gives the DEMO ID (false), "3" the MP ID (true),
            // and "9" picks one at random with even odds.
            if ("2".equals(CalviTec.splashFlag)) {
                loadSplashAd(false);
                return;
            }

            if ("3".equals(CalviTec.splashFlag)) {
                loadSplashAd(true);
                return;
            }

            if ("9".equals(CalviTec.splashFlag)) {
                Random random = new Random();
                boolean nextBoolean = random.nextBoolean();
                if (nextBoolean) {
                    loadSplashAd(false);
                } else {
                    loadSplashAd(true);
                }
                return;
            }

            String number = CalviTec.splashFlag;
            int num = -1;
            try {
                // A null or non-numeric flag throws NumberFormatException, which leaves num at -1.
                num = Integer.valueOf(number).intValue();
            }
            catch (NumberFormatException e) {
            }
            // Values from 10 to 90 let hitsPercent choose: true gives the DEMO ID, false the MP
            // ID. Example: "50" becomes hitsPercent(50).
            if (10 <= num && num <= 90) {
                if (CalviTec.hitsPercent(num)) {
                    loadSplashAd(false);
                } else {
                    loadSplashAd(true);
                }
                return;
            }

            // Any other value, such as "5", "95" or a non-number, loads the DEMO placement.
            loadSplashAd(false);
        }
        else {
            showDefaultSplash(500);
        }
    }

    private static final String SplashPosID_MP = "YOUR_SPLASH_POS_ID_1";

    private static final String SplashPosID_DEMO = "YOUR_SPLASH_POS_ID_2";

    SplashADListener listener = new SplashADListener() {
        @Override
        public void onADLoaded(long l) {
            Log.i("ScreenSplash", "onADLoaded");
        }

        @Override
        public void onADTick(long l) {

        }

        @Override
        public void onADExposure() {
            Log.i("ScreenSplash", "onADExposure");
        }

        @Override
        public void onADClicked() {
            Log.i("ScreenSplash", "onADClicked");
        }

        @Override
        public void onADDismissed() {
            Log.i("ScreenSplash", "onADDismissed");
            // Same hand-off rule as splashListener.nextStep: continue now if in the foreground,
            // otherwise mark resumed so onResume continues.
            if (resumed) {
                goToMainActivity();
            }
            resumed = true;
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.i("ScreenSplash", "onNoAD");
            showDefaultSplash(500);
        }

        @Override
        public void onADPresent() {
            Log.i("ScreenSplash", "onADPresent");
            backgroundImage.setVisibility(View.GONE);
        }
    };

    public final SplashCallback splashListener = new SplashCallback() {
        @Override
        public void nextStep() {
            // If resumed, the ad ended while the activity was visible, so the hand-off happens
            // now. If paused, for example after another screen opened, setting resumed makes the
            // next onResume do it.
            if (resumed) {
                goToMainActivity();
            }
            resumed = true;
        }

        @Override
        public void defaultSplash(int delay) {
            showDefaultSplash(delay);
        }

        @Override
        public void onADPresent() {
            backgroundImage.setVisibility(View.GONE);
        }
    };

    public final void showDefaultSplash(int delay) {
        Log.d("ScreenSplash", "defaultSplashNoAd...");
        // Each call posts on a new Handler rather than configHandler, so onDestroy does not cancel
        // this delayed hand-off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMainActivity();

            }
        }, delay);
    }

    public final void goToMainActivity() {
        Log.d("ScreenSplash", "goToMainActivity...");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("splashAdChangeToInsert", false);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        this.finish();
    }

    public final void loadSplashAd(boolean showingCalviTec) {
        if (showingCalviTec) {
            // true selects the MP placement ID, false the DEMO ID; the TecentSplashAD is not kept,
            // so its events reach this activity only through splashListener.
            new TecentSplashAD(this, adContainer, SplashPosID_MP, splashListener, false);
        } else {
            new TecentSplashAD(this, adContainer, SplashPosID_DEMO, splashListener, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //拦截返回键和Home键
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // Consuming the key keeps Back from closing the splash before the hand-off.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("ScreenSplash", OutlinedHelpers.builder("onPause:").append(resumed).toString());
        // Cleared so that an ad ending while the activity is paused is deferred to onResume.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ScreenSplash", OutlinedHelpers.builder("onResume:").append(resumed).toString());
        // resumed is true here only if nextStep or onADDismissed ran while paused; the first
        // onResume sees false and only sets the flag.
        if (resumed) {
            if (resumed) {
                goToMainActivity();
            }
            resumed = true;
        }
        resumed = true;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending 4 s timeout so it cannot run proceedAfterConfig after the activity
        // is gone.
        configHandler.removeCallbacks(configReady);
        super.onDestroy();
    }
}

/*
 * Splash activity that, when the splash is over, finishes itself rather than starting another
 * activity. Image setup, the one-shot config wait and the choice of placement follow the same
 * steps as ScreenSplash, without the VIP check. The ad is a SplashAD held in splashAd:
 * loadSplashAd fetches it, onADLoaded shows it in adContainer, and onADDismissed, onNoAD,
 * showDefaultSplash and onResume each lead to finish. The resumed flag decides whether a dismissed
 * ad finishes now or at the next resume.
 */
package cn.calvitec.calvitec.splash;

import android.app.Activity;
import android.content.Context;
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
import cn.calvitec.calvitec.activity.CalviTec;
import cn.calvitec.calvitec.ad.AdConfig;
import cn.calvitec.calvitec.ad.ResponseCallback;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Random;

public class ScreenSplash2 extends Activity {

    public ImageView overlayImage;
    public ImageView backgroundImage;

    public FrameLayout adContainer;
    public boolean adLoaded = false;
    public boolean resumed = false;
    /**
     * Set by loadSplashAd before the fetch starts and read in onADLoaded; it stays null when
     * proceedAfterConfig takes the plain-splash path.
     */
    public SplashAD splashAd;
    public static final int placeholderValue = 0;

    private boolean firstGuide;
    /**
     * Makes configReady run proceedAfterConfig at most once, whether the config callback or the 4
     * s timeout posts it first.
     */
    private boolean configProceeded = false;
    private final Handler configHandler = new Handler();
    private final Runnable configReady = new Runnable() {
        @Override
        public void run() {
            if (configProceeded) {
                return;
            }
            configProceeded = true;
            // Removes the still-pending timeout when the callback won the race.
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
        // Example: a 720-wide screen and a 1080x1920 image give (720 / 1080) x 1920 = 1280;
        // without the 1.0, 720 / 1080 would be integer 0 and the height would be 0.
        int scaledHeight = (int) ((width * 1.0 / bitmapWidth) * bitmapHeight);

        Bitmap bitmap = Bitmap.createScaledBitmap(realImage, width, scaledHeight, true);

        // Taller than the screen: FIT_XY stretches the bitmap to the view bounds, ignoring its
        // ratio.
        if (scaledHeight > height) {
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        backgroundImage.setBackgroundColor(Color.WHITE);
        backgroundImage.setImageBitmap(bitmap);

        overlayImage.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        // A missing key counts as the first run, so no ad is tried.
        boolean isAppFirstGuide = sharedPreferences.getBoolean("isAppFirstGuide", true);

        adLoaded = false;

        AdConfig.requestConfig(new ResponseCallback() {
            @Override
            public void onFailure() {
                adLoaded = true;
                // The post defers proceedAfterConfig to the main thread, after onCreate has stored
                // firstGuide.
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

        // This waits at most about 4 s, or until any config callback sets adLoaded, then
        // continues in proceedAfterConfig.
        firstGuide = isAppFirstGuide;
        configHandler.postDelayed(configReady, 4000);
    }

    private void proceedAfterConfig(boolean isAppFirstGuide) {

        OutlinedHelpers.appendAndLogDebug(new StringBuilder("isAppFirstGuide " + isAppFirstGuide + ", getAdSDKInited " +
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
                ", recp "), CalviTec.recpFlag, "ScreenSplash2");

        // Ads need a seen guide, allAdFlag "1" and a splashFlag other than "0"; anything else
        // finishes after 500 ms.
        if (!isAppFirstGuide && "1".equals(CalviTec.getAllAdFlag()) && !"0".equals(CalviTec.splashFlag)) {

            if (!CalviTec.adSdkInited) {
                CalviTec.initAdSdk(this);
            }

            if ( "0".equals(CalviTec.splashFlag)
                    || "1".equals(CalviTec.miSplashFlag)
            ) {
                showDefaultSplash(500);
                return;
            }

            // "2" uses the DEMO ID, "3" the MP ID, and "9" chooses at random with even odds.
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
                // A null or non-numeric flag leaves num at -1 and falls through to the DEMO
                // default.
                num = Integer.valueOf(number).intValue();
            }
            catch (NumberFormatException e) {
            }
            // Numbers from 10 to 90 go to hitsPercent, where true picks DEMO and false picks MP;
            // for example, "95" falls through to DEMO.
            if (10 <= num && num <= 90) {
                if (CalviTec.hitsPercent(num)) {
                    loadSplashAd(false);
                } else {
                    loadSplashAd(true);
                }
                return;
            }

            loadSplashAd(false);
        }
        else {
            showDefaultSplash(500);
        }
    }

    private static final String SplashPosID_MP = "YOUR_SPLASH_POS_ID_1";

    private static final String SplashPosID_DEMO = "YOUR_SPLASH_POS_ID_2";

    public SplashADListener listener = new SplashADListener() {
        @Override
        public void onADLoaded(long l) {
            Log.i("ScreenSplash2", "onADLoaded");
            // Display starts from the load event, using the splashAd that loadSplashAd stored.
            splashAd.showFullScreenAd(adContainer);
        }

        @Override
        public void onADTick(long l) {

        }

        @Override
        public void onADExposure() {
            Log.i("ScreenSplash2", "onADExposure");
        }

        @Override
        public void onADClicked() {
            Log.i("ScreenSplash2", "onADClicked");
        }

        @Override
        public void onADDismissed() {
            Log.i("ScreenSplash2", "onADDismissed");
            // Finishes only while in the foreground; when paused, setting resumed hands the finish
            // to onResume.
            if (resumed) {
                Log.d("ScreenSplash2", "goToMainActivity...");
                ScreenSplash2.this.finish();
            }
            resumed = true;
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.i("ScreenSplash2", "onNoAD");
            // With no ad, the activity finishes after 500 ms, as on the plain path.
            showDefaultSplash(500);
        }

        @Override
        public void onADPresent() {
            Log.i("ScreenSplash2", "onADPresent");
            backgroundImage.setVisibility(View.GONE);
        }
    };

    public final void showDefaultSplash(int delay) {
        Log.d("ScreenSplash2", "defaultSplashNoAd...");
        // Uses a new Handler, so onDestroy's removeCallbacks does not cancel this finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("ScreenSplash2", "goToMainActivity...");
                finish();
            }
        }, delay);
    }

    /**
     * The SplashAD instance is kept in splashAd after this returns. Fetch is started here, and
     * the loaded ad shows in adContainer.
     */
    public final void loadSplashAd(boolean showingCalviTec) {
        if (showingCalviTec) {
            // true uses the MP placement ID, false the DEMO ID; both register listener for load,
            // dismiss and no-ad events.
            splashAd = new SplashAD(this, SplashPosID_MP, listener,0);

        } else {
            splashAd = new SplashAD(this, SplashPosID_DEMO, listener,0);

        }
        splashAd.fetchFullScreenAdOnly();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //拦截返回键和Home键
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // Consuming Back keeps the user from leaving before the splash ends.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("ScreenSplash2", OutlinedHelpers.builder("onPause\uff1a").append(resumed).toString());
        // Cleared so that a dismiss arriving while paused waits for onResume.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ScreenSplash2", OutlinedHelpers.builder("onResume\uff1a").append(resumed).toString());
        // True here only if onADDismissed ran while paused; the first onResume sees false and only
        // sets the flag.
        if (resumed) {
            if (resumed) {
                Log.d("ScreenSplash2", "goToMainActivity...");
                this.finish();
            }
            resumed = true;
        }
        resumed = true;
    }

    @Override
    public void onDestroy() {
        // Stops the 4 s timeout from running proceedAfterConfig after destruction.
        configHandler.removeCallbacks(configReady);
        super.onDestroy();
    }
}

/*
 * Loads and shows an interstitial ad in the hosting activity when several CalviTec flags allow it.
 * display() checks the flags, shows a progress bar, clears the ad container and starts a load
 * through showInsertAd(), which may first pass a numeric M to CalviTec.a(m). The shared listener
 * hides the bar on failure, load or show. On load it also posts a -900 message so that handler
 * calls showAd(). A 5-second timer hides the bar and the container if the bar is still visible.
 */
package cn.calvitec.calvitec.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.CalviTec;

import com.bravonor.adsdk.Interface.KjInterstitialADListener;
import com.bravonor.adsdk.Tools.KjInterstitialAd;

import java.util.Random;

public class InsertAd {
    public static final String TAG = "InsertAd";

    /**
     * Replaced on each load, so the handler shows the instance from the latest
     * showBravonorInsertAd() call.
     */
    public KjInterstitialAd inScreenAd;
    public boolean isZYAd;

    /**
     * Looked up on the first showProgressDialog() call; while it is null, isProgressLoading()
     * reports false and dismissProgressDialog() does nothing.
     */
    public ProgressBar mProgressBar;
    public FrameLayout mAdContainer;// insert ad container

    public Context mContext;

    public Dialog mSplashAdDialog;

    /**
     * The context must be an Activity whose layout holds insert_ad_container and
     * insert_ad_progressbar_id, since later calls cast it and look these views up.
     */
    public InsertAd(Context context){
        this.mContext = context;
    }

    /**
     * Shared by every ad instance; hiding the bar on failure, load or show keeps the 5-second
     * timer from also hiding the container.
     */
    public KjInterstitialADListener screenADLinstener = new KjInterstitialADListener() {

        @Override
        public void onFailed(String s) {
            Log.i(TAG, "KJ Insert AD " + s);
            dismissProgressDialog();
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "KJ Insert AD click");
        }

        @Override
        public void onAdLoadComplete() {
            Log.i(TAG, "KJ Insert AD onAdLoadComplete");
            // 通过 handler 展示插屏广告
            Message message = new Message();
            // The handler acts only on -900; routing showAd() through it runs the call on the
            // thread that built this InsertAd.
            message.what = -900;
            handler.sendMessage(message);
            dismissProgressDialog();
        }

        @Override
        public void onAdDismiss() {
            Log.i(TAG, "KJ Insert AD dismiss");
        }

        @Override
        public void onAdShow() {
            Log.i(TAG, "KJ Insert AD show");
            dismissProgressDialog();
        }
    };

    /**
     * The Handler(Callback) constructor binds to the Looper of the constructing thread, so that
     * thread needs one.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == -900) {
                inScreenAd.showAd();
            }
            return false;
        }
    });

    public void display() {
        // Example: a() returning "1", M "25" and L "2" proceeds; M "0" or "1", or any other L,
        // does nothing.
        if ("1".equals(CalviTec.a()) && !"0".equals(CalviTec.M) && !"1".equals(CalviTec.M)) {
            if ("2".equals(CalviTec.L)) {
                showProgressDialog();
                mAdContainer = (FrameLayout) ((Activity) mContext).findViewById(R.id.insert_ad_container);
                mAdContainer.removeAllViews();
                isZYAd = false;
                showInsertAd();
                // 5 秒后仍在加载则隐藏进度条和广告容器
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If a listener callback already hid the bar, the container stays visible.
                        if (isProgressLoading()) {
                            dismissProgressDialog();
                            mAdContainer.setVisibility(View.GONE);
                        }
                    }
                }, 5000L);
            }
        }
    }

    /**
     * Every branch loads the same ad; M only decides whether CalviTec.a(m) runs first.
     */
    private void showInsertAd() {
        if ("2".equals(CalviTec.M)) {
            showBravonorInsertAd();
        } else if ("3".equals(CalviTec.M)) {
            showBravonorInsertAd();
        } else if ("9".equals(CalviTec.M)) {
            new Random().nextBoolean();
            showBravonorInsertAd();
        } else {
            String M = CalviTec.M;
            try {
                // M 在 10-90 范围内时交给 CalviTec 处理
                int m = Integer.valueOf(M);
                if (m >= 10 && m <= 90) {
                    CalviTec.a(m);
                }
                showBravonorInsertAd();

            } catch (NumberFormatException e) {
                // not a integer
                showBravonorInsertAd();
            }
        }
    }

    private boolean isProgressLoading() {
        if (mProgressBar == null) {
            return false;
        } else {
            return mProgressBar.getVisibility() == View.VISIBLE;
        }
    }

    private void showBravonorInsertAd() {
        // Casts the context to Activity, so a non-Activity context fails here with
        // ClassCastException.
        inScreenAd = new KjInterstitialAd((Activity) mContext, "e40d3493", screenADLinstener);
        inScreenAd.loadAd();
    }

    private ProgressBar showProgressDialog() {
        if (mProgressBar == null) {
            mProgressBar = (ProgressBar) ((Activity) mContext).findViewById(R.id.insert_ad_progressbar_id);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        return mProgressBar;
    }

    private void dismissProgressDialog() {
        try {
            if (mProgressBar != null) {
                // INVISIBLE keeps the bar's layout space and makes isProgressLoading() false.
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException ane) {
        }
    }
}

/*
 * Loads one full-screen splash ad and shows it either at once or through the splash auction as
 * slot 0. With bidding on, load and no-ad results go to SplashBiddingRouter. The biddingListener
 * then shows the ad on a win and reports the win or loss back to the ad SDK. The SplashCallback
 * hears when the ad is presented, when it is dismissed so the app can move on, and when the
 * fallback splash is needed without bidding.
 */
package cn.calvitec.calvitec.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class TecentSplashAD {
    public Activity activity;
    public FrameLayout container;

    public SplashAD splashAD;
    public SplashCallback callback;
    public boolean biddingEnabled = true;

    /**
     * Field initializers run before this body, so splashListener is already set when it is passed
     * to SplashAD. The fetch only loads the ad; display happens in a listener.
     */
    public TecentSplashAD(Activity activity, FrameLayout container, String placementID, SplashCallback callback, boolean isBid) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
        this.biddingEnabled = isBid;
        System.currentTimeMillis();
        System.currentTimeMillis();
        splashAD = new SplashAD(this.activity, placementID, this.splashListener, 0);
        splashAD.fetchFullScreenAdOnly();
    }

    public SplashADListener splashListener = new SplashADListener() {
        @Override
        public void onADClicked() {
            Log.i("TecentSplashAD", "onADClicked");
        }

        @Override
        public void onADDismissed() {
            Log.i("TecentSplashAD", "onADDismissed");
            callback.nextStep();
        }

        @Override
        public void onADExposure() {
            Log.i("TecentSplashAD", "onADExposure");
        }

        @Override
        public void onADLoaded(long l) {
            Log.i("TecentSplashAD", "onADLoaded expireTimestamp: " + l + ", eCPMLevel = " + splashAD.getECPMLevel() + ", ECPM: " + splashAD.getECPM() + ", testExtraInfo:" + splashAD.getExtraInfo().get("mp")+ ", request_id:" + splashAD.getExtraInfo().get("request_id"));
            if (biddingEnabled) {
                // Slot 0 belongs to this SDK; the auction completes once slot 1 also submits.
                SplashBiddingRouter.submitBid(0, splashAD.getECPM(), biddingListener);
            } else {
                // Without bidding the ad shows once it is loaded; bidding defers display to
                // onBiddingOver, which shows the ad only if it wins.
                splashAD.showFullScreenAd(container);
            }
        }

        @Override
        public void onADPresent() {
            Log.i("TecentSplashAD", "onADPresent");
            callback.onADPresent();
        }

        @Override
        public void onADTick(long l) {
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.i("TecentSplashAD", "onNoAD");
            if (biddingEnabled) {
                // -1 marks no fill; if both slots report it, the router calls no listener.
                SplashBiddingRouter.submitBid(0, -1, biddingListener);
            } else {
               callback.defaultSplash(500);
            }
        }
    };

    public final SplashBiddingListener biddingListener = new SplashBiddingListener() {
        @Override
        public void onBiddingOver(int maxEcpmAdIndex, int win_ecpm, int secondAdIndex, int second_loss_price, int my_ecpm) {
            Log.i("TecentSplashAD", "maxEcpmAdIndex " + maxEcpmAdIndex + ",win_ecpm " + win_ecpm + ",secondAdIndex " + secondAdIndex + ",second_loss_price " + second_loss_price + ",my_ecpm " + my_ecpm);
            // Shows the ad only if slot 0 won and the ad is still valid; otherwise it falls
            // through and reports a loss.
            if (maxEcpmAdIndex == 0) {
                if (null != splashAD && splashAD.isValid()) {
                    splashAD.showFullScreenAd(container);

                    final HashMap<String, Object> winMap = new HashMap<>();
                    winMap.put("expectCostPrice", win_ecpm);//最高应价
                    winMap.put("highestLossPrice", second_loss_price);//次高应价
                    splashAD.sendWinNotification(winMap);
                    return;
                }
            }
            final HashMap<String, Object> lossMap = new HashMap<String, Object>();
            lossMap.put("winPrice", win_ecpm);
            // The loss reason depends on this slot's own price: -1 gives 2, any positive price
            // gives 1, and 0 or other negatives keep 10001. For example, a won but invalid ad
            // priced 50 reports 1.
            int lossReason = 10001;
            if (my_ecpm == -1) {
                lossReason = 2;
            }
            if (my_ecpm > 0) {
                lossReason = 1;
            }
            lossMap.put("lossReason", lossReason);
            lossMap.put("adnId", "2");
            splashAD.sendLossNotification(lossMap);
        }
    };
}

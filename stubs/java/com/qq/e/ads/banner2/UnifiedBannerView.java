/*
 * Stand-in for the Tencent ad SDK's UnifiedBannerView (com.qq.e.ads.banner2), which can't be had
 * here. It is an empty view that serves no ad: a load reports onNoAD on the main thread.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(SplashAD.NO_AD, "no ad")));
    }

    public void destroy() {
    }
}

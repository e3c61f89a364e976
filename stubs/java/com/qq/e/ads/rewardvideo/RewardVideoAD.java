/*
 * Stand-in for the Tencent ad SDK's RewardVideoAD (com.qq.e.ads.rewardvideo), which can't be had
 * here. It serves no ad: a load reports onError on the main thread, as the SDK does when it has none.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(SplashAD.NO_AD, "no ad")));
    }

    public void showAD() {
    }

    public boolean isValid() {
        return false;
    }
}

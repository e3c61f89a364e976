/*
 * Stand-in for the Tencent ad SDK's UnifiedBannerADListener (com.qq.e.ads.banner2), which can't be
 * had here: what a banner reports.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}

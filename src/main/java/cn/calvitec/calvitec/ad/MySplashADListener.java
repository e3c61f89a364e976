/*
 * Declares four callbacks: ad dismissal, display, click and failure with a message.
 */
package cn.calvitec.calvitec.ad;

/**
 * 封装开屏广告的监听
 */

public interface MySplashADListener {

    void onAdDismiss();

    void onAdShow();

    void onAdClick();

    void onFailed(String str);
}

/*
 * Callbacks the splash screen drives: move on, ad shown, or fall back to a default splash for a
 * given display time.
 */
package cn.calvitec.calvitec.ad;

public interface SplashCallback {
    void nextStep();
    void onADPresent();
    void defaultSplash(int display_time);
}

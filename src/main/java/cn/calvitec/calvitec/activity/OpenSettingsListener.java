/*
 * Right popup's settings entry: a tap closes the popup, then starts SettingsActivity with the MAIN
 * action. The popup is dismissed first, so it is gone even if the launch throws.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenSettingsListener implements View.OnClickListener {
    public final RightPopWindow popWindow;

    public OpenSettingsListener(RightPopWindow rightPopWindow) {
        this.popWindow = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.popWindow.popup.dismiss();
        Intent intent = new Intent(this.popWindow.context, SettingsActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so repeated taps bring the existing
        // SettingsActivity forward rather than adding copies.
        intent.addFlags(131072);
        this.popWindow.context.startActivity(intent);
    }
}

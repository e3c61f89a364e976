/*
 * Handles the pop-up menu's Vip entry by starting VipActivity with the MAIN action and no flags.
 * Here the pop-up is dismissed after the start call, not before.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenVipListener implements View.OnClickListener {
    public final RightPopWindow popWindow;

    public OpenVipListener(RightPopWindow rightPopWindow) {
        this.popWindow = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.popWindow.context, VipActivity.class);
        intent.setAction("android.intent.action.MAIN");
        this.popWindow.context.startActivity(intent);
        this.popWindow.popup.dismiss();
    }
}

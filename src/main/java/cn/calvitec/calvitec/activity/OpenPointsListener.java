/*
 * Handles the pop-up menu's points entry: it closes the pop-up, then starts PointActivity with the
 * MAIN action. Unlike the about and help entries, it adds no flags.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenPointsListener implements View.OnClickListener {
    public final RightPopWindow popWindow;

    public OpenPointsListener(RightPopWindow rightPopWindow) {
        this.popWindow = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.popWindow.popup.dismiss();
        Intent intent = new Intent(this.popWindow.context, PointActivity.class);
        intent.setAction("android.intent.action.MAIN");
        this.popWindow.context.startActivity(intent);
    }
}

/*
 * Handles the pop-up menu's about entry: it closes the pop-up first, then starts AboutActivity
 * from the pop-up's context with the MAIN action.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenAboutListener implements View.OnClickListener {
    public final RightPopWindow popWindow;

    public OpenAboutListener(RightPopWindow rightPopWindow) {
        this.popWindow = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.popWindow.popup.dismiss();
        Intent intent = new Intent(this.popWindow.context, AboutActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // The help and outputs entries add the same flag value.
        intent.addFlags(131072);
        this.popWindow.context.startActivity(intent);
    }
}

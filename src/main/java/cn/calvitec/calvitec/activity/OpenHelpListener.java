/*
 * Handles the pop-up menu's help entry: it closes the pop-up first, then opens HelpActivity from
 * the pop-up's context with the MAIN action and the same flag as the about entry.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenHelpListener implements View.OnClickListener {
    public final RightPopWindow popWindow;

    public OpenHelpListener(RightPopWindow rightPopWindow) {
        this.popWindow = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.popWindow.popup.dismiss();
        Intent intent = new Intent(this.popWindow.context, HelpActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addFlags(131072);
        this.popWindow.context.startActivity(intent);
    }
}

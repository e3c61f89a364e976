/*
 * Left popup's audio-files entry: a tap dismisses the popup, then starts ManageAoutActivity with
 * the MAIN action.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenAudioFilesListener implements View.OnClickListener {
    public final LeftPopWindow popWindow;

    @Override
    public void onClick(View paramView) {
        popWindow.popup.dismiss();
        Intent localIntent = new Intent(popWindow.context, ManageAoutActivity.class);
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing ManageAoutActivity comes
        // forward instead of another copy.
        localIntent.addFlags(131072);
        localIntent.setAction("android.intent.action.MAIN");
        popWindow.context.startActivity(localIntent);
    }

    public OpenAudioFilesListener(LeftPopWindow popWindow) {
        this.popWindow = popWindow;
    }
}

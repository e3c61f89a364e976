/*
 * Left popup's cut-videos entry: a tap dismisses the popup, then opens ManageVoutActivity with
 * "from" set to EditorActivity.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenCutVideosListener implements View.OnClickListener {
    public final LeftPopWindow popWindow;

    @Override
    public void onClick(View paramView) {
        popWindow.popup.dismiss();
        Intent localIntent = new Intent(popWindow.context, ManageVoutActivity.class);
        localIntent.setAction("android.intent.action.MAIN");
        // No reorder-to-front flag is set, unlike the converted-videos and audio entries.
        localIntent.putExtra("from", "EditorActivity");
        popWindow.context.startActivity(localIntent);
    }

    public OpenCutVideosListener(LeftPopWindow popWindow) {
        this.popWindow = popWindow;
    }
}

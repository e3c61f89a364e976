/*
 * Left popup's converted-videos entry: a tap dismisses the popup, then starts ManageVoutActivity
 * without a "from" extra, unlike the entries that tag their source screen.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenConvertedVideosListener implements View.OnClickListener {
    public final LeftPopWindow popWindow;

    @Override
    public void onClick(View paramView) {
        popWindow.popup.dismiss();
        Intent localIntent = new Intent(popWindow.context, ManageVoutActivity.class);
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, bringing an existing instance forward.
        localIntent.addFlags(131072);
        localIntent.setAction("android.intent.action.MAIN");
        popWindow.context.startActivity(localIntent);
    }

    public OpenConvertedVideosListener(LeftPopWindow popWindow) {
        this.popWindow = popWindow;
    }
}

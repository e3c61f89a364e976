/*
 * Left popup's GIF entry: a tap dismisses the popup, then opens ManageVoutActivity with "from" set
 * to GifActivity.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class OpenGifsListener implements View.OnClickListener {
    public final LeftPopWindow popWindow;

    @Override
    public void onClick(View paramView) {
        popWindow.popup.dismiss();
        Intent localIntent = new Intent(popWindow.context, ManageVoutActivity.class);
        localIntent.setAction("android.intent.action.MAIN");
        // No reorder-to-front flag is set, unlike the converted-videos and audio entries.
        localIntent.putExtra("from", "GifActivity");
        popWindow.context.startActivity(localIntent);
    }

    public OpenGifsListener(LeftPopWindow popWindow) {
        this.popWindow = popWindow;
    }
}

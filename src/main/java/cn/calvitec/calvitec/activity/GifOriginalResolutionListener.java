/*
 * Handles the "original" entry of GifActivity's resolution popup. The output keeps the source's
 * width and height, with no scaling or rounding. GifActivity.showOutputOrStart then carries on,
 * the same as after the fixed-size entries.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class GifOriginalResolutionListener implements View.OnClickListener {
    public final GifActivity activity;
    public final PopupWindow popup;

    public GifOriginalResolutionListener(GifActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View button) {
        this.popup.dismiss();
        // Keep the source size for the output
        CalviTec.outVideoWidth = CalviTec.srcVideoWidth;
        CalviTec.outVideoHeight = CalviTec.srcVideoHeight;
        GifActivity.showOutputOrStart(this.activity);
    }
}

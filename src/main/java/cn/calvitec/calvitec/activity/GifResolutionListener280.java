/*
 * Handles the 280 entry of GifActivity's resolution popup. After dismissing the popup,
 * updateOutputSize sets the output size from 280, and showOutputOrStart continues as with every
 * other size entry.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class GifResolutionListener280 implements View.OnClickListener {
    public final GifActivity activity;
    public final PopupWindow popup;

    public GifResolutionListener280(GifActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View button) {
        this.popup.dismiss();
        GifActivity.updateOutputSize(this.activity, 280);
        GifActivity.showOutputOrStart(this.activity);
    }
}

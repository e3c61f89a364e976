/*
 * Handles the 720 entry of GifActivity's resolution popup. After dismissing the popup,
 * updateOutputSize sets the output size from 720, and showOutputOrStart continues as with every
 * other size entry.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class GifResolutionListener720 implements View.OnClickListener {
    public final GifActivity activity;
    public final PopupWindow popup;

    public GifResolutionListener720(GifActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View button) {
        this.popup.dismiss();
        GifActivity.updateOutputSize(this.activity, 720);
        GifActivity.showOutputOrStart(this.activity);
    }
}

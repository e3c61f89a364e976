package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup choice that keeps the source dimensions. Unlike the numbered choices, it skips
 * updateOutputSize and sets width and height directly.
 */
class GifActivity$21 implements View.OnClickListener {
    public final GifActivity this$0;
    public final PopupWindow val$mPopWindow;

    public GifActivity$21(GifActivity activity, PopupWindow popupWindow) {
        this.this$0 = activity;
        this.val$mPopWindow = popupWindow;
    }

    @Override
    public void onClick(View button) {
        this.val$mPopWindow.dismiss();
        // Keep the source size for the output
        CalviTec.outVideoWidth = CalviTec.srcVideoWidth;
        CalviTec.outVideoHeight = CalviTec.srcVideoHeight;
        GifActivity.showOutputOrStart(this.this$0);
    }
}

package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup size choice listener; the sibling listeners differ only in the value passed, which here is
 * 1080.
 */
class GifActivity$20 implements View.OnClickListener {
    public final GifActivity this$0;
    public final PopupWindow val$mPopWindow;

    public GifActivity$20(GifActivity activity, PopupWindow popupWindow) {
        this.this$0 = activity;
        this.val$mPopWindow = popupWindow;
    }

    @Override
    public void onClick(View button) {
        this.val$mPopWindow.dismiss();
        GifActivity.updateOutputSize(this.this$0, 1080);
        GifActivity.showOutputOrStart(this.this$0);
    }
}

package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Copies the source width and height into CalviTec's static output fields. This must happen before
 * the start call reads them.
 */
class OriginalResolutionListener implements View.OnClickListener {

    private final EditorActivity owner;
    private final PopupWindow popWindow;

    public OriginalResolutionListener(EditorActivity owner, PopupWindow popWindow) {
        this.owner = owner;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        popWindow.dismiss();
        // keep the source resolution for the output
        CalviTec.outVideoWidth = CalviTec.srcVideoWidth;
        CalviTec.outVideoHeight = CalviTec.srcVideoHeight;
        owner.startTranscodeOrConfirm();
    }
}

/*
 * Menu action for the 1080 entry: dismisses the popup, has the owner update its output size with
 * 1080, then calls startTranscodeOrConfirm, so the new size is set first.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class ResolutionListener1080 implements View.OnClickListener {

    final EditorActivity owner;
    final PopupWindow popWindow;

    public ResolutionListener1080(EditorActivity owner, PopupWindow popWindow) {
        this.owner = owner;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        popWindow.dismiss();
        owner.updateOutputSize(1080);
        owner.startTranscodeOrConfirm();
    }
}

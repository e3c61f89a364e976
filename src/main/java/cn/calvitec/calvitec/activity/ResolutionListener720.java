/*
 * Menu action for the 720 entry: dismisses the popup, passes 720 to the owner's updateOutputSize,
 * then calls startTranscodeOrConfirm, so the size is updated before that call.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class ResolutionListener720 implements View.OnClickListener {

    final EditorActivity owner;
    final PopupWindow popWindow;

    public ResolutionListener720(EditorActivity owner, PopupWindow popWindow) {
        this.owner = owner;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        popWindow.dismiss();
        owner.updateOutputSize(720);
        owner.startTranscodeOrConfirm();
    }
}

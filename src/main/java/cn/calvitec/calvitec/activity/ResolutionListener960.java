/*
 * Menu action for the 960 entry: dismisses the popup, passes 960 to the owner's updateOutputSize,
 * then calls startTranscodeOrConfirm, so the size is updated before that call.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class ResolutionListener960 implements View.OnClickListener {

    final EditorActivity owner;
    final PopupWindow popWindow;

    public ResolutionListener960(EditorActivity owner, PopupWindow popWindow) {
        this.owner = owner;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        popWindow.dismiss();
        owner.updateOutputSize(960);
        owner.startTranscodeOrConfirm();
    }
}

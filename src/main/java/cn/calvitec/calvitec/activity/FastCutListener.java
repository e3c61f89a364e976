/*
 * Menu action: dismisses the popup, sets the owner's useFastCut flag and then calls
 * startTranscodeOrConfirm, so that call already sees the flag.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

class FastCutListener implements View.OnClickListener {
    final EditorActivity owner;
    final PopupWindow popWindow;

    public FastCutListener(EditorActivity owner, PopupWindow popWindow) {
        this.owner = owner;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        popWindow.dismiss();
        owner.useFastCut = true;
        owner.startTranscodeOrConfirm();
    }
}

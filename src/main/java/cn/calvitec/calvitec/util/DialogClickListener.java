package cn.calvitec.calvitec.util;

import android.view.View;

/**
 * A connect form's fields, chosen by mode (1 Samba, 2 WebDAV): a tapped field takes the focus and
 * the keyboard.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public DialogClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 1) {
            ((SambaConnectDialog) owner).focusAndShowKeyboard(v);
        } else if (mode == 2) {
            v.requestFocus();
            ((WebDavConnectDialog) owner).focusAndShowKeyboard(v);
        }
    }
}

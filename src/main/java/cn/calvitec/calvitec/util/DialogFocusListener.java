package cn.calvitec.calvitec.util;

import android.view.View;

/**
 * A connect form's fields, chosen by mode (1 Samba, 2 WebDAV): a field that gains focus gets the
 * keyboard.
 */
public final class DialogFocusListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final int mode;

    public DialogFocusListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && mode == 1) {
            ((SambaConnectDialog) owner).focusAndShowKeyboard(v);
        } else if (hasFocus && mode == 2) {
            ((WebDavConnectDialog) owner).focusAndShowKeyboard(v);
        }
    }
}

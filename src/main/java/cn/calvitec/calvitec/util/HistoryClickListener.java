/*
 * Hands a history row's delete tap, with its record, position and view, to the WebDAV adapter's
 * dispatchDeleteClick. Any other mode does nothing.
 */
package cn.calvitec.calvitec.util;

import android.view.View;

/**
 * The delete button of one connection-history row. Mode 2 is the WebDAV history.
 */
public final class HistoryClickListener implements View.OnClickListener {
    public final Object adapter;
    public final Object record;
    public final int position;
    public final int mode;

    public HistoryClickListener(Object adapter, Object record, int position, int mode) {
        this.adapter = adapter;
        this.record = record;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // adapter and record are held as Object, so when mode is 2 they must be the WebDAV types
        // or these casts throw.
        if (mode == 2) {
            WebDavConnectDialog.WebDavHistoryAdapter.dispatchDeleteClick(
                    (WebDavConnectDialog.WebDavHistoryAdapter) adapter,
                    (WebDavConnectDialog.WebDavRecord) record, position, v);
        }
    }
}

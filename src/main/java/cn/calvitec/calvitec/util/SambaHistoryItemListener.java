/*
 * Fills the Samba connect dialog from a tapped history record, and on a delete tap removes that
 * record, saves the shortened history and tells the adapter which row went. It works directly on
 * the dialog's own fields.
 */
package cn.calvitec.calvitec.util;

class SambaHistoryItemListener implements SambaConnectDialog.SambaHistoryAdapter.OnHistoryItemClickListener {

    public final SambaConnectDialog dialog;

    public SambaHistoryItemListener(SambaConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(SambaConnectDialog.SambaRecord record) {
        dialog.hostEdit.setText(record.getHost());
        dialog.shareEdit.setText(record.getShareName());
        dialog.usernameEdit.setText(record.getUsername());
        dialog.passwordEdit.setText(record.getPassword());
        // A port of 0 or less keeps whatever the port field already holds.
        if (record.getPort() > 0) {
            dialog.portEdit.setText(String.valueOf(record.getPort()));
        }
        dialog.hostEdit.requestFocus();
        dialog.focusAndShowKeyboard(dialog.hostEdit);
    }

    @Override
    public void onDeleteClick(SambaConnectDialog.SambaRecord record, int position) {
        // An out-of-range position does nothing rather than throwing.
        if (position >= 0 && position < dialog.history.size()) {
            dialog.history.remove(position);
            dialog.saveHistory();
            if (dialog.historyAdapter != null) {
                dialog.historyAdapter.notifyItemRemoved(position);
            }
        }
    }
}

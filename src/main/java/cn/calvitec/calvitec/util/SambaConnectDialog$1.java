package cn.calvitec.calvitec.util;

class SambaConnectDialog$1 implements SambaConnectDialog.SambaHistoryAdapter.OnHistoryItemClickListener {

    public final SambaConnectDialog dialog;

    public SambaConnectDialog$1(SambaConnectDialog this$0) {
        this.dialog = this$0;
    }

    @Override
    public void onItemClick(SambaConnectDialog.SambaRecord record) {
        dialog.hostEdit.setText(record.getHost());
        dialog.shareEdit.setText(record.getShareName());
        dialog.usernameEdit.setText(record.getUsername());
        dialog.passwordEdit.setText(record.getPassword());
        if (record.getPort() > 0) {
            dialog.portEdit.setText(String.valueOf(record.getPort()));
        }
        dialog.hostEdit.requestFocus();
        dialog.focusAndShowKeyboard(dialog.hostEdit);
    }

    @Override
    public void onDeleteClick(SambaConnectDialog.SambaRecord record, int position) {
        if (position >= 0 && position < dialog.history.size()) {
            dialog.history.remove(position);
            dialog.saveHistory();
            if (dialog.historyAdapter != null) {
                dialog.historyAdapter.notifyItemRemoved(position);
            }
        }
    }
}

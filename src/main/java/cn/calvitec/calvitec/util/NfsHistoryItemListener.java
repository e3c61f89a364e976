/*
 * Handles the NFS connect dialog's history list. A tap copies the record's host and export path
 * into the dialog's inputs, along with its mount options and port when present, then focuses the
 * host field and shows the keyboard. A delete removes the record from the dialog's list, saves the
 * history and tells the adapter.
 */
package cn.calvitec.calvitec.util;

/**
 * NFS历史适配器项点击监听器
 */
class NfsHistoryItemListener implements NfsConnectDialog.NfsHistoryAdapter.OnHistoryItemClickListener {
    public final NfsConnectDialog dialog;

    /**
     * 当点击历史记录项时的回调
     * 将历史记录中的值填充到输入框中
     */
    @Override
    public void onItemClick(NfsConnectDialog.NfsRecord record) {
        dialog.hostInput.setText(record.getHost());
        dialog.exportPathInput.setText(record.getExportPath());
        // Null options or a port of 0 or less leave that field's current text unchanged.
        if (record.getMountOptions() != null) {
            dialog.mountOptionsInput.setText(record.getMountOptions());
        }
        if (record.getPort() > 0) {
            dialog.portInput.setText(String.valueOf(record.getPort()));
        }

        // 焦点设置在服务器地址输入框
        dialog.hostInput.requestFocus();
        dialog.showKeyboard(dialog.hostInput);
    }

    /**
     * 当点击删除按钮时的回调
     * 删除指定位置的历史记录项
     */
    @Override
    public void onDeleteClick(NfsConnectDialog.NfsRecord record, int position) {
        // A position outside the list changes nothing, so no record is removed or saved.
        if (position >= 0 && position < dialog.records.size()) {
            dialog.records.remove(position);
            dialog.saveHistory();  // 保存更新后的历史记录
            if (dialog.historyAdapter != null) {
                dialog.historyAdapter.notifyItemRemoved(position);
            }
        }
    }

    public NfsHistoryItemListener(NfsConnectDialog dialog) {
        this.dialog = dialog;
    }
}

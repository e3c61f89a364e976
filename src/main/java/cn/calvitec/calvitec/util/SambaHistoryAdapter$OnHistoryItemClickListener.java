/*
 * Declares callbacks for a tapped Samba history row and its delete button.
 */
package cn.calvitec.calvitec.util;

/**
 * 历史记录条目点击回调接口
 */
public interface SambaHistoryAdapter$OnHistoryItemClickListener {

    void onItemClick(SambaConnectDialog.SambaRecord p0);

    void onDeleteClick(SambaConnectDialog.SambaRecord p0, int p1);
}

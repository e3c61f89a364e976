/*
 * Holds the five views of one Samba history row, each looked up once by id when the row is
 * inflated.
 */
package cn.calvitec.calvitec.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;

/*
 * ViewHolder：缓存历史记录条目视图组件
 */
class SambaHistoryAdapter$ViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivDelete;

    public TextView tvHost;
    /**
     * Found by the same id the adapter's nested holder uses for its share text.
     */
    public TextView tvShareName;
    public TextView tvTime;
    public TextView tvUsername;

    /**
     * Any lookup yields null if item_samba_history lacks that id.
     */
    public SambaHistoryAdapter$ViewHolder(@NonNull View itemView) {
        super(itemView);
        // 绑定布局文件中的视图组件（确保 ID 与 item_samba_history.xml 一致）
        tvHost = itemView.findViewById(R.id.tv_history_host);
        tvShareName = itemView.findViewById(R.id.tv_history_share);
        tvUsername = itemView.findViewById(R.id.tv_history_username);
        tvTime = itemView.findViewById(R.id.tv_history_time);
        ivDelete = itemView.findViewById(R.id.iv_delete_history);
    }
}

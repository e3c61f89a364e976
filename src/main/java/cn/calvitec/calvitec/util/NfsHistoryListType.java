/*
 * A Gson type token for a list of NfsConnectDialog.NfsRecord, which keeps the generic type at
 * runtime; it also holds its dialog.
 */
package cn.calvitec.calvitec.util;

import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * 历史记录列表的类型标记
 * 用于反序列化历史记录JSON数据
 */
class NfsHistoryListType extends TypeToken<List<NfsConnectDialog.NfsRecord>> {
    public final NfsConnectDialog dialog;

    public NfsHistoryListType(NfsConnectDialog dialog) {
        super();
        this.dialog = dialog;
    }
}

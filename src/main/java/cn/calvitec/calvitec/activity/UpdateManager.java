/*
 * Holds the context that DownloadCompleteReceiver uses for FileProvider, install and unregister
 * calls.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;

public class UpdateManager {

    /**
     * 上下文
     */
    public Context context;

    /**
     * 构造函数
     */
    public UpdateManager(Context ctx) {
        this.context = ctx;
    }
}

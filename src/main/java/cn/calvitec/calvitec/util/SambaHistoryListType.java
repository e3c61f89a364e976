/*
 * Captures List<SambaConnectDialog.SambaRecord> as a Gson type token, keeping the element type
 * that erasure drops.
 */
package cn.calvitec.calvitec.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SambaHistoryListType extends TypeToken<List<SambaConnectDialog.SambaRecord>> {

    public final SambaConnectDialog dialog;

    public SambaHistoryListType(SambaConnectDialog dialog) {
        this.dialog = dialog;
    }
}

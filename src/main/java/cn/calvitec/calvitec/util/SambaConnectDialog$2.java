package cn.calvitec.calvitec.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SambaConnectDialog$2 extends TypeToken<List<SambaConnectDialog.SambaRecord>> {

    public final SambaConnectDialog dialog;

    public SambaConnectDialog$2(SambaConnectDialog this$0) {
        this.dialog = this$0;
    }
}

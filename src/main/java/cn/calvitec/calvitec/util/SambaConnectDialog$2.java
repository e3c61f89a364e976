package cn.calvitec.calvitec.util;

import java.util.List;

class SambaConnectDialog$2 extends f0.a_2<List<SambaConnectDialog.SambaRecord>> {

    public final SambaConnectDialog dialog;

    public SambaConnectDialog$2(SambaConnectDialog this$0) {
        this.dialog = this$0;
    }
}

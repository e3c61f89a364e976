/*
 * Lets the user change where outputs go. In document-tree mode it opens the system folder picker,
 * starting at the current output tree, with request code 0. Otherwise it opens ManageVoutActivity.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 选择下载路径
 */
class BatchOutputFolderListener implements View.OnClickListener {
    public final BatchPopWindow owner;

    public BatchOutputFolderListener(BatchPopWindow window) {
        this.owner = window;
    }

    @Override
    public void onClick(View view) {
        this.owner.popupWindow.dismiss();
        if (CalviTec.useDocumentTree) {
            // owner.context must be an Activity for the startActivityForResult cast, and
            // CalviTec.outputTree must be non-null before getUri is called on it.
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.putExtra("android.provider.extra.INITIAL_URI", CalviTec.outputTree.getUri());
            intent.addFlags(67);
            ((Activity) this.owner.context).startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(this.owner.context, ManageVoutActivity.class);
            intent.setAction("android.intent.action.MAIN");
            this.owner.context.startActivity(intent);
        }
    }
}

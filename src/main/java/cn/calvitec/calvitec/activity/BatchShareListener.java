/*
 * Handles the share item of the batch popup. It closes the popup, then builds a SEND intent for
 * the selected output: from the document Uri in document-tree mode, or from a content Uri made for
 * the file path otherwise. A failed check ends with a short toast instead of an intent.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * 分享文件
 */
class BatchShareListener implements View.OnClickListener {

    public final BatchPopWindow owner;
    public BatchShareListener(BatchPopWindow window) {
        this.owner = window;
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed first, whatever the outcome below.
        this.owner.popupWindow.dismiss();
        // This check runs before the mode check, so even document-Uri sharing needs a non-null
        // filePath.
        if (this.owner.filePath == null) {
            Toast.makeText(this.owner.context, 2131690166, Toast.LENGTH_SHORT).show();
        } else {
            if (CalviTec.useDocumentTree) {
                if (this.owner.fileUri == null) {
                    // In document mode, a null Uri gets its own message, distinct from the
                    // missing-path toast above.
                    Toast.makeText(this.owner.context, 2131690169, Toast.LENGTH_SHORT).show();
                } else {
                    // Always goes through a chooser instead of a default app.
                    Intent shareIntent = ActivityUtil.buildActionIntent("android.intent.action.SEND", "android.intent.extra.STREAM", owner.fileUri, "video/*");
                    // The chooser title comes from a string resource.
                    this.owner.context.startActivity(Intent.createChooser(shareIntent, this.owner.context.getResources().getText(2131690188)));
                }
            } else if (this.owner.filePath == null) {
                Toast.makeText(this.owner.context, 2131690169, Toast.LENGTH_SHORT).show();
            } else {
                File saveFile = new File(this.owner.filePath);
                // A missing file ends silently, with no toast.
                if (saveFile.exists()) {
                    Intent fileIntent = android.support.v4.media.OutlinedHelpers.intent("android.intent.action.SEND");
                    // The file is passed as a Uri built by ActivityUtil.contentUri, not as a raw
                    // path.
                    fileIntent.putExtra("android.intent.extra.STREAM", ActivityUtil.contentUri(this.owner.context, saveFile));
                    // The read-grant flag lets the receiving app open that content Uri.
                    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileIntent.setType("video/*");
                    this.owner.context.startActivity(Intent.createChooser(fileIntent, this.owner.context.getResources().getText(2131690188)));
                }
            }

        }
    }
}

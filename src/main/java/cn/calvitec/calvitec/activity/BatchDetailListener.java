/*
 * Opens a details dialog for the item of the BatchPopWindow that owns this listener. After closing
 * the popup it checks that the item is there: a non-null fileUri in document-tree mode, or an
 * existing file at filePath otherwise. It then shows a dialog, keeps its text views on the owner
 * where the handler's code can reach them, and posts a delayed message on the owner's handler. If
 * the item is not there, a short toast shows instead.
 */
package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * 显示文件详细信息
 */
class BatchDetailListener implements View.OnClickListener {
    public final BatchPopWindow owner;

    public BatchDetailListener(BatchPopWindow window) {
        this.owner = window;
    }

    @Override
    public void onClick(View view) {
        this.owner.popupWindow.dismiss();
        if (CalviTec.useDocumentTree) {
            // In document-tree mode a null fileUri skips the dialog and falls through to the toast
            // at the end, the same way a missing file does in path mode.
            if (this.owner.fileUri != null) {
                AlertDialog dialog = (new AlertDialog.Builder(this.owner.context, 2131755230)).show();
                // setDialogContent puts the layout into the dialog's window, lets an outside touch
                // cancel the dialog, and returns the title view; every other view is then looked
                // up in that same window.
                this.owner.titleText = (TextView) android.support.v4.media.OutlinedHelpers.setDialogContent(dialog, 2131493048, true, 2131297862);
                Window dialogWindow = dialog.getWindow();
                this.owner.sizeText = (TextView) dialogWindow.findViewById(2131297864);
                this.owner.percentText = (TextView) dialogWindow.findViewById(2131297867);
                this.owner.codecLabel = (TextView) dialogWindow.findViewById(2131297868);
                this.owner.infoText = (TextView) dialogWindow.findViewById(2131297865);
                this.owner.durationLabel = (TextView) dialogWindow.findViewById(2131297860);
                this.owner.bitrateText = (TextView) dialogWindow.findViewById(2131297859);
                this.owner.modifiedText = (TextView) dialogWindow.findViewById(2131297861);
                this.owner.filePathText = (TextView) dialogWindow.findViewById(2131297863);
                // The two cases post different messages: -101 after 100 ms here, and -100 after 50
                // ms in path mode, so the handler can tell them apart.
                this.owner.handler.sendEmptyMessageDelayed(-101, 100L);
                return;
            }
        } else if ((new File(this.owner.filePath)).exists()) {
            AlertDialog dialog = (new AlertDialog.Builder(this.owner.context, 2131755230)).show();
            this.owner.titleText = (TextView) android.support.v4.media.OutlinedHelpers.setDialogContent(dialog, 2131493048, true, 2131297862);
            Window dialogWindow = dialog.getWindow();
            this.owner.sizeText = (TextView) dialogWindow.findViewById(2131297864);
            this.owner.percentText = (TextView) dialogWindow.findViewById(2131297867);
            this.owner.codecLabel = (TextView) dialogWindow.findViewById(2131297868);
            this.owner.infoText = (TextView) dialogWindow.findViewById(2131297865);
            this.owner.durationLabel = (TextView) dialogWindow.findViewById(2131297860);
            this.owner.bitrateText = (TextView) dialogWindow.findViewById(2131297859);
            this.owner.modifiedText = (TextView) dialogWindow.findViewById(2131297861);
            this.owner.filePathText = (TextView) dialogWindow.findViewById(2131297863);
            this.owner.handler.sendEmptyMessageDelayed(-100, 50L);
            return;
        }
        // Reached only when neither branch above returned.
        Toast.makeText(this.owner.context, 2131690166, Toast.LENGTH_SHORT).show();
    }
}

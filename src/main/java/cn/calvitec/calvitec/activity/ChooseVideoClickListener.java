/*
 * Starts the flow for picking a video from a server. A click opens an NfsConnectDialog, and
 * onRecordChosen turns a chosen record into a folder dialog for that record's host and export
 * path. The folder choice goes to a FolderSelectCallback, which starts the download. The listener
 * holds the owning NfsActivity, and every later callback in the chain reaches it through this
 * object.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;

import cn.calvitec.calvitec.util.NfsConnectDialog;
import cn.calvitec.calvitec.util.NfsFolderDialog;

class ChooseVideoClickListener implements View.OnClickListener {
    public final NfsActivity activity;

    public static void onRecordChosen(ChooseVideoClickListener chooseVideoClickListener, NfsConnectDialog.NfsRecord nfsRecord) {
        chooseVideoClickListener.showFolderDialog(nfsRecord);
    }

    public ChooseVideoClickListener(NfsActivity nfsActivity) {
        this.activity = nfsActivity;
    }


    /**
     * Only the host and export path are kept. They go into the callback, which later downloads
     * with them, and onto the dialog's own fields before show().
     */
    private void showFolderDialog(NfsConnectDialog.NfsRecord nfsRecord) {
        String host = nfsRecord.getHost();
        String exportPath = nfsRecord.getExportPath();
        nfsRecord.getConnectPath();
        nfsRecord.getMountOptions();
        nfsRecord.getPort();
        NfsFolderDialog.Result folderSelectCallback = new FolderSelectCallback(this, host, exportPath);
        NfsFolderDialog nfsFolderDialog = new NfsFolderDialog(this.activity, folderSelectCallback);
        nfsFolderDialog.serverIp = host;
        nfsFolderDialog.exportPath = exportPath;
        nfsFolderDialog.show();
    }

    @Override  // android.view.View.OnClickListener
    public void onClick(View view) {
        Log.v("NfsActivity", "mChooseVidBtn onClick");
        // While processState is 101, a click shows the exit dialog instead of starting a new
        // selection.
        if (this.activity.processState == 101) {
            this.activity.showExitDialog();
            return;
        }
        PathResultDispatcher outer = new PathResultDispatcher(this, 9);
        NfsConnectDialog dialog = new NfsConnectDialog(this.activity, outer);
        dialog.show();
        dialog.show();
        dialog.getWindow().clearFlags(131072);
    }
}

/*
 * Receives the file picked in the folder dialog and downloads it. It uses the host and export path
 * captured when the dialog was built, and a DownloadResultCallback that points back to this object
 * for results.
 */
package cn.calvitec.calvitec.activity;

import cn.calvitec.calvitec.util.NfsDownloadTask;
import cn.calvitec.calvitec.util.NfsFolderDialog;

class FolderSelectCallback implements NfsFolderDialog.Result {
    public final String exportPath;
    public final String host;
    public final ChooseVideoClickListener outer;

    public FolderSelectCallback(ChooseVideoClickListener chooseVideoClickListener, String str, String str2) {
        this.outer = chooseVideoClickListener;
        this.host = str;
        this.exportPath = str2;
    }

    @Override // cn.calvitec.calvitec.util.NfsFolderDialog.Result
    public void onFileSelected(String str, String str2) {
        // The activity is told first, then the task runs asynchronously with the host, the export
        // path and both selected strings.
        this.outer.activity.startDownload(str);
        new NfsDownloadTask(this.outer.activity, this.host, this.exportPath, str, str2, new DownloadResultCallback(this)).execute(new Void[0]);
    }

    @Override // cn.calvitec.calvitec.util.NfsFolderDialog.Result
    public void onChoosePath(String str) {
    }
}

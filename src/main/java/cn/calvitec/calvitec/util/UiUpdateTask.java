package cn.calvitec.calvitec.util;

import android.view.View;

import java.util.ArrayList;

/**
 * Shows a folder listing in its browser dialog on the UI thread, chosen by mode: 0 NfsFolderDialog,
 * 1 SmbFolderDialog, 2 WebDavFolderDialog (its title shows the host and the folder).
 * The list replaces the shown one, the path label shows the listed folder and the spinner hides.
 */
public final class UiUpdateTask implements Runnable {
    public final Object dialog;
    public final ArrayList items;
    public final Object current;
    public final int mode;

    public UiUpdateTask(Object dialog, ArrayList items, Object current, int mode) {
        this.dialog = dialog;
        this.items = items;
        this.current = current;
        this.mode = mode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (mode) {
            case 0: {
                NfsFolderDialog nfsDialog = (NfsFolderDialog) dialog;
                nfsDialog.fileItems = items;
                nfsDialog.adapter.files = nfsDialog.toFileWrappers(items);
                nfsDialog.adapter.notifyDataSetChanged();
                nfsDialog.pathText.setText(((FolderSession) current).path);
                nfsDialog.progressBar.setVisibility(View.GONE);
                break;
            }
            case 1: {
                SmbFolderDialog smbDialog = (SmbFolderDialog) dialog;
                smbDialog.items = items;
                smbDialog.adapter.files = smbDialog.toFileList(items);
                smbDialog.adapter.notifyDataSetChanged();
                smbDialog.pathView.setText(((SmbFileItem) current).path);
                smbDialog.progressBar.setVisibility(View.GONE);
                break;
            }
            case 2: {
                WebDavFolderDialog davDialog = (WebDavFolderDialog) dialog;
                davDialog.fileItems = items;
                davDialog.adapter.files = davDialog.wrapItems(items);
                davDialog.adapter.notifyDataSetChanged();
                davDialog.titleView.setText(davDialog.extractHost() + ((WebDavFolderDialog.WebDavFileItem) current).getPath());
                davDialog.hideProgress();
                break;
            }
        }
    }
}

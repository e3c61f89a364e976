package cn.calvitec.calvitec.util;

import android.app.Activity;
import android.widget.Toast;

import cn.calvitec.calvitec.activity.TaskRunnable;

/**
 * A dialog's deferred job, chosen by mode: 1 (on a worker thread) connects NfsFolderDialog to its
 * export and lists its top folder through TaskRunnable, or tells that the connection failed; 2 puts
 * the caret and keyboard on the Samba form's host field; 3 (on a worker thread) connects SmbFolderDialog to its share and lists the share's top
 * folder through TaskRunnable, or tells that the connection failed. 4 and 5 do the same for the
 * WebDAV form and WebDavFolderDialog.
 */
public final class DialogTask implements Runnable {
    public final Object target;
    public final int mode;

    public DialogTask(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                NfsFolderDialog dialog = (NfsFolderDialog) target;
                dialog.nfsManager = new NfsManager();
                if (dialog.nfsManager.connect(dialog.serverIp, dialog.exportPath)) {
                    FolderSession root = new FolderSession();
                    root.path = "/";
                    root.isDirectory = true;
                    new TaskRunnable(dialog, root, 2).run();
                } else {
                    ((Activity) dialog.context).runOnUiThread(() -> {
                        Toast.makeText(dialog.context, "连接NFS服务器失败", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    });
                }
                break;
            }
            case 4: {
                WebDavConnectDialog dialog = (WebDavConnectDialog) target;
                dialog.focusAndShowKeyboard(dialog.hostInput);
                break;
            }
            case 5: {
                WebDavFolderDialog dialog = (WebDavFolderDialog) target;
                dialog.webDavManager = new WebDavManager();
                if (dialog.webDavManager.connect(dialog.serverUrl, dialog.username, dialog.password)) {
                    WebDavFolderDialog.WebDavFileItem root = new WebDavFolderDialog.WebDavFileItem();
                    root.setPath("/");
                    root.setDirectory(true);
                    new TaskRunnable(dialog, root, 4).run();
                } else {
                    ((Activity) dialog.context).runOnUiThread(() -> {
                        Toast.makeText(dialog.context, "连接WebDAV服务器失败", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    });
                }
                break;
            }
            case 2: {
                SambaConnectDialog dialog = (SambaConnectDialog) target;
                dialog.focusAndShowKeyboard(dialog.hostEdit);
                break;
            }
            case 3: {
                SmbFolderDialog dialog = (SmbFolderDialog) target;
                dialog.smbManager = new SmbManager();
                if (dialog.smbManager.connect(dialog.savedHost, dialog.savedUser, dialog.savedPassword,
                        dialog.savedShare, CalviTecUtils.isSmbEncryptTransfer(dialog.context))) {
                    SmbFileItem root = new SmbFileItem();
                    root.path = "/";
                    root.isDirectory = true;
                    new TaskRunnable(dialog, root, 3).run();
                } else {
                    ((Activity) dialog.context).runOnUiThread(() -> {
                        Toast.makeText(dialog.context, "连接SMB服务器失败", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    });
                }
                break;
            }
        }
    }
}

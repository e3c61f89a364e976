package cn.calvitec.calvitec.activity;

import android.app.Activity;

import cn.calvitec.calvitec.util.SmbFileItem;
import cn.calvitec.calvitec.util.SmbFolderDialog;
import cn.calvitec.calvitec.util.SmbManager;
import cn.calvitec.calvitec.util.UiUpdateTask;

import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;

import java.util.ArrayList;

/**
 * One Runnable that does one of several unrelated jobs, chosen by race. argument0 is the object
 * acted on and argument1 is its input. Each case casts them to its own types, so a mismatched pair
 * fails with ClassCastException when run.
 */
public final class TaskRunnable implements Runnable {
    public final Object argument0;
    public final Object argument1;
    // Selects which background task this runnable performs
    public final int race;

    /**
     * The int argument is stored as race and picks the case in run.
     */
    public TaskRunnable(Object first, Object second, int i) {
        this.race = i;
        this.argument0 = first;
        this.argument1 = second;
    }

    /**
     * Cases 0 to 4 do file or network I/O and must run off the UI thread; each hands its results
     * back through runOnUiThread. Any race outside 0 to 13 falls into the default branch.
     */
    @Override // java.lang.Runnable
    public final void run() {
        String childPath;
        int i = this.race;
        Object payload = this.argument1;
        Object target = this.argument0;
        switch (i) {
            case 3:
                SmbFolderDialog smbFolderDialog = (SmbFolderDialog) target;
                SmbFileItem smbItem = (SmbFileItem) payload;
                SmbManager smbManager = smbFolderDialog.smbManager;
                String smbPath = smbItem.path;
                // Same policy as case 2, with tag 1: partial results survive an exception and the
                // list is always posted. No connection test is made first, so any failure to list
                // lands in the catch.
                ArrayList smbItems = new ArrayList();
                try {
                    for (FileIdBothDirectoryInformation information : smbManager.diskShare.list(smbPath)) {
                        SmbFileItem childItem = new SmbFileItem();
                        String smbFileName = information.getFileName();
                        if (!".".equals(smbFileName) && !"..".equals(smbFileName)) {
                            childItem.name = smbFileName;
                            // Same root rule as for NFS paths.
                            if ("/".equals(smbPath)) {
                                StringBuilder builder = new StringBuilder("/");
                                builder.append(smbFileName);
                                childPath = builder.toString();
                            } else {
                                childPath = smbPath + "/" + smbFileName;
                            }
                            childItem.path = childPath;
                            // 0x10 is the directory attribute bit
                            childItem.isDirectory = (information.getFileAttributes() & 0x10L) != 0L;
                            childItem.size = information.getEndOfFile();
                            long timeStamp = information.getLastWriteTime().toEpochMillis();
                            // A zero or negative write time is replaced by the current time, so
                            // such entries sort as the newest.
                            if (timeStamp <= 0L) {
                                timeStamp = System.currentTimeMillis();
                            }
                            childItem.lastModified = timeStamp;
                            smbItems.add(childItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((Activity) smbFolderDialog.context).runOnUiThread(new UiUpdateTask(smbFolderDialog, smbItems, smbItem, 1));
                return;
        }
    }
}

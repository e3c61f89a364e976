/*
 * Runs one background job chosen by race on a target object and a payload, builds a list off the
 * UI thread, and posts it back for display. Case 0 reads the videos picked in an Intent into
 * BatchActivity's parallel lists taskItems and mMapData and then posts UiUpdateRunnable 4. Cases
 * 2, 3 and 4 each list one directory of an NFS, SMB or WebDAV server for a folder dialog, skipping
 * the dot entries. Each of these posts a UiUpdateTask with the items, the folder that was listed
 * and kind 0, 1 or 2. In cases 2 to 4 a listing failure is only logged, and whatever was gathered,
 * possibly nothing, is still posted.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.FolderSession;
import cn.calvitec.calvitec.util.LocalMediaItem;
import cn.calvitec.calvitec.util.NfsFolderDialog;
import cn.calvitec.calvitec.util.NfsManager;
import cn.calvitec.calvitec.util.SmbFileItem;
import cn.calvitec.calvitec.util.SmbFolderDialog;
import cn.calvitec.calvitec.util.SmbManager;
import cn.calvitec.calvitec.util.UiUpdateTask;
import cn.calvitec.calvitec.util.WebDavFolderDialog;
import cn.calvitec.calvitec.util.WebDavManager;

import com.emc.ecs.nfsclient.nfs.NfsType;
import com.emc.ecs.nfsclient.nfs.io.Nfs3File;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class TaskRunnable implements Runnable {
    /**
     * The object the job works on, an activity or a folder dialog, cast to its type inside each
     * case of run.
     */
    public final Object argument0;
    /**
     * The job's input: the result Intent for case 0, or the folder item to list for cases 2 to 4.
     */
    public final Object argument1;
    // Selects which background task this runnable performs
    public final int race;

    public TaskRunnable(Object first, Object second, int i) {
        this.race = i;
        this.argument0 = first;
        this.argument1 = second;
    }

    /**
     * Cases 0, 2, 3 and 4 do file or network I/O and must run off the UI thread; each hands its results
     * back through runOnUiThread.
     */
    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap;
        long length;
        String childPath;
        int i = this.race;
        int index = 0;
        Object payload = this.argument1;
        Object target = this.argument0;
        switch (i) {
            case 0:
                BatchActivity batchActivity = (BatchActivity) target;
                Intent intent = (Intent) payload;
                // Both lists are cleared first so a new selection replaces the old one instead of
                // appending to it. They are filled in step, so index i in mMapData and taskItems
                // always names the same selection.
                batchActivity.taskItems.clear();
                batchActivity.mMapData.clear();
                // With no single data URI, a multi-selection is read from ClipData; when getData
                // is set, only that one URI is read, even if ClipData also holds items.
                if (intent.getData() == null) {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        // A row is added to both lists before index moves on, so row n of the list
                        // view is always task n.
                        while (index < clipData.getItemCount()) {
                            Uri uri = clipData.getItemAt(index).getUri();
                            // A null path means the URI has no plain file behind it; the thumbnail
                            // and size are then read through the URI instead of a File.
                            String itemPath = FileUtil.getPathFromUri(batchActivity, uri);
                            HashMap<String, Object> map = new HashMap<>();
                            if (itemPath != null) {
                                // Kind 1 is MINI_KIND; when no frame can be read, the greedy
                                // drawable stands in as the icon.
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(itemPath, 1);
                                if (thumbnail == null) {
                                    thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.greedy);
                                }
                                bitmap = batchActivity.cropBitmap(thumbnail);
                                if (bitmap == null) {
                                    // break ends the whole loop, so this item and every later one
                                    // are dropped while earlier rows stay, and the list is still
                                    // posted below.
                                    break;
                                }
                            } else {
                                Bitmap thumbnail = batchActivity.extractThumbnail(batchActivity.getApplicationContext(), uri);
                                if (thumbnail == null) {
                                    thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.greedy);
                                }
                                bitmap = batchActivity.cropBitmap(thumbnail);
                                if (bitmap == null) {
                                    break;
                                }
                            }
                            Log.d("BatchActivity", "mVideoListUrl : " + itemPath + ",width " + bitmap.getWidth() + ",height " + bitmap.getHeight());
                            map.put("batch_list_icon", bitmap);
                            if (itemPath != null) {
                                map.put("batch_list_file_name", FileUtil.getFileName(itemPath));
                                // File.length gives 0 for a path that can't be read, so such a row
                                // shows a zero size.
                                length = new File(itemPath).length();
                            } else {
                                map.put("batch_list_file_name", FileUtil.getUriFileName(uri.getPath()));
                                // For a content URI the size comes from DocumentFile instead.
                                length = DocumentFile.fromSingleUri(batchActivity.getApplicationContext(), uri).length();
                            }
                            map.put("batch_list_file_size", FileUtil.formatFileSize(length));
                            // Every new row starts with the pending icon; the batch run changes it
                            // later through mMapData.
                            map.put("batch_list_progress_icon", BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.batch_list_pending));
                            batchActivity.mMapData.add(map);
                            LocalMediaItem localMediaItem = new LocalMediaItem();
                            // fileIn may be null here; uriIn is always set, so later steps can
                            // fall back to the URI.
                            localMediaItem.fileIn = itemPath;
                            localMediaItem.uriIn = uri;
                            batchActivity.taskItems.add(localMediaItem);
                            index++;
                        }
                    }
                } else {
                    try {
                        Uri data = intent.getData();
                        String dataPath = FileUtil.getPathFromUri(batchActivity, data);
                        HashMap<String, Object> dataMap = new HashMap<>();
                        if (dataPath != null) {
                            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(dataPath, 1);
                            if (thumbnail == null) {
                                thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.greedy);
                            }
                            bitmap = batchActivity.cropBitmap(thumbnail);
                            if (bitmap == null) {
                                // Returning here skips the UI post, so the lists stay cleared and
                                // the list view keeps its old adapter.
                                batchActivity.hideProgressBar();
                                return;
                            }
                        } else {
                            Bitmap thumbnail = batchActivity.extractThumbnail(batchActivity.getApplicationContext(), data);
                            if (thumbnail == null) {
                                thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.greedy);
                            }
                            bitmap = batchActivity.cropBitmap(thumbnail);
                            if (bitmap == null) {
                                batchActivity.hideProgressBar();
                                return;
                            }
                        }
                        dataMap.put("batch_list_icon", bitmap);
                        if (dataPath != null) {
                            dataMap.put("batch_list_file_name", FileUtil.getFileName(dataPath));
                            length = new File(dataPath).length();
                        } else {
                            dataMap.put("batch_list_file_name", FileUtil.getUriFileName(data.getPath()));
                            length = DocumentFile.fromSingleUri(batchActivity.getApplicationContext(), data).length();
                        }
                        dataMap.put("batch_list_file_size", FileUtil.formatFileSize(length));
                        dataMap.put("batch_list_progress_icon", BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.batch_list_pending));
                        batchActivity.mMapData.add(dataMap);
                        LocalMediaItem dataItem = new LocalMediaItem();
                        dataItem.fileIn = dataPath;
                        dataItem.uriIn = data;
                        batchActivity.taskItems.add(dataItem);
                    } catch (Exception e) {
                        // An unreadable selection is left out of the list
                    }
                }
                // Posted even when the single-URI branch threw, so the list then shows no items.
                // UiUpdateRunnable case 4 builds the adapter from mMapData.
                batchActivity.runOnUiThread(new UiUpdateRunnable(batchActivity, 4));
                return;
            case 2:
                NfsFolderDialog nfsFolderDialog = (NfsFolderDialog) target;
                FolderSession folderSession = (FolderSession) payload;
                // The directory is read through the dialog's own manager, so it uses that dialog's
                // connection.
                NfsManager nfsManager = nfsFolderDialog.nfsManager;
                String dirPath = folderSession.path;
                ArrayList nfsItems = new ArrayList();
                // Without a live connection and client, an empty list is posted, and the dialog
                // shows an empty folder.
                if (nfsManager.connected && nfsManager.nfsClient != null) {
                    try {
                        Nfs3File directory = nfsManager.resolveFile(dirPath);
                        // A path that is not a directory is logged and yields an empty list
                        // instead of an error.
                        boolean isDirectory = directory.getAttributes().getType() == NfsType.NFS_DIR;
                        if (!isDirectory) {
                            Log.e("NfsManager", "Not a directory: " + dirPath);
                        } else {
                            Iterator iterator = ((ArrayList) directory.listFiles()).iterator();
                            while (iterator.hasNext()) {
                                Nfs3File entry = (Nfs3File) iterator.next();
                                String fileName = entry.getName();
                                // The dot entries are left out so the dialog lists only real
                                // children.
                                if (!".".equals(fileName) && !"..".equals(fileName)) {
                                    FolderSession childSession = new FolderSession();
                                    childSession.name = fileName;
                                    // The root is joined without a second slash: "/" plus "movies"
                                    // gives "/movies", while "/share" plus "movies" gives
                                    // "/share/movies".
                                    if ("/".equals(dirPath)) {
                                        StringBuilder builder = new StringBuilder("/");
                                        builder.append(fileName);
                                        childPath = builder.toString();
                                    } else {
                                        childPath = dirPath + "/" + fileName;
                                    }
                                    childSession.path = childPath;
                                    childSession.isDirectory = entry.getAttributes().getType() == NfsType.NFS_DIR;
                                    childSession.size = entry.length();
                                    // mtime is turned into epoch milliseconds, the same unit the
                                    // SMB and WebDAV cases store.
                                    childSession.lastModified = entry.getAttributes().getMtime().getTimeInMillis();
                                    nfsItems.add(childSession);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception part way through keeps the entries already added, so a
                        // partial listing is still posted.
                        e.printStackTrace();
                    }
                } else {
                    Log.e("NfsManager", "NFS not connected");
                }
                ((Activity) nfsFolderDialog.context).runOnUiThread(new UiUpdateTask(nfsFolderDialog, nfsItems, folderSession, 0));
                return;
            case 3:
                SmbFolderDialog smbFolderDialog = (SmbFolderDialog) target;
                SmbFileItem smbItem = (SmbFileItem) payload;
                SmbManager smbManager = smbFolderDialog.smbManager;
                String smbPath = smbItem.path;
                ArrayList smbItems = new ArrayList();
                try {
                    // The SMB case has no connection check of its own; any failure from list lands
                    // in the catch below and an empty list is posted.
                    for (FileIdBothDirectoryInformation information : smbManager.diskShare.list(smbPath)) {
                        SmbFileItem childItem = new SmbFileItem();
                        String smbFileName = information.getFileName();
                        // childItem is created before this filter, and for the dot entries it is
                        // simply discarded.
                        if (!".".equals(smbFileName) && !"..".equals(smbFileName)) {
                            childItem.name = smbFileName;
                            // Same root join as the NFS case: "/" plus "docs" gives "/docs".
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
                            // End-of-file is the file's byte length and serves as its size.
                            childItem.size = information.getEndOfFile();
                            long timeStamp = information.getLastWriteTime().toEpochMillis();
                            // A zero or negative write time is replaced with the current time, so
                            // an unset date shows as now instead of the epoch.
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
            case 4:
                WebDavFolderDialog webDavFolderDialog = (WebDavFolderDialog) target;
                WebDavFolderDialog.WebDavFileItem currentItem = (WebDavFolderDialog.WebDavFileItem) payload;
                WebDavManager webDavManager = webDavFolderDialog.webDavManager;
                String path = currentItem.getPath();
                ArrayList davItems = new ArrayList();
                // A missing client or a closed connection gives an empty list, which is still
                // posted below.
                if (webDavManager.sardine == null || !webDavManager.connected) {
                    Log.e("WebDavManager", "\u672a\u8fde\u63a5\u5230 WebDAV \u670d\u52a1\u5668");
                } else {
                    try {
                        // The server is asked for the resolved path, but the self-entry test below
                        // compares against the dialog's unresolved path.
                        String resolvedPath = webDavManager.resolvePath(path);
                        Log.d("WebDavManager", "\u5217\u51fa\u76ee\u5f55: " + resolvedPath);
                        for (DavResource davResource : ((OkHttpSardine) webDavManager.sardine).list(resolvedPath)) {
                            String resourcePath = davResource.getHref().getPath();
                            // Skip the entry for the listed directory itself
                            if (resourcePath == null || !webDavManager.stripTrailingSlash(resourcePath).equals(webDavManager.stripTrailingSlash(path))) {
                                WebDavFolderDialog.WebDavFileItem webDavFileItem = new WebDavFolderDialog.WebDavFileItem();
                                String entryName = davResource.getHref().getPath();
                                try {
                                    // The name is the last path segment after one trailing slash
                                    // is removed: "/dav/films/a.mp4" gives "a.mp4" and
                                    // "/dav/films/" gives "films" (47 is the code of '/').
                                    if (entryName.endsWith("/")) {
                                        entryName = entryName.substring(0, entryName.length() - 1);
                                    }
                                    entryName = entryName.substring(entryName.lastIndexOf(47) + 1);
                                } catch (StringIndexOutOfBoundsException e) {
                                    DavResource.log.warning(String.format("Failed to parse name from path %s", entryName));
                                    // If the name can't be parsed it is left null, and the item is
                                    // still added with its path.
                                    entryName = null;
                                }
                                webDavFileItem.setName(entryName);
                                // The item keeps the server's href path as is, instead of joining
                                // it onto the parent as the NFS and SMB cases do.
                                webDavFileItem.setPath(resourcePath);
                                webDavFileItem.setDirectory(davResource.isDirectory());
                                webDavFileItem.setSize(davResource.getContentLength());
                                // A resource with no modified date gets 0 as its time.
                                webDavFileItem.setLastModified(davResource.getModified() != null ? davResource.getModified().getTime() : 0L);
                                davItems.add(webDavFileItem);
                            }
                        }
                        Log.d("WebDavManager", "\u83b7\u53d6\u5230 " + davItems.size() + " \u4e2a\u9879\u76ee");
                    } catch (Exception e) {
                        Log.e("WebDavManager", "\u5217\u51fa\u76ee\u5f55\u5931\u8d25: " + e.getMessage());
                    }
                }
                ((Activity) webDavFolderDialog.context).runOnUiThread(new UiUpdateTask(webDavFolderDialog, davItems, currentItem, 2));
                return;
            default:
                // The other cases served screens and a library that aren't here.
                return;
        }
    }
}

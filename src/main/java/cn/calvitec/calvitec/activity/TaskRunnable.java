package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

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

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerImpl;
import com.google.android.exoplayer2.ExoPlayerImplInternal;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.source.ProgressiveMediaPeriod;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import nfs.NfsEntry;
import nfs.NfsFile;
import nfsattr.FileTime;
import nfsattr.FileType;
import storage.DocumentFile;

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
                // appending to it. They are filled in step, so index i in itemData and taskItems
                // always names the same selection.
                batchActivity.taskItems.clear();
                batchActivity.itemData.clear();
                // A single URI in getData takes precedence; ClipData, which carries a multiple
                // selection, is read only when no single URI is present.
                if (intent.getData() == null) {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        while (index < clipData.getItemCount()) {
                            Uri uri = clipData.getItemAt(index).getUri();
                            // A null path means the URI could not be mapped to a file, so the
                            // thumbnail, name and size are then read through the URI itself.
                            String itemPath = FileUtil.getPathFromUri(batchActivity, uri);
                            HashMap<String, Object> map = new HashMap<>();
                            if (itemPath != null) {
                                // Kind 1 requests the mini thumbnail. A null result, as for audio
                                // or undecodable files, falls back to the music icon.
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(itemPath, 1);
                                if (thumbnail == null) {
                                    thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.music_icon);
                                }
                                bitmap = batchActivity.cropToSquare(thumbnail);
                                if (bitmap == null) {
                                    // A null crop ends the loop. This item and all later clip
                                    // items are left out, but the UI update below still runs with
                                    // the items already added.
                                    break;
                                }
                            } else {
                                Bitmap thumbnail = batchActivity.extractThumbnail(batchActivity.getApplicationContext(), uri);
                                if (thumbnail == null) {
                                    thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.music_icon);
                                }
                                bitmap = batchActivity.cropToSquare(thumbnail);
                                if (bitmap == null) {
                                    break;
                                }
                            }
                            Log.d("BatchActivity", "mVideoListUrl : " + itemPath + ",width " + bitmap.getWidth() + ",height " + bitmap.getHeight());
                            map.put("batch_list_icon", bitmap);
                            if (itemPath != null) {
                                map.put("batch_list_file_name", FileUtil.getFileName(itemPath));
                                // File.length returns 0 for a missing or unreadable file, so such
                                // an item shows a zero size instead of failing.
                                length = new File(itemPath).length();
                            } else {
                                map.put("batch_list_file_name", FileUtil.getUriFileName(uri.getPath()));
                                length = DocumentFile.fromUri(batchActivity.getApplicationContext(), uri).length();
                            }
                            map.put("batch_list_file_size", FileUtil.formatSize(length));
                            map.put("batch_list_progress_icon", BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.ic_just_convert));
                            batchActivity.itemData.add(map);
                            LocalMediaItem localMediaItem = new LocalMediaItem();
                            localMediaItem.filePath = itemPath;
                            localMediaItem.uri = uri;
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
                                thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.music_icon);
                            }
                            bitmap = batchActivity.cropToSquare(thumbnail);
                            if (bitmap == null) {
                                // Unlike the multi-select loop, a failed crop here returns without
                                // posting the adapter update. Only the progress bar is hidden, and
                                // both lists stay empty.
                                batchActivity.hideProgressBar();
                                return;
                            }
                        } else {
                            Bitmap thumbnail = batchActivity.extractThumbnail(batchActivity.getApplicationContext(), data);
                            if (thumbnail == null) {
                                thumbnail = BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.music_icon);
                            }
                            bitmap = batchActivity.cropToSquare(thumbnail);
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
                            length = DocumentFile.fromUri(batchActivity.getApplicationContext(), data).length();
                        }
                        dataMap.put("batch_list_file_size", FileUtil.formatSize(length));
                        dataMap.put("batch_list_progress_icon", BitmapFactory.decodeResource(batchActivity.getResources(), R.drawable.ic_just_convert));
                        batchActivity.itemData.add(dataMap);
                        LocalMediaItem dataItem = new LocalMediaItem();
                        dataItem.filePath = dataPath;
                        dataItem.uri = data;
                        batchActivity.taskItems.add(dataItem);
                    } catch (Exception e) {
                        // An unreadable selection is left out of the list
                    }
                }
                // Posted even when the single-URI branch threw, so the list then shows no items.
                // UiUpdateRunnable case 4 builds the adapter from itemData.
                batchActivity.runOnUiThread(new UiUpdateRunnable(batchActivity, 4));
                return;
            case 1:
                // Same steps as case 0 for the other activity, with items in place of taskItems
                // and UiUpdateRunnable case 5. Here the single-URI branch is tested first, with
                // the same precedence.
                BatchH265Activity batchH265Activity = (BatchH265Activity) target;
                Intent intent2 = (Intent) payload;
                batchH265Activity.items.clear();
                batchH265Activity.itemData.clear();
                if (intent2.getData() != null) {
                    try {
                        Uri data2 = intent2.getData();
                        String dataPath2 = FileUtil.getPathFromUri(batchH265Activity, data2);
                        HashMap<String, Object> dataMap2 = new HashMap<>();
                        if (dataPath2 != null) {
                            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(dataPath2, 1);
                            if (thumbnail == null) {
                                thumbnail = BitmapFactory.decodeResource(batchH265Activity.getResources(), R.drawable.music_icon);
                            }
                            bitmap = batchH265Activity.cropToSquare(thumbnail);
                            if (bitmap == null) {
                                batchH265Activity.hideProgressBar();
                                return;
                            }
                        } else {
                            Bitmap thumbnail = batchH265Activity.extractThumbnail(batchH265Activity.getApplicationContext(), data2);
                            if (thumbnail == null) {
                                thumbnail = BitmapFactory.decodeResource(batchH265Activity.getResources(), R.drawable.music_icon);
                            }
                            bitmap = batchH265Activity.cropToSquare(thumbnail);
                            if (bitmap == null) {
                                batchH265Activity.hideProgressBar();
                                return;
                            }
                        }
                        dataMap2.put("batch_list_icon", bitmap);
                        if (dataPath2 != null) {
                            dataMap2.put("batch_list_file_name", FileUtil.getFileName(dataPath2));
                            length = new File(dataPath2).length();
                        } else {
                            dataMap2.put("batch_list_file_name", FileUtil.getUriFileName(data2.getPath()));
                            length = DocumentFile.fromUri(batchH265Activity.getApplicationContext(), data2).length();
                        }
                        dataMap2.put("batch_list_file_size", FileUtil.formatSize(length));
                        dataMap2.put("batch_list_progress_icon", BitmapFactory.decodeResource(batchH265Activity.getResources(), R.drawable.ic_just_convert));
                        batchH265Activity.itemData.add(dataMap2);
                        LocalMediaItem dataItem2 = new LocalMediaItem();
                        dataItem2.filePath = dataPath2;
                        dataItem2.uri = data2;
                        batchH265Activity.items.add(dataItem2);
                    } catch (Exception e) {
                        // An unreadable selection is left out of the list
                    }
                } else {
                    ClipData clipData2 = intent2.getClipData();
                    if (clipData2 != null) {
                        while (index < clipData2.getItemCount()) {
                            Uri uri2 = clipData2.getItemAt(index).getUri();
                            String itemPath2 = FileUtil.getPathFromUri(batchH265Activity, uri2);
                            HashMap<String, Object> map2 = new HashMap<>();
                            if (itemPath2 != null) {
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(itemPath2, 1);
                                if (thumbnail == null) {
                                    thumbnail = BitmapFactory.decodeResource(batchH265Activity.getResources(), R.drawable.music_icon);
                                }
                                bitmap = batchH265Activity.cropToSquare(thumbnail);
                                if (bitmap == null) {
                                    break;
                                }
                            } else {
                                Bitmap thumbnail = batchH265Activity.extractThumbnail(batchH265Activity.getApplicationContext(), uri2);
                                if (thumbnail == null) {
                                    thumbnail = BitmapFactory.decodeResource(batchH265Activity.getResources(), R.drawable.music_icon);
                                }
                                bitmap = batchH265Activity.cropToSquare(thumbnail);
                                if (bitmap == null) {
                                    break;
                                }
                            }
                            map2.put("batch_list_icon", bitmap);
                            if (itemPath2 != null) {
                                map2.put("batch_list_file_name", FileUtil.getFileName(itemPath2));
                                length = new File(itemPath2).length();
                            } else {
                                map2.put("batch_list_file_name", FileUtil.getUriFileName(uri2.getPath()));
                                length = DocumentFile.fromUri(batchH265Activity.getApplicationContext(), uri2).length();
                            }
                            map2.put("batch_list_file_size", FileUtil.formatSize(length));
                            map2.put("batch_list_progress_icon", BitmapFactory.decodeResource(batchH265Activity.getResources(), R.drawable.ic_just_convert));
                            batchH265Activity.itemData.add(map2);
                            LocalMediaItem localMediaItem2 = new LocalMediaItem();
                            localMediaItem2.filePath = itemPath2;
                            localMediaItem2.uri = uri2;
                            batchH265Activity.items.add(localMediaItem2);
                            index++;
                        }
                    }
                }
                batchH265Activity.runOnUiThread(new UiUpdateRunnable(batchH265Activity, 5));
                return;
            case 2:
                NfsFolderDialog nfsFolderDialog = (NfsFolderDialog) target;
                FolderSession folderSession = (FolderSession) payload;
                NfsManager nfsManager = nfsFolderDialog.nfsManager;
                String dirPath = folderSession.path;
                // Filled entry by entry and always posted to the UI thread with tag 0. An error
                // partway through keeps the entries already read; a failure before listing posts
                // an empty list.
                ArrayList nfsItems = new ArrayList();
                // Without both a connection flag and a client, nothing is listed and an empty list
                // is posted.
                if (nfsManager.connected && nfsManager.client != null) {
                    try {
                        NfsFile directory = nfsManager.resolveFile(dirPath);
                        // A path that is not a directory is only logged and yields an empty list.
                        boolean isDirectory = directory.getAttributes().type == FileType.DIRECTORY;
                        if (!isDirectory) {
                            Log.e("NfsManager", "Not a directory: " + dirPath);
                        } else {
                            Iterator iterator = ((ArrayList) directory.listFiles()).iterator();
                            while (iterator.hasNext()) {
                                NfsFile entry = (NfsEntry) iterator.next();
                                String fileName = entry.name;
                                // The self and parent entries are never added as children.
                                if (!".".equals(fileName) && !"..".equals(fileName)) {
                                    FolderSession childSession = new FolderSession();
                                    childSession.name = fileName;
                                    // At the root the separator is not doubled: "/" with "a" gives
                                    // "/a", while "/x" with "a" gives "/x/a".
                                    if ("/".equals(dirPath)) {
                                        StringBuilder builder = new StringBuilder("/");
                                        builder.append(fileName);
                                        childPath = builder.toString();
                                    } else {
                                        childPath = dirPath + "/" + fileName;
                                    }
                                    childSession.path = childPath;
                                    childSession.isDirectory = entry.getAttributes().type == FileType.DIRECTORY;
                                    childSession.size = entry.length();
                                    FileTime time = entry.getAttributes().modifyTime;
                                    long seconds = time.seconds;
                                    long nanos = time.nanos;
                                    // Converted to milliseconds. For example, seconds 12 and nanos
                                    // 345000000 give 12000 + 345 = 12345.
                                    childSession.lastModified = (seconds * 1000L) + (nanos / 1000000L);
                                    nfsItems.add(childSession);
                                }
                            }
                        }
                    } catch (Exception e) {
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
            case 4:
                WebDavFolderDialog webDavFolderDialog = (WebDavFolderDialog) target;
                WebDavFolderDialog.WebDavFileItem currentItem = (WebDavFolderDialog.WebDavFileItem) payload;
                WebDavManager webDavManager = webDavFolderDialog.webDavManager;
                String path = currentItem.getPath();
                // Posted with tag 2 even when not connected or when listing fails, so the list is
                // then empty or partial.
                ArrayList davItems = new ArrayList();
                if (webDavManager.sardine == null || !webDavManager.connected) {
                    Log.e("WebDavManager", "\u672a\u8fde\u63a5\u5230 WebDAV \u670d\u52a1\u5668");
                } else {
                    try {
                        String resolvedPath = webDavManager.resolvePath(path);
                        Log.d("WebDavManager", "\u5217\u51fa\u76ee\u5f55: " + resolvedPath);
                        for (DavResource davResource : ((OkHttpSardine) webDavManager.sardine).c(resolvedPath)) {
                            String resourcePath = davResource.a.getPath();
                            // Skip the entry for the listed directory itself
                            if (resourcePath == null || !webDavManager.stripTrailingSlash(resourcePath).equals(webDavManager.stripTrailingSlash(path))) {
                                WebDavFolderDialog.WebDavFileItem webDavFileItem = new WebDavFolderDialog.WebDavFileItem();
                                String entryName = davResource.a.getPath();
                                try {
                                    // Directory paths end with "/", which must be removed before
                                    // taking the last segment. For example, "/dav/music/" gives
                                    // "music" and "/dav/a.mp3" gives "a.mp3".
                                    if (entryName.endsWith("/")) {
                                        entryName = entryName.substring(0, entryName.length() - 1);
                                    }
                                    // 47 is the character code of '/'. With no '/', lastIndexOf
                                    // returns -1 and the whole string is kept.
                                    entryName = entryName.substring(entryName.lastIndexOf(47) + 1);
                                } catch (StringIndexOutOfBoundsException e) {
                                    DavResource.c.warning(String.format("Failed to parse name from path %s", entryName));
                                    entryName = null;
                                }
                                webDavFileItem.setName(entryName);
                                // The path keeps the raw resource path, including any trailing
                                // slash, unlike the name.
                                webDavFileItem.setPath(resourcePath);
                                webDavFileItem.setDirectory(davResource.c());
                                webDavFileItem.setSize(davResource.a());
                                // A missing modified date becomes 0.
                                webDavFileItem.setLastModified(davResource.b() != null ? davResource.b().getTime() : 0L);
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
            case 5:
                // Cases 5, 7, 9, 11, 12 and 13 only forward both arguments to a static method of
                // the target's class, with no logic of their own here.
                ExoPlayerImpl.S((ExoPlayerImpl) target, (ExoPlayerImplInternal.PlaybackInfoUpdate) payload);
                return;
            case 6:
                ExoPlayerImplInternal exoPlayerImplInternal = (ExoPlayerImplInternal) target;
                PlayerMessage playerMessage = (PlayerMessage) payload;
                try {
                    exoPlayerImplInternal.deliverMessage(playerMessage);
                    return;
                } catch (ExoPlaybackException e) {
                    com.google.android.exoplayer2.util.Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 7:
                AudioRendererEventListener.EventDispatcher.g((AudioRendererEventListener.EventDispatcher) target, (String) payload);
                return;
            case 8:
                com.google.android.exoplayer2.mediacodec.d_2 codecCallback = (com.google.android.exoplayer2.mediacodec.d_2) target;
                Runnable runnable = (Runnable) payload;
                // All checks and the call run under the lock on codecCallback.a, and nothing
                // happens once l is true. Otherwise k is decremented, and the runnable runs only
                // when k reaches exactly 0, after a() is called. With k at 2, the first task
                // lowers it to 1 and the second runs. A value below 0 reports an
                // IllegalStateException through c instead.
                synchronized (codecCallback.a) {
                    if (!codecCallback.l) {
                        codecCallback.k--;
                        if (codecCallback.k <= 0) {
                            if (codecCallback.k >= 0) {
                                codecCallback.a();
                                try {
                                    runnable.run();
                                } catch (IllegalStateException e) {
                                    codecCallback.c(e);
                                } catch (Exception e) {
                                    codecCallback.c(new IllegalStateException(e));
                                }
                            } else {
                                codecCallback.c(new IllegalStateException());
                            }
                        }
                    }
                }
                return;
            case 9:
                ProgressiveMediaPeriod.a((ProgressiveMediaPeriod) target, (SeekMap) payload);
                return;
            case 10:
                NetworkTypeObserver networkTypeObserver = (NetworkTypeObserver) target;
                NetworkTypeObserver.Listener listener = (NetworkTypeObserver.Listener) payload;
                int networkType;
                // The value is read under the lock, but the listener is called after the lock is
                // released, so the callback never runs while holding it.
                synchronized (networkTypeObserver.c) {
                    networkType = networkTypeObserver.d;
                }
                listener.onNetworkTypeChanged(networkType);
                return;
            case 11:
                VideoRendererEventListener.EventDispatcher.h((VideoRendererEventListener.EventDispatcher) target, (com.google.android.exoplayer2.video.k_2) payload);
                return;
            case 12:
                VideoRendererEventListener.EventDispatcher.b((VideoRendererEventListener.EventDispatcher) target, (String) payload);
                return;
            case 13:
                VideoRendererEventListener.EventDispatcher.c((VideoRendererEventListener.EventDispatcher) target, (Exception) payload);
                return;
            default:
                SphericalGLSurfaceView sphericalGLSurfaceView = (SphericalGLSurfaceView) target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) payload;
                // The old texture and surface are kept so they can be released after the swap;
                // either may be null on the first call.
                SurfaceTexture previousTexture = sphericalGLSurfaceView.O1;
                Surface previousSurface = sphericalGLSurfaceView.P1;
                Surface newSurface = new Surface(surfaceTexture);
                sphericalGLSurfaceView.O1 = surfaceTexture;
                sphericalGLSurfaceView.P1 = newSurface;
                // Listeners receive the new surface before the old texture and surface are
                // released.
                Iterator<SphericalGLSurfaceView.VideoSurfaceListener> listenerIterator = sphericalGLSurfaceView.f.iterator();
                while (listenerIterator.hasNext()) {
                    listenerIterator.next().onVideoSurfaceCreated(newSurface);
                }
                if (previousTexture != null) {
                    previousTexture.release();
                }
                if (previousSurface != null) {
                    previousSurface.release();
                    return;
                }
                return;
        }
    }
}

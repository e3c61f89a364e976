/*
 * Lets the user walk the folders of an NFS export in a list and pick a video file from it.
 * onCreate builds the list with an empty adapter, shows the progress bar and starts a DialogTask
 * with code 1 on a new thread; each later folder load runs TaskRunnable with code 2 the same way.
 * Tapping a folder, pressing the confirm button or pressing Back sets currentFolder and reloads
 * it. Tapping a video file dismisses the dialog, reports its path and name through Result, then
 * disconnects nfsManager if one is set.
 */
package cn.calvitec.calvitec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.TaskRunnable;

/**
 * Dialog for browsing an NFS export. An entry whose isDirectory flag is true is a folder and is
 * opened; any other entry is a file and is accepted only if it looks like a video. The choice is
 * reported through Result.
 */
public class NfsFolderDialog extends AlertDialog
        implements View.OnClickListener, FileItemAdapter.OnFileClickListener {
    public static final int DEFAULT_FLAG = 0;
    public Context context;
    public Result resultCallback;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    /**
     * Null until a folder is opened. A null value or a path of "/" counts as the top level, where
     * going up is refused.
     */
    public FolderSession currentFolder;
    public TextView pathText;
    public FileItemAdapter adapter;
    /**
     * Starts empty; the adapter gets wrapped copies built from it once, at creation.
     */
    public List<FolderSession> fileItems;
    /**
     * Not assigned in this class; it is only disconnected after a video is picked, and only if set
     * from outside.
     */
    public NfsManager nfsManager;

    public String serverIp;
    public String exportPath;

    public NfsFolderDialog(Context context, Result callback) {
        super(context);
        this.resultCallback = callback;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_nfs_folder);
        setCancelable(true);
        recyclerView = findViewById(R.id.fileList);
        pathText = findViewById(R.id.currentPath);

        Button btnCancel = findViewById(R.id.btnCancel);
        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        fileItems = new ArrayList<>();
        // FileItemAdapter works on File objects, so each FolderSession is wrapped; clicks come
        // back as NfsFileWrapper, which still carries the FolderSession.
        adapter = new FileItemAdapter(getContext(), toFileWrappers(fileItems), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The spinner is looked up only if nothing has set it yet.
        if (progressBar == null)
            progressBar = findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);
        // Loading runs off the UI thread, and the spinner is made visible before that thread
        // starts.
        new Thread(new DialogTask(this, 1)).start();

    }

    /**
     * Keeps the input order, one wrapper per item; an empty list gives an empty list.
     */
    public final List<File> toFileWrappers(List<FolderSession> nfsItems) {
        List<File> fileList = new ArrayList<>();
        for (FolderSession item : nfsItems) {
            fileList.add(new NfsFileWrapper(item));
        }
        return fileList;
    }

    @Override
    public void onFileClicked(File file) {
        // A click on a File that is not an NfsFileWrapper does nothing.
        if (file instanceof NfsFileWrapper) {
            FolderSession nfsFile = ((NfsFileWrapper) file).getNfsFileItem();
            if (!nfsFile.isDirectory) {
                String fileName = nfsFile.name;
                // Matching needs the dot, so "movie.mkv" is accepted but a file named just "mkv"
                // is not.
                String[] videoExtensions = {"mp4", "mkv", "flv", "avi", "mov", "wmv", "3gp", "mpeg", "mpg", "m4v", "webm", "mpg", "mpeg", "mpe", "mpv", "ogg", "mkv", "ts", "mts", "m2ts", "mxf", "flv", "f4v", "swf", "vob", "dat", "asf", "amv", "divx", "xvid", "rm", "rmvb", "vob", "iso", "m2v", "m4v", "mts", "dv", "dv-avi", "mxf", "ts", "m2t", "tp", "trp", "m2ts", "mod", "tod", "m2v", "mpe", "mpv", "ogv", "rm", "rmvb", "swf", "ts", "vp8", "vp9", "webm"};
                boolean isVideo = false;
                for (String ext : videoExtensions) {
                    // A dotted-extension test on the lowercased name, so "Clip.MP4" matches "mp4".
                    if (fileName.toLowerCase().endsWith("." + ext)) {
                        isVideo = true;
                        break;
                    }
                }
                if (isVideo) {
                    // The dialog is closed before the callback runs, and the NFS session is
                    // dropped only after the callback returns.
                    dismiss();
                    if (resultCallback != null) {
                        resultCallback.onFileSelected(nfsFile.path, nfsFile.name);
                    }
                    if (nfsManager != null)
                        nfsManager.disconnect();
                    return;
                } else {
                    // A non-video file leaves the dialog open and shows a long toast asking for a
                    // video file.
                    Toast.makeText(context, "请选择视频文件", Toast.LENGTH_LONG).show();
                }
            } else {
                // currentFolder is set before loading so Back and confirm go up from this folder.
                currentFolder = nfsFile;
                loadFolder(nfsFile);
            }
        }
    }

    /**
     * Returns everything before the last slash, with "/" as the floor: "/a/b" gives "/a", "/a"
     * gives "/" (index 0), "a" gives "/" (index -1), and null or "" gives "/".
     */
    public final String parentPath(String path) {
        if (path == null || path.isEmpty() || "/".equals(path)) return "/";
        int idx = path.lastIndexOf('/');
        if (idx <= 0) return "/";
        return path.substring(0, idx);
    }

    public final void loadFolder(FolderSession folder) {
        // Each call starts its own thread running TaskRunnable with this dialog, the folder and
        // code 2.
        new Thread(new TaskRunnable(this, folder, 2)).start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                // Moves up one folder level
                if (currentFolder == null || "/".equals(currentFolder.path)) {
                    Toast.makeText(context, "已返回顶层目录", Toast.LENGTH_SHORT).show();
                    return;
                }
                String parent = parentPath(currentFolder.path);
                // The parent is a new FolderSession with only path and isDirectory set; its name,
                // size and time keep their defaults.
                FolderSession parentSession = new FolderSession();
                parentSession.path = parent;
                parentSession.isDirectory = true;
                currentFolder = parentSession;
                loadFolder(parentSession);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one folder while below the top. At the top, or before any folder has been
        // opened, the key falls through to normal Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFolder != null && !"/".equals(currentFolder.path)) {
                String parent = parentPath(currentFolder.path);
                FolderSession parentSession = new FolderSession();
                parentSession.path = parent;
                parentSession.isDirectory = true;
                currentFolder = parentSession;
                loadFolder(parentSession);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onFileSelected receives the chosen file's path and name despite the parameter names;
     * onChoosePath is not called in this class.
     */
    public interface Result {
        void onFileSelected(String folderPath, String folderName);
        void onChoosePath(String path);
    }

    /**
     * A File whose getters answer from the FolderSession and not from the local disk. The path
     * handed to the File constructor only satisfies it, and File methods not overridden here still
     * look at the local file system.
     */
    public class NfsFileWrapper extends File {
        private final FolderSession nfsFileItem;

        public NfsFileWrapper(FolderSession nfsFileItem) {
            super(nfsFileItem.path);
            this.nfsFileItem = nfsFileItem;
        }

        @Override
        public boolean isDirectory() {
            return nfsFileItem.isDirectory;
        }

        @Override
        public boolean isFile() {
            return !nfsFileItem.isDirectory;
        }

        @Override
        public String getName() {
            return nfsFileItem.name;
        }

        @Override
        public String getAbsolutePath() {
            return nfsFileItem.path;
        }

        @Override
        public String getPath() {
            return nfsFileItem.path;
        }

        @Override
        public long lastModified() {
            return nfsFileItem.lastModified;
        }

        @Override
        public long length() {
            return nfsFileItem.size;
        }

        @Override
        public boolean exists() {
            return true;
        }

        public FolderSession getNfsFileItem() {
            return nfsFileItem;
        }
    }
}

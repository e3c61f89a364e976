/*
 * Shows a dialog that lists SMB folder contents in a RecyclerView and lets the user walk the tree
 * until a video file is picked. Each SmbFileItem is wrapped as a java.io.File so FileItemAdapter
 * can display it. Clicking a directory, the up button or the back key sets currentItem and starts
 * a background TaskRunnable for that item, while the first listing is started from onCreate by a
 * DialogTask. Moving upward is pure string work on currentItem.path through parentPath. Choosing a
 * file with a recognized video suffix dismisses the dialog, reports its path and name to Result
 * and disconnects smbManager if one is set.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SmbFolderDialog extends AlertDialog implements View.OnClickListener, FileItemAdapter.OnFileClickListener {
    /**
     * May be null; it is checked before onFileSelected is called.
     */
    public Result resultCallback;
    public Context context;
    public RecyclerView recyclerView;
    public TextView pathView;
    public static final int MODE_NONE = 0x0;
    public ProgressBar progressBar;

    public List<SmbFileItem> items;
    public FileItemAdapter adapter;
    /**
     * The directory being shown, or null before any navigation; null and "/" both count as the top
     * level for the up button and the back key.
     */
    public SmbFileItem currentItem;
    public SmbManager smbManager;

    // SMB连接参数
    public String savedHost;
    public String savedShare;
    public String savedUser;
    public String savedPassword;

    public SmbFolderDialog(@NonNull Context context, Result result) {
        super(context);
        resultCallback = result;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smb_folder_browser_activity);
        setCancelable(true);
        
        recyclerView = findViewById(R.id.item_list);
        pathView = findViewById(R.id.current_path);
        
        Button cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        Button buttonUp = findViewById(R.id.btn_up);
        buttonUp.setOnClickListener(this);
        
        items = new ArrayList<>();
        // toFileList builds a new list, so the list handed to the adapter is separate from items
        // and starts empty.
        adapter = new FileItemAdapter(getContext(), toFileList(items), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        
        // 初始化进度条
        if (progressBar == null) {
            // Looked up only when the field is still unset, so a bar assigned before onCreate is
            // kept.
            progressBar = findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        
        // MODE_NONE is 0, so the task gets mode 3 and the dialog itself; the progress bar is left
        // visible for it.
        new Thread(new DialogTask(SmbFolderDialog.this, MODE_NONE + 3)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_up:
                // 返回上级目录
                if (currentItem != null && !"/".equals(currentItem.path)) {
                    String parentPath = parentPath(currentItem.path);
                    // The parent item gets only a path and isDirectory=true.
                    SmbFileItem parentItem = new SmbFileItem();
                    parentItem.path = parentPath;
                    parentItem.isDirectory = true;
                    currentItem = parentItem;
                    // currentItem moves before the load starts, so a second press climbs from the
                    // new path even while the listing is still loading.
                    loadFolder(parentItem);
                } else {
                    Toast.makeText(context, "已返回顶层目录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public final void loadFolder(SmbFileItem item) {
        // Each call starts a separate thread carrying the item and mode 3; this method itself does
        // not touch the list or the views.
        new Thread(new TaskRunnable(SmbFolderDialog.this, item, MODE_NONE + 3)).start();
    }

    /**
     * Examples: "/a/b" gives "/a"; "/a" gives "/" because its only slash is at index 0; "a" gives
     * "/" because lastIndexOf returns -1; "/a/b/" gives "/a/b" because only the trailing slash is
     * cut.
     */
    public final String parentPath(String path) {
        if (path == null || path.isEmpty() || "/".equals(path)) {
            return "/";
        }
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash <= 0) {
            return "/";
        }
        return path.substring(0, lastSlash);
    }

    @Override
    public void onFileClicked(File file) {
        // Only SmbFileWrapper items are handled; any other File passed in is ignored.
        if (file instanceof SmbFileWrapper) {
            SmbFileItem smbFile = ((SmbFileWrapper) file).getSmbFileItem();
            if (smbFile.isDirectory) {
                // 目录：进入该目录
                currentItem = smbFile;
                loadFolder(smbFile);
            } else {
                // 文件：检查是否为视频文件
                String fileName = smbFile.name;
                // The suffix test is case-sensitive and needs the dot before the extension, so
                // "clip.MP4" does not match.
                boolean isVideo = fileName.endsWith(".mp4") ||
                    fileName.endsWith(".mkv") ||
                    fileName.endsWith(".flv") ||
                    fileName.endsWith(".avi") ||
                    fileName.endsWith(".mov") ||
                    fileName.endsWith(".wmv") ||
                    fileName.endsWith(".3gp") ||
                    fileName.endsWith(".mpeg") ||
                    fileName.endsWith(".mpg") ||
                    fileName.endsWith(".m4v") ||
                    fileName.endsWith(".webm") ||
                    fileName.endsWith(".mpg") ||
                    fileName.endsWith(".mpeg") ||
                    fileName.endsWith(".mpe") ||
                    fileName.endsWith(".mpv") ||
                    fileName.endsWith(".ogg") ||
                    fileName.endsWith(".mkv") ||
                    fileName.endsWith(".ts") ||
                    fileName.endsWith(".mts") ||
                    fileName.endsWith(".m2ts") ||
                    fileName.endsWith(".mxf") ||
                    fileName.endsWith(".flv") ||
                    fileName.endsWith(".f4v") ||
                    fileName.endsWith(".swf") ||
                    fileName.endsWith(".vob") ||
                    fileName.endsWith(".dat") ||
                    fileName.endsWith(".asf") ||
                    fileName.endsWith(".amv") ||
                    fileName.endsWith(".divx") ||
                    fileName.endsWith(".xvid") ||
                    fileName.endsWith(".rm") ||
                    fileName.endsWith(".rmvb") ||
                    fileName.endsWith(".vob") ||
                    fileName.endsWith(".iso") ||
                    fileName.endsWith(".m2v") ||
                    fileName.endsWith(".m4v") ||
                    fileName.endsWith(".mts") ||
                    fileName.endsWith(".dv") ||
                    fileName.endsWith(".dv-avi") ||
                    fileName.endsWith(".mxf") ||
                    fileName.endsWith(".ts") ||
                    fileName.endsWith(".m2t") ||
                    fileName.endsWith(".tp") ||
                    fileName.endsWith(".trp") ||
                    fileName.endsWith(".m2ts") ||
                    fileName.endsWith(".mod") ||
                    fileName.endsWith(".tod") ||
                    fileName.endsWith(".m2v") ||
                    fileName.endsWith(".mpe") ||
                    fileName.endsWith(".mpv") ||
                    fileName.endsWith(".ogv") ||
                    fileName.endsWith(".rm") ||
                    fileName.endsWith(".rmvb") ||
                    fileName.endsWith(".swf") ||
                    fileName.endsWith(".ts") ||
                    fileName.endsWith(".vp8") ||
                    fileName.endsWith(".vp9") ||
                    fileName.endsWith(".webm");

                // A video closes the dialog first, then reports the SMB path and name, then
                // disconnects; any other file leaves the dialog open and shows a toast.
                if (isVideo) {
                    // 选中视频文件，返回路径
                    dismiss();
                    if (resultCallback != null) {
                        resultCallback.onFileSelected(smbFile.path, smbFile.name);
                    }
                    if (smbManager != null) {
                        smbManager.disconnect();
                    }
                } else {
                    // 不支持的文件类型
                    Toast.makeText(context, "请选择视频文件", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Wraps each item in order into a new list; an empty input gives an empty list.
     */
    public final List<File> toFileList(List<SmbFileItem> fileItems) {
        List<File> files = new ArrayList<>();
        for (SmbFileItem item : fileItems) {
            files.add(new SmbFileWrapper(item));
        }
        return files;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors the up button, but at the top level (currentItem null or "/") it hands the
            // key to the default dialog handling instead of showing a toast.
            if (currentItem != null && !"/".equals(currentItem.path)) {
                String parentPath = parentPath(currentItem.path);
                SmbFileItem parentItem = new SmbFileItem();
                parentItem.path = parentPath;
                parentItem.isDirectory = true;
                currentItem = parentItem;
                loadFolder(parentItem);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // SMB文件包装类，用于适配File接口
    public class SmbFileWrapper extends java.io.File {
        private final SmbFileItem smbFileItem;

        public SmbFileWrapper(SmbFileItem fileItem) {
            // java.io.File rejects a null pathname with NullPointerException, so every wrapped
            // item needs a path.
            super(fileItem.path);
            this.smbFileItem = fileItem;
        }

        @Override
        public String getAbsolutePath() {
            // The overrides answer from the SmbFileItem, so the adapter sees the SMB path, name,
            // type, size and time rather than anything on the local file system.
            return smbFileItem.path;
        }

        @Override
        public String getName() {
            return smbFileItem.name;
        }

        @Override
        public boolean isDirectory() {
            return smbFileItem.isDirectory;
        }

        @Override
        public boolean isFile() {
            return !smbFileItem.isDirectory;
        }

        @Override
        public long length() {
            return smbFileItem.size;
        }

        @Override
        public long lastModified() {
            return smbFileItem.lastModified;
        }

        @Override
        public String getPath() {
            return smbFileItem.path;
        }

        @Override
        public boolean exists() {
            // Always true; the local disk is never checked for this path.
            return true;
        }

        public SmbFileItem getSmbFileItem() {
            return smbFileItem;
        }
    }

    /**
     * onFileSelected is called after dismiss() with the chosen item's path and name.
     */
    public interface Result {
        public void onChoosePath(String path);

        public void onFileSelected(String filePath, String fileName);
    }
}

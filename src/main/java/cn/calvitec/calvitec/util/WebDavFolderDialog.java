/*
 * A dialog that browses a WebDAV server as a folder list and lets the user pick a video file.
 * onCreate builds an empty list and starts a DialogTask thread. Each folder click or move to the
 * parent sets currentItem and starts a TaskRunnable thread with that item, showing the progress
 * bar meanwhile. Remote entries are wrapped as File objects for FileItemAdapter. Picking a file
 * with a video extension dismisses the dialog, reports path and name through Result and
 * disconnects webDavManager if one is set.
 */
package cn.calvitec.calvitec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebDavFolderDialog extends AlertDialog implements View.OnClickListener, FileItemAdapter.OnFileClickListener{

    public Context context;
    public RecyclerView recyclerView;
    public FileItemAdapter adapter;
    /**
     * The adapter receives a new list of wrappers built from this one, so adding to fileItems does
     * not by itself change the adapter's rows.
     */
    public List<WebDavFileItem> fileItems;
    public TextView titleView;
    public Result resultListener;

    public WebDavManager webDavManager;
    public String serverUrl;
    public String username;
    public String password;
    /**
     * Folder currently shown; null until the first folder click, and until then the up button and
     * back key treat the view as the top level.
     */
    public WebDavFileItem currentItem;

    public static final int NONE = 0;
    public ProgressBar progressBar;

    public WebDavFolderDialog(Context context, Result result) {
        super(context);
        this.resultListener = result;
        this.context = context;
    }

    public interface Result {
        void onChoosePath(String path);
        void onFileSelected(String filePath, String fileName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_nas_chooser);
        setCancelable(true);

        recyclerView = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.title);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        fileItems = new ArrayList<WebDavFileItem>();
        // fileItems is still empty here, so the adapter starts with no rows.
        adapter = new FileItemAdapter(getContext(), wrapItems(fileItems), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        showProgress();
        // Loading runs off the main thread; the progress bar shown just before stays visible until
        // hideProgress is called.
        Thread thread = new Thread(new DialogTask(this, 5));
        thread.start();
    }

    public final List<File> wrapItems(List<WebDavFileItem> items) {
        List<File> webDavItems = new ArrayList<File>();
        for (WebDavFileItem item : items) {
            WebDavFileWrapper webDavFileWrapper = new WebDavFileWrapper(item);
            webDavItems.add(webDavFileWrapper);
        }
        return webDavItems;
    }

    /**
     * Adapts a remote entry to java.io.File: the superclass only stores the remote path, and every
     * overridden query is answered from the WebDavFileItem rather than the local file system.
     */
    public class WebDavFileWrapper extends File {
        private final WebDavFileItem webDavFileItem;

        public WebDavFileWrapper(WebDavFileItem webDavFileItem) {
            // File rejects a null pathname, so an item without a path throws NullPointerException
            // here.
            super(webDavFileItem.getPath());
            this.webDavFileItem = webDavFileItem;
        }

        @Override
        public boolean isDirectory() {
            return webDavFileItem.isDirectory();
        }

        @Override
        public boolean isFile() {
            return !webDavFileItem.isDirectory();
        }

        @Override
        public String getName() {
            return webDavFileItem.getName();
        }

        @Override
        public String getPath() {
            return webDavFileItem.getPath();
        }

        @Override
        public String getAbsolutePath() {
            return webDavFileItem.getPath();
        }

        @Override
        public long length() {
            return webDavFileItem.getSize();
        }

        @Override
        public long lastModified() {
            return webDavFileItem.getLastModified();
        }

        @Override
        public boolean exists() {
            // Always true, since the entry comes from the server and no local file is checked.
            return true;
        }

        public WebDavFileItem getWebDavFileItem() {
            return webDavFileItem;
        }
    }

    @Override
    public void onFileClicked(File file) {
        // Clicks on File objects that are not wrappers are ignored.
        if (file instanceof WebDavFileWrapper) {
            WebDavFileItem item = ((WebDavFileWrapper) file).getWebDavFileItem();

            if (item.isDirectory()) {
                // currentItem changes before the listing arrives, so up and back already work from
                // the new folder.
                currentItem = item;
                loadDirectory(item);
            } else {

                String displayPath = item.getName();

                String[] extensions = {
                        "mp4", "mkv", "flv", "avi", "mov", "wmv", "3gp", "mpeg", "mpg", "m4v",
                        "webm", "mpg", "mpeg", "mpe", "mpv", "ogg", "mkv", "ts", "mts", "m2ts",
                        "mxf", "flv", "f4v", "swf", "vob", "dat", "asf", "amv", "divx",
                        "xvid", "rm", "rmvb", "vob", "iso", "m2v", "m4v", "mts",
                        "dv", "dv-avi", "mxf", "ts", "m2t",
                        "tp", "trp", "m2ts", "mod", "tod", "m2v", "mpe", "mpv",
                        "ogv", "rm", "rmvb", "swf", "ts", "vp8", "vp9", "webm"
                };

                boolean bValid = false;
                for (int i = 0; i < extensions.length; i++) {
                    // Matching is case-insensitive on a dotted suffix: "Clip.MP4" becomes
                    // "clip.mp4" and matches ".mp4". Repeated entries in the list only cost extra
                    // comparisons.
                    if (displayPath.toLowerCase().endsWith("." + extensions[i])) {
                        bValid = true;
                        break;
                    }
                }

                if(bValid) {
                    // The dialog closes before the listener runs and the connection drops
                    // afterwards; the listener gets only the remote path and name, not an open
                    // connection.
                    dismiss();
                    if(resultListener != null)
                    {
                        resultListener.onFileSelected(item.getPath(), item.getName());
                    }
                    if (webDavManager != null) {
                        webDavManager.disconnect();
                    }
                }
                else
                    Toast.makeText(context, "请选择视频文件", Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.ok_btn:
                // 返回上一级文件夹
                if (currentItem != null && !"/".equals(currentItem.getPath())) {
                    String parent = parentPath(currentItem.getPath());
                    WebDavFileItem item = new WebDavFileItem();
                    item.setPath(parent);
                    item.setDirectory(true);
                    currentItem = item;
                    loadDirectory(item);
                } else {
                    Toast.makeText(context, "已返回顶层目录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public final ProgressBar showProgress()
    {
        if(progressBar == null) {
            progressBar = findViewById(R.id.progressBar);
        }
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

    public final void hideProgress()
    {
        // An IllegalArgumentException while changing visibility is ignored.
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    public final void loadDirectory(WebDavFileItem item)
    {
        showProgress();
        Thread thread = new Thread(new TaskRunnable(this, item, 4));
        thread.start();
    }

    // 获取父目录路径
    public final String parentPath(String path) {
        // Null, empty and "/" all map to the root.
        if (path == null || path.isEmpty() || "/".equals(path)) return "/";

        // 移除末尾斜杠
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }

        // "/movies/2020/" loses its trailing slash, finds the last slash at index 7 and yields
        // "/movies"; "/movies" finds it at index 0 and yields "/"; a path with no slash also
        // yields "/".
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash <= 0) {
            return "/"; // 没有父目录，返回根目录
        }

        return path.substring(0, lastSlash);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves one folder up like the OK button; at the top level the key falls through
            // to the default dialog handling.
            if (currentItem != null && !"/".equals(currentItem.getPath())) {
                String parent = parentPath(currentItem.getPath());
                WebDavFileItem item = new WebDavFileItem();
                item.setPath(parent);
                item.setDirectory(true);
                currentItem = item;
                loadDirectory(item);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 从 URL 提取主机名部分
    public final String extractHost() {
        // Without a server URL the label "WebDAV" is returned.
        if (serverUrl == null) return "WebDAV";
        String url = serverUrl;
        if (url.startsWith("https://")) url = url.substring(8);
        else if (url.startsWith("http://")) url = url.substring(7);
        int slashIndex = url.indexOf('/');
        return slashIndex > 0 ? url.substring(0, slashIndex) : url;
    }

    /**
     * Holder for one remote entry; the parent items built for navigation set only path and
     * directory flag, leaving name null and size and time at 0.
     */
    public static class WebDavFileItem {
        private String name;
        private String path;
        private long size;
        private long lastModified;
        private boolean isDirectory;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }

        public boolean isDirectory() {
            return isDirectory;
        }

        public void setDirectory(boolean directory) {
            isDirectory = directory;
        }
    }
}

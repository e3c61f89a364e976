/*
 * Shows a dialog for walking the folders of external storage and handing a chosen folder back
 * through Result. onCreate first checks storage access by Android version, and only when access is
 * already granted does it load the storage root and wire the storage icons, which launch
 * UdiskActivity. Tapping a folder row descends through onFileClicked and back climbs through
 * onKeyDown. Both rebuild the list and path label with showFolder from currentDir, so currentDir
 * must be set before each showFolder call. scrollPositions carries each parent folder's first
 * visible row across these moves, and the broadcast receiver lives only between onStart and
 * onStop.
 */
package cn.calvitec.calvitec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.UdiskActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Folder picker dialog rooted at external storage. Confirm reports currentDir through Result. A
 * broadcast with action "cn.calvitec.calvitec.udisk.path" reports that action string itself as the
 * path and closes the dialog.
 */
public class ChooseFolderDialog extends AlertDialog implements View.OnClickListener, FileItemAdapter.OnFileClickListener {
    /**
     * Backing list of the adapter in use; showFolder replaces it with a new list on every call.
     */
    public List<File> files;
    public FileItemAdapter fileAdapter;
    public RecyclerView fileRecyclerView;
    public ImageView udiskImageView,sdImageView;
    public TextView udiskTextView;
    public TextView pathText;
    /**
     * Folder currently listed; it stays null when onCreate ends without storage access.
     */
    public File currentDir;
    public Result resultCallback;
    /**
     * Maps a folder's absolute path to the first visible row it had when a subfolder was opened
     * from it, so showFolder can return to that row later.
     */
    public HashMap<String,Integer> scrollPositions = new HashMap<>();
    /**
     * Constructor context, used for the receiver and for starting UdiskActivity, which casts it to
     * Activity.
     */
    public Context context;

    /**
     * Any broadcast matching the filter registered in onStart passes the action string, not a
     * folder path, to the callback and then dismisses.
     */
    public BroadcastReceiver reveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("ChooseFolderDialog", "onReceive: " + intent);
            if (resultCallback != null) {
                resultCallback.onChoosePath("cn.calvitec.calvitec.udisk.path");
            }
            dismiss();
        }
    };

    public ChooseFolderDialog(Context context, Result callback) {
        super(context);
        resultCallback = callback;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_folder_dialog);
        setCancelable(true);
        fileRecyclerView = findViewById(R.id.file_recycler_view);
        Button buttonCancel = findViewById(R.id.button_cancel);
        Button buttonConfirm = findViewById(R.id.button_confirm);
        pathText = findViewById(R.id.path);
        udiskImageView = findViewById(R.id.udisk_imageView);
        sdImageView = findViewById(R.id.sdcard_imageView);
        udiskTextView = findViewById(R.id.udisk_textView);
        buttonCancel.setOnClickListener(this);
        buttonConfirm.setOnClickListener(this);
        // Starts with an empty adapter; showFolder swaps in a filled one once access is confirmed.
        files = new ArrayList<>();
        fileAdapter = new FileItemAdapter(getContext(), files, this);
        fileRecyclerView.setAdapter(fileAdapter);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Check storage access; on Android 11+ all-files access is asked for through a dialog
        Context ctx = getContext();
        Activity ownerActivity = getOwnerActivity();
        int sdkInt = Build.VERSION.SDK_INT;
        boolean isSuccess = false;
        // API 30 and up needs all-files access rather than the runtime read and write permissions.
        if (sdkInt >= 30) {
            // Without that access a MyDialog is built, with views and strings looked up by raw
            // numeric resource ids, and isSuccess stays false.
            if (!Environment.isExternalStorageManager()) {
                Permission.show2(ctx);
                MyDialog dialog = new MyDialog(ctx);
                dialog.show();
                TextView titleView = (TextView) dialog.findViewById(2131296634);
                TextView messageView = (TextView) dialog.findViewById(2131296630);
                Button dialogButtonCancel = (Button) dialog.findViewById(2131296628);
                Button dialogButtonConfirm = (Button) dialog.findViewById(2131296629);
                titleView.setText(ctx.getString(2131689529));
                messageView.setText(ctx.getString(2131689869));
                dialogButtonCancel.setText(ctx.getString(2131689870));
                dialogButtonConfirm.setText(ctx.getString(2131689871));
                dialogButtonCancel.setOnClickListener(new AllFilesAccessCancelListener(dialog));
                dialogButtonConfirm.setOnClickListener(new AllFilesAccessSettingsListener(dialog, ctx));
            } else {
                isSuccess = true;
            }
        } else if (sdkInt >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            boolean readRequested = false;
            if (ctx.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
                long lastRequestTime = PreferenceUtils.getLastPermissionRequestTime(ctx);
                // Read is requested only when the stored last request time is earlier than now,
                // and that time is then reset to now.
                if (System.currentTimeMillis() - lastRequestTime > 0L) {
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    PreferenceUtils.setLastPermissionRequestTime(ctx, System.currentTimeMillis());
                    readRequested = true;
                }
            }
            // Write is added only when read was added in this same pass, so the two are requested
            // together.
            if (ctx.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0 && readRequested) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (permissions.size() > 0) {
                Permission.show2(ctx);
                // Request code 1 goes to the owner activity's permission callback; isSuccess stays
                // false, so this call ends at the toast.
                ActivityCompat.requestPermissions(ownerActivity, permissions.toArray(new String[permissions.size()]), 1);
            } else {
                isSuccess = true;
            }
        } else {
            // Below API 23 storage permissions are granted at install, so no check is made.
            isSuccess = true;
        }

        if(isSuccess){
            // The picker is rooted at the external storage directory; onKeyDown will not climb
            // above it.
            currentDir = Environment.getExternalStorageDirectory();
            showFolder(currentDir);
        }else{
            Toast.makeText(getContext(),getContext().getString(R.string.permission_hint),Toast.LENGTH_LONG).show();
            // Returning here leaves the list empty and the three storage views without click
            // handlers.
            return;
        }

        // The storage icons and label all open the same activity.
        udiskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ChooseFolderDialog", "mUdiskImageView onClick");
                openUdiskActivity(ChooseFolderDialog.this);
            }
        });
        sdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ChooseFolderDialog", "mSDImageView onClick");
                openUdiskActivity(ChooseFolderDialog.this);
            }
        });
        udiskTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ChooseFolderDialog", "mUdiskTextView onClick");
                openUdiskActivity(ChooseFolderDialog.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every show, so the receiver is active even when storage access is not
        // granted yet.
        context.registerReceiver(reveiver, new IntentFilter("cn.calvitec.calvitec.udisk.path"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        context.unregisterReceiver(reveiver);
    }

    /**
     * Starts UdiskActivity from the dialog's stored context; a context that is not an Activity
     * makes the cast throw ClassCastException, and the dialog is not dismissed either way.
     */
    public static void openUdiskActivity(ChooseFolderDialog dialog){
        Intent intent = new Intent(dialog.context,UdiskActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        ((Activity)dialog.context).startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and confirm buttons are wired to this handler.
        switch (v.getId()) {
            case R.id.button_cancel:
                dismiss();
                break;
            case R.id.button_confirm:
                // pass the current folder to the callback
                if (resultCallback != null && currentDir != null) {
                    resultCallback.onChoosePath(currentDir.getAbsolutePath());
                }
                // Dismisses even when there is no callback or folder to report.
                dismiss();
                break;
        }
    }

    /**
     * Lists a folder's visible entries, restores any saved scroll row for it and updates the path
     * label. The label is taken from currentDir, not from the argument, which is why callers
     * assign currentDir first.
     */
    public final void showFolder(File folder) {
        // listFiles gives null for an unreadable path or a non-directory, leaving the list empty.
        File[] files1 = folder.listFiles();
        files = new ArrayList<>();
        if (files1 != null) {
            int length = files1.length;

            for(int i = 0; i < length; ++i) {
                File file=files1[i];
                if (file != null) {
                    String title = file.getName().trim();
                    // Names are trimmed before the hidden-file test, so " .cache" is also skipped.
                    if (!title.startsWith(".")) {
                        files.add(file);
                    }
                } else {
                    files.add(file);
                }
            }
        }

        // A new adapter is set on each call, replacing the old one and the list it held.
        this.fileAdapter = new FileItemAdapter(this.getContext(), files, this);
        this.fileRecyclerView.setAdapter(this.fileAdapter);
        this.fileAdapter.notifyDataSetChanged();
        // The saved row comes from onFileClicked, keyed by this folder's absolute path.
        if(!scrollPositions.isEmpty()  && scrollPositions.get(folder.getAbsolutePath()) != null) {
            int lastPosition = scrollPositions.get(folder.getAbsolutePath());
            fileRecyclerView.scrollToPosition(lastPosition);
        }

        // The external storage prefix is stripped for display: "/storage/emulated/0/DCIM" shows as
        // "/DCIM", and the root itself shows as "/".
        if (("/storage/emulated/0").equals(currentDir.getAbsolutePath())) {
            pathText.setText("/");
        } else {
            String str = currentDir.getAbsolutePath().replace("/storage/emulated/0", "");
            pathText.setText(str);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the root, or with no folder loaded, back is consumed and the dialog stays open.
            if (currentDir == null || currentDir.equals(Environment.getExternalStorageDirectory())) {
                return true;
            }

            // getParentFile is null at the filesystem root, so the listing stays put.
            File parentFile = currentDir.getParentFile();
            if (parentFile != null) {
                currentDir = parentFile;
                showFolder(parentFile);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFileClicked(File file) {
        if (file.isDirectory()) {
            // The parent folder's first visible row is saved before leaving it. It stays 0 for any
            // non-linear layout manager, and RecyclerView reports NO_POSITION (-1) for an empty
            // list.
            RecyclerView.LayoutManager layoutManager = fileRecyclerView.getLayoutManager();
            int i = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                i = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
            }
            // Both branches overwrite, so the most recent row for a parent path wins.
            if (!scrollPositions.containsKey(file.getParentFile().getAbsolutePath())) {
                scrollPositions.put(file.getParentFile().getAbsolutePath(), i);
            } else {
                scrollPositions.put(file.getParentFile().getAbsolutePath(), i);
            }
            // currentDir is set before showFolder, which builds the path label from it.
            currentDir = file;
            showFolder(file);
        }
    }

    /**
     * Receives the chosen path string from the confirm button or the broadcast receiver.
     */
    public interface Result {
        void onChoosePath(String path);
    }
}

/*
 * The connect form's action opens SambaConnectDialog; its onConnect callback stores the chosen
 * record and opens SmbFolderDialog with that record's host, share and credentials. Picking a file
 * there calls onFileSelected, which runs SmbDownloadTask with the same record, feeds its progress
 * to progressBar and hands the local copy to onDownloaded. onWorkEnded then runs
 * SambaActivityRunnable. The encrypt checkbox is made visible here and mirrors the
 * NAS_PARAM_ENCRYPT_KEY preference.
 */
package cn.calvitec.calvitec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.SambaConnectDialog;
import cn.calvitec.calvitec.util.SmbDownloadTask;
import cn.calvitec.calvitec.util.SmbFolderDialog;

/**
 * Converts a video from a Samba share: the connect form (with its history), the share's folders,
 * the download, then the conversion that NasActivity runs.
 */
public class SambaActivity extends NasActivity implements SambaConnectDialog.Result, SmbFolderDialog.Result {
    /** The connection the folder dialog browses and the download uses. */
    public SambaConnectDialog.SambaRecord record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.nas_activity_title_text_view)).setText(R.string.samba_activity_title_text);
        audioGroup.setOnCheckedChangeListener(new AudioOffCheckedListener(this));
        CheckBox encrypt = findViewById(R.id.samba_activity_encrypt_transfer_checked_id);
        encrypt.setVisibility(View.VISIBLE);
        // Starts unticked when the preference was never saved; each change is written back with
        // apply.
        encrypt.setChecked(prefs.getBoolean("NAS_PARAM_ENCRYPT_KEY", false));
        encrypt.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("NAS_PARAM_ENCRYPT_KEY", checked).apply());
        setConnectForm(() -> new SambaConnectDialog(this, this).show());
    }

    @Override
    public void onConnect(SambaConnectDialog.SambaRecord connectedRecord) {
        // onFileSelected reads this record, so a file must not be picked before a connection
        // succeeds.
        record = connectedRecord;
        SmbFolderDialog dialog = new SmbFolderDialog(this, this);
        dialog.savedHost = record.getHost();
        dialog.savedShare = record.getShareName();
        dialog.savedUser = record.getUsername();
        dialog.savedPassword = record.getPassword();
        dialog.show();
    }

    @Override
    public void onFileSelected(String filePath, String fileName) {
        startDownload(filePath);
        new SmbDownloadTask(this, record.getHost(), record.getUsername(), record.getPassword(),
                record.getShareName(), filePath, fileName, new SmbDownloadTask.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(String localPath) {
                onDownloaded(localPath);
            }

            @Override
            public void onError(String error) {
                // The error text itself is not shown; the status line gets a fixed message and the
                // bar keeps its last progress.
                statusView.setText(R.string.download_failed);
            }
        }).execute();
    }

    /**
     * Folder choices from SmbFolderDialog are ignored; only a picked file starts work.
     */
    @Override
    public void onChoosePath(String path) {
    }

    @Override
    public void onWorkEnded() {
        new SambaActivityRunnable(this).run();
    }
}

/*
 * Reuses NasActivity's screen for a WebDAV source. It retitles the screen, shows the audio codec
 * group and puts in listeners that save the NAS_PARAM preferences. Control passes from the connect
 * dialog to onConnect, which stores the record and opens the folder dialog with its credentials.
 * onFileSelected then downloads the file with those same credentials and passes the local path to
 * onDownloaded, so onConnect must run before a file is picked.
 */
package cn.calvitec.calvitec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.WebDavConnectDialog;
import cn.calvitec.calvitec.util.WebDavDownloadTask;
import cn.calvitec.calvitec.util.WebDavFolderDialog;

/**
 * Converts a video from a WebDAV server: the connect form (with its history), the server's
 * folders, the download, then the conversion that NasActivity runs.
 */
public class WebDAVActivity extends NasActivity implements WebDavConnectDialog.Result, WebDavFolderDialog.Result {
    public RadioButton acodecAacRadio;
    /** The connection the folder dialog browses and the download uses. */
    public WebDavConnectDialog.WebDavRecord record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.nas_activity_title_text_view)).setText(R.string.webdav_activity_title_text);
        RadioGroup acodecGroup = findViewById(R.id.activity_acodec_radiogroup_id);
        acodecGroup.setVisibility(View.VISIBLE);
        acodecAacRadio = findViewById(R.id.activity_aac_radiobutton_id);
        acodecGroup.setOnCheckedChangeListener(new WebDavAudioCodecListener(this));
        // Replaces the listener on the inherited no-audio group with the WebDAV version.
        audioGroup.setOnCheckedChangeListener(new WebDavNoAudioListener(this));
        setConnectForm(() -> new WebDavConnectDialog(this, this).show());
    }

    @Override
    public void onConnect(WebDavConnectDialog.WebDavRecord connectedRecord) {
        // Kept so that onFileSelected can download with the same server and credentials the folder
        // dialog used.
        record = connectedRecord;
        WebDavFolderDialog dialog = new WebDavFolderDialog(this, this);
        dialog.serverUrl = record.getConnectPath();
        dialog.username = record.getUsername();
        dialog.password = record.getPassword();
        dialog.show();
    }

    @Override
    public void onFileSelected(String filePath, String fileName) {
        startDownload(filePath);
        new WebDavDownloadTask(this, record.getConnectPath(), record.getUsername(), record.getPassword(),
                filePath, fileName, new WebDavDownloadTask.DownloadCallback() {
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
                // The error text is dropped, and only a general failure message is shown.
                statusView.setText(R.string.download_failed);
            }
        }).execute();
    }

    @Override
    public void onChoosePath(String path) {
    }

    @Override
    public void onWorkEnded() {
        // Shows the prompt on the UI thread, whatever thread calls this.
        new WebDavWorkEndedRunnable(this).run();
    }
}

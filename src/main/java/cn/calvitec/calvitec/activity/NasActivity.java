package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.ProgressCallback;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;
import cn.calvitec.calvitec.util.CalviTecUtils;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

/**
 * The shape the network-storage screens (Samba, WebDAV, NFS) share: a video is chosen on the
 * server and downloaded into cn.calvitec/nascache with progress, then converted through the
 * Transcode service with the screen's audio options (the NAS_PARAM_* preferences). Each screen sets
 * its title, its choose-video button and its audio listener, and says what runs when the work ends.
 */
public abstract class NasActivity extends Activity implements ProgressCallback {
    public static final int STATE_STANDBY = 100;
    public static final int STATE_RUNNING = 101;
    public static final int STATE_FINISHED = 102;

    public SharedPreferences prefs;
    public RadioGroup audioGroup;
    public RadioButton audioOffRadio;
    public TextView headerView;
    public TextView statusView;
    public TextView outputView;
    public ProgressBar progressBar;
    public Button chooseButton;
    public int processState = STATE_STANDBY;
    public TranscodeBinderInterface transcodeBinder;
    /** The downloaded video, and where its conversion goes. */
    public String inputPath;
    public String outputPath;

    private final TranscodeConnection connection = new TranscodeConnection(binder -> transcodeBinder = binder);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nas);
        prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        connection.bind(this);

        headerView = findViewById(R.id.nas_activity_header_text_view);
        statusView = findViewById(R.id.nas_activity_transcoding_text_view_id);
        outputView = findViewById(R.id.nas_activity_outfile_path_text_view_id);
        progressBar = findViewById(R.id.nas_activity_progressbar);
        chooseButton = findViewById(R.id.nas_activity_wenjian_text_view_id);
        audioGroup = findViewById(R.id.activity_noaudio_radiogroup_id);
        audioOffRadio = findViewById(R.id.activity_noaudio_radiobutton_id);
        audioGroup.check(prefs.getBoolean("NAS_PARAM_NOAUDIO_KEY", false)
                ? R.id.activity_noaudio_radiobutton_id : R.id.activity_hasaudio_radiobutton_id);
        findViewById(R.id.nas_activity_back_image_view).setOnClickListener(v -> finish());
        findViewById(R.id.nas_activity_do_transcode_btn_id).setOnClickListener(v -> startTranscode());
    }

    /** Runs on the UI thread when a conversion has ended well: the screen's "work ended" hook. */
    public abstract void onWorkEnded();

    /** Empties the download cache before the next download. */
    public void clearCache() {
        FileUtil.deleteDir(new File(Environment.getExternalStorageDirectory(), "cn.calvitec/nascache"));
    }

    /** The choose button: while converting it asks whether to stop, else it shows the connect form. */
    public void setConnectForm(Runnable showForm) {
        chooseButton.setOnClickListener(v -> {
            if (processState == STATE_RUNNING) {
                showExitDialog();
                return;
            }
            showForm.run();
        });
    }

    /** A file chosen on the server: the cache is emptied and its download shown starting. */
    public void startDownload(String serverPath) {
        clearCache();
        inputPath = null;
        headerView.setText(serverPath);
        statusView.setText(R.string.start_download);
        progressBar.setProgress(0);
    }

    /** The download is saved: it becomes the video to convert. */
    public void onDownloaded(String localPath) {
        statusView.setText(R.string.download_success);
        Log.d(getClass().getSimpleName(), "Video saved to: " + localPath);
        onVideoSelected(Uri.fromFile(new File(localPath)));
    }

    /** The downloaded video becomes the one to convert. */
    public void onVideoSelected(Uri uri) {
        inputPath = uri.getPath();
        File outDir = CalviTecUtils.getVoutDir(this);
        outDir.mkdirs();
        outputPath = new File(outDir, FileUtil.getFileNameWithoutExtension(inputPath) + ".mp4").getPath();
        outputView.setText(outputPath);
    }

    /** ffmpeg's command: H.264 video, and AAC audio unless the screen's "no audio" is chosen. */
    public List<String> buildArgs() {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-y");
        args.add("-i");
        args.add(inputPath);
        args.add("-c:v");
        args.add("libx264");
        if (prefs.getBoolean("NAS_PARAM_NOAUDIO_KEY", false)) {
            args.add("-an");
        } else {
            args.add("-c:a");
            args.add("aac");
        }
        args.add(outputPath);
        return args;
    }

    public void startTranscode() {
        if (inputPath == null) {
            Toast.makeText(this, R.string.nas_activity_no_video_text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (processState == STATE_RUNNING || transcodeBinder == null) {
            return;
        }
        List<String> args = buildArgs();
        Log.d("NasActivity", "doTranscode : command line : " + args);
        processState = STATE_RUNNING;
        statusView.setText(R.string.nas_activity_converting_text);
        progressBar.setProgress(0);
        transcodeBinder.setProgressCallback(this);
        transcodeBinder.doFFmpegTranscode(args.toArray(new String[0]), args.size());
    }

    /** From the service's worker thread: 0..100, then 100 when done or -200 on failure. */
    @Override
    public void onProgress(int progress) {
        runOnUiThread(() -> {
            if (processState != STATE_RUNNING) {
                return;
            }
            if (progress == -200) {
                processState = STATE_FINISHED;
                statusView.setText(R.string.nas_activity_failure_text);
                return;
            }
            progressBar.setProgress(progress);
            if (progress >= 100) {
                processState = STATE_FINISHED;
                statusView.setText(R.string.nas_activity_done_text);
                onWorkEnded();
            }
        });
    }

    /** While converting: asks whether to stop the conversion. */
    public void showExitDialog() {
        MyDialog dialog = new MyDialog(this);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.custom_dialog_message_text_view_id)).setText(R.string.nas_activity_exit_dialog_text);
        dialog.findViewById(R.id.custom_dialog_confirm_button_id).setOnClickListener(v -> {
            if (transcodeBinder != null) {
                transcodeBinder.exitFFmpegTranscode();
            }
            processState = STATE_FINISHED;
            statusView.setText(R.string.nas_activity_failure_text);
            dialog.dismiss();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (processState == STATE_RUNNING && transcodeBinder != null) {
            transcodeBinder.exitFFmpegTranscode();
        }
        unbindService(connection);
    }
}

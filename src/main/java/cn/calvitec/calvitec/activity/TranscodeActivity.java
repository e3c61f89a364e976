package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import callback.MediaInfoCallback;
import callback.ProgressCallback;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;
import cn.calvitec.calvitec.util.FileUtil;

/**
 * The last screen of every mode. It turns the chosen codes into an ffmpeg command in the form the
 * other screens build, runs it through the Transcode service and shows its progress, then offers to
 * play, share or inspect the output, or to go back to the main screen. Pro mode takes the wizard's
 * codes; auto and shortcut take the defaults FunctionActivity gives an unticked step, and shortcut
 * scales to ShortcutActivity's size.
 */
public class TranscodeActivity extends Activity implements ProgressCallback, MediaInfoCallback {
    /** Indexed by code - 101. */
    static final String[] VIDEO_CODECS = {"libx264", "libx265", "mpeg2video", "mpeg4"};
    static final String[] AUDIO_CODECS = {"aac", "libmp3lame", "mp2", "libvorbis"};
    static final String[] CONTAINERS = {"mp4", "flv", "ts", "3gp", "mkv", null, "webm"};
    static final String[] FRAME_RATES = {"15", "24", "25", "30", "50", "60", "100", "120"};
    /** Low, medium, high: x264/x265 CRF as the other screens give it, or the MPEG encoders' scale. */
    static final String[] CRF = {"40", "31", "23"};
    static final String[] QSCALE = {"10", "5", "2"};
    /** Indexed by CalviTec.videoProfile; 0 leaves the encoder's own. */
    static final String[] PROFILES = {null, "baseline", "main", "high"};

    public TranscodeBinderInterface transcodeBinder;
    /** Reused like the other screens' arrays: only the first argCount entries are the command. */
    public final String[] ffmpegArgs = new String[256];
    public int argCount;
    public String outputPath;
    public boolean transcoding;

    private TextView statusText;
    private TextView progressText;
    private ProgressBar progressBar;
    private View convertButton;
    private View resultView;
    private AlertDialog infoDialog;
    private String probedWidth;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final TranscodeConnection connection = new TranscodeConnection(binder -> transcodeBinder = binder);

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0;
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        connection.bind(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transcode);

        statusText = findViewById(R.id.transcode_activity_transcoding_text_view_id);
        progressText = findViewById(R.id.transcode_activity_progress_text_view_id);
        progressBar = findViewById(R.id.transcode_activity_progress_id);
        convertButton = findViewById(R.id.transcode_activity_do_transcode_btn_id);
        resultView = findViewById(R.id.transcode_activity_result_id);
        outputPath = buildOutputPath();
        ((TextView) findViewById(R.id.transcode_activity_outfile_path_text_view_id))
                .setText(getString(R.string.transcode_activity_outfile_path_text) + outputPath);

        findViewById(R.id.transcode_activity_back_image_view).setOnClickListener(v -> finish());
        findViewById(R.id.transcode_activity_more_image_view).setOnClickListener(
                v -> new RightPopWindow(this, v).showPopup());
        convertButton.setOnClickListener(v -> startTranscode());
        findViewById(R.id.transcode_activity_result_play_video_btn_id).setOnClickListener(v -> play());
        findViewById(R.id.transcode_activity_result_share_btn_id).setOnClickListener(v -> share());
        findViewById(R.id.transcode_activity_result_video_info_btn_id).setOnClickListener(v -> showInfo());
        // Every wizard step, and this screen, closes on this broadcast: the main screen shows again.
        findViewById(R.id.transcode_activity_result_back_main_activity_btn_id).setOnClickListener(
                v -> sendBroadcast(new Intent("cn.calvitec.calvitec.finish.activity")));
    }

    /** The wizard's code in pro mode; otherwise the default an unticked step gets. */
    private static int code(int chosen, int unticked) {
        return CalviTec.workMode == 1 ? chosen : unticked;
    }

    public final String buildOutputPath() {
        return buildOutputPath(this, CalviTec.fileName, CONTAINERS[code(CalviTec.containerFormat, 101) - 101]);
    }

    /** cn.calvitec/vout/<input name>.<container>, where the other screens put their output; never over a file there. */
    static String buildOutputPath(Context context, String input, String container) {
        File dir = Build.VERSION.SDK_INT > 29
                && context.getSharedPreferences("CalviTecPreference", MODE_PRIVATE).getBoolean("isSupportAndroidR", false)
                ? context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) : Environment.getExternalStorageDirectory();
        dir = new File(dir, "cn.calvitec/vout/");
        dir.mkdirs();
        String name = FileUtil.getFileNameWithoutExtension(input);
        return FileUtil.getUniquePath(new File(dir, name + "." + container).getPath());
    }

    private void add(String... args) {
        for (String arg : args) {
            ffmpegArgs[argCount++] = arg;
        }
    }

    /** Global options, the input, then the output options and the output, as the other screens order them. */
    public final void buildArgs(String input) {
        argCount = 0;
        add("ffmpeg", "-y", "-threads", String.valueOf(Runtime.getRuntime().availableProcessors()),
                "-i", input, "-max_muxing_queue_size", "1024");
        // The size the resolution step or the shortcut screen worked out; a rotated source (one
        // whose rotation contains "90") gets it swapped, as Batch and ReduceDuration do.
        if ((CalviTec.workMode == 2 || code(CalviTec.resolutionCode, 100) != 100)
                && CalviTec.outVideoWidth > 0 && CalviTec.outVideoHeight > 0) {
            boolean rotated = CalviTec.srcVideoRotation != null
                    && (CalviTec.srcVideoRotation.contains("90") || CalviTec.srcVideoRotation.contains("270"));
            add("-vf", "scale=" + (rotated ? CalviTec.outVideoHeight + ":" + CalviTec.outVideoWidth
                    : CalviTec.outVideoWidth + ":" + CalviTec.outVideoHeight));
        }
        int videoCodec = code(CalviTec.videoCodec, 101);
        int quality = CalviTec.workMode == 2 ? (CalviTec.qualityLevel == 0 ? 102 : 103)
                : code(CalviTec.videoQuality, 103);
        add("-c:v", VIDEO_CODECS[videoCodec - 101]);
        if (videoCodec == 101 && code(CalviTec.videoProfile, 0) > 0) {
            add("-profile:v", PROFILES[CalviTec.videoProfile]);
        }
        if (videoCodec <= 102) {
            add("-preset", "medium", "-crf", CRF[quality - 101]);
        } else {
            add("-q:v", QSCALE[quality - 101]);
        }
        add("-c:a", AUDIO_CODECS[code(CalviTec.audioCodec, 101) - 101]);
        int frameRate = code(CalviTec.frameRate, 100);
        if (frameRate > 100) {
            add("-r", FRAME_RATES[frameRate - 101]);
        }
        add(outputPath);
    }

    public final void startTranscode() {
        if (transcodeBinder == null && CalviTec.inFilePath == null) {
            return;
        }
        String input = openInput(this, CalviTec.inFilePath, CalviTec.inUri);
        if (input == null) {
            Toast.makeText(this, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        buildArgs(input);
        Log.d("TranscodeActivity", "doTranscode : command line : " + Arrays.toString(ffmpegArgs));
        if (transcodeBinder != null) {
            transcoding = true;
            convertButton.setVisibility(View.GONE);
            statusText.setText(R.string.transcode_activity_transcoding_text);
            transcodeBinder.setProgressCallback(this);
            transcodeBinder.doFFmpegTranscode(ffmpegArgs, argCount);
        }
    }

    /** ffmpeg's input: the file's path, else the picked Uri as an open descriptor; null when it can't be opened. */
    static String openInput(Context context, String path, Uri uri) {
        if (path != null) {
            return path;
        }
        try {
            return "file://parcelFd:" + context.getContentResolver().openFileDescriptor(uri, "r").detachFd();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** From the service's worker thread: 0..100 and one 100 when done, or -200 on failure. */
    @Override
    public void onProgress(int progress) {
        uiHandler.post(() -> {
            if (progress == -200) {
                transcoding = false;
                statusText.setText(R.string.transcode_activity_transcode_failure_text);
                convertButton.setVisibility(View.VISIBLE);
                return;
            }
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            if (progress >= 100 && transcoding) {
                transcoding = false;
                statusText.setText(R.string.transcode_activity_done_transcoding_text);
                resultView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void play() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(ActivityUtil.contentUri(this, new File(outputPath)), "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.transcode_activity_not_found_player_toast_text, Toast.LENGTH_SHORT).show();
        }
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, ActivityUtil.contentUri(this, new File(outputPath)))
                .setType("video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getText(R.string.transcode_activity_result_share_btn_text)));
    }

    /** The file's own details at once; duration, size in pixels, frame rate and bit rate from a probe. */
    private void showInfo() {
        File file = new File(outputPath);
        infoDialog = new AlertDialog.Builder(this, R.style.VideoInfoDialog).setView(R.layout.video_info_popup).show();
        setInfo(R.id.video_info_popup_file_name_text_view_id, R.string.video_info_popup_file_name_text, file.getName());
        setInfo(R.id.video_info_popup_file_path_text_view_id, R.string.video_info_popup_file_path_text,
                file.getParent());
        setInfo(R.id.video_info_popup_file_size_text_view_id, R.string.video_info_popup_file_size_text,
                Formatter.formatFileSize(this, file.length()));
        setInfo(R.id.video_info_popup_file_date_text_view_id, R.string.video_info_popup_file_date_text,
                DateFormat.getDateTimeInstance().format(new Date(file.lastModified())));
        if (transcodeBinder != null) {
            transcodeBinder.setMediaInfoCallback(this);
            transcodeBinder.doFFmpegProbe(new String[]{"ffprobe", "-threads", "1", "-show_format", "-show_streams",
                    "-i", outputPath}, 7);
        }
    }

    private void setInfo(int viewId, int labelId, String value) {
        ((TextView) infoDialog.findViewById(viewId)).setText(getString(labelId) + value);
    }

    /** From the service's worker thread: one call per media-info key. */
    @Override
    public void onMediaInfo(int key, String value) {
        uiHandler.post(() -> {
            if (key == 13) {
                setInfo(R.id.video_info_popup_duration_text_view_id, R.string.video_info_popup_duration_text, value);
            } else if (key == 15) {
                setInfo(R.id.video_info_popup_bps_text_view_id, R.string.video_info_popup_bps_text, value + " bps");
            } else if (key == 21) {
                probedWidth = value;
            } else if (key == 22) {
                setInfo(R.id.video_info_popup_resolution_text_view_id, R.string.video_info_popup_resolution_text,
                        probedWidth + "x" + value);
            } else if (key == 24) {
                setInfo(R.id.video_info_popup_framerate_text_view_id, R.string.video_info_popup_framerate_text, value);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // While converting, the service keeps a notification with the progress.
        if (transcoding && transcodeBinder != null) {
            transcodeBinder.startServiceForeground(TranscodeActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
        if (transcodeBinder != null) {
            transcodeBinder.stopServiceForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (transcoding && transcodeBinder != null) {
            transcodeBinder.exitFFmpegTranscode();
        }
        unbindService(connection);
        unregisterReceiver(finishReceiver);
    }
}

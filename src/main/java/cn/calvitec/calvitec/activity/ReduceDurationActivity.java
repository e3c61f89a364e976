/*
 * Lets the user pick a video, probes it through a bound transcoding service, and re-encodes it at
 * a different playback speed, optionally scaled, at a chosen quality and frame rate. The output
 * goes either to a file path or into a document tree the user granted. onCreate binds the
 * Transcode service. Once it connects, or after a pick, onActivityResult sends an ffprobe command
 * whose fields come back through onMediaInfo into messageHandler, which fills the input views and
 * the static fields of CalviTec. The transcode button calls one of four doTranscode* variants;
 * each fills the shared ffmpegArgs/argIndex through the add*Args helpers in a fixed order, and
 * progress returns through onProgress into uiHandler. Much of the state, such as input, output
 * tree, source size and rotation, lives in CalviTec statics rather than in this activity.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import callback.MediaInfoCallback;
import callback.ProgressCallback;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.Transcode;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.util.CalviTecUtils;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MediaScanner;
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.PickerView;
import cn.calvitec.calvitec.util.RenameDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Both callback interfaces do nothing but post messages, so every view update runs on the
 * handlers' looper, which is the main thread because the handlers are created while the activity
 * is constructed.
 */
public class ReduceDurationActivity extends Activity implements ProgressCallback, MediaInfoCallback {

    /**
     * At least 1 even if the runtime reports no processors; passed as the -threads value to both
     * ffprobe and ffmpeg.
     */
    public static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    private final String TAG = "ReduceDurationActivity";
    /**
     * The finish and failure codes are negative so they cannot collide with progress percentages,
     * which uiHandler receives as plain non-negative message codes in its default branch.
     */
    private final int MSG_TRANSCODE_FINISH = -100;
    private final int MSG_TRANSCODE_FINISH_USE_DOCUMENT_TREE = -101;
    private final int MSG_TRANSCODE_FAILED = -200;
    /**
     * state takes one of these three values; it gates the back, choose, transcode and result
     * buttons.
     */
    private final int TRANSCODE_STATE_STANDBY = 100;
    private final int TRANSCODE_STATE_RUNNING = 101;
    private final int TRANSCODE_STATE_FINISHED = 102;
    /**
     * ffmpegArgs has a fixed capacity of 256 slots and is reused by every probe and transcode
     * command.
     */
    private final int MAX_COMMAND_STRING_LENGTH = 256;
    /**
     * Slots past argIndex may still hold entries from an earlier, longer command, so the used
     * count is always passed along with the array.
     */
    public String[] ffmpegArgs = new String[MAX_COMMAND_STRING_LENGTH];
    /**
     * Index of the next free slot while a command is built; afterwards it equals the argument
     * count handed to the binder.
     */
    public int argIndex;
    public String inputPath = null;
    /**
     * In path mode outFilePath is the absolute target file; in tree mode it is only the display
     * text "/folder/name". outFileBaseName and outFileType are set by
     * getOutputFilePath/getOutputFileName, and outFileType holds the input extension, not the
     * output one.
     */
    public String outFilePath, outFileBaseName, outFileType;
    public String inFilePath;
    public Uri inUri;
    public String outFrameRate = "";
    public EditText outPathEditText;
    /**
     * sourceWidth/sourceHeight are filled by loadVideoInfo from the finished output file, while
     * videoWidth/videoHeight come from the probe. ffDuration is read from the probe and treated as
     * seconds by the seek-bar formatting.
     */
    public int sourceWidth, sourceHeight, videoWidth, videoHeight, ffDuration;
    /**
     * Expected output length, ffDuration divided by playRate, recomputed on each user move of the
     * seek bar.
     */
    public int outDuration;
    public String videoWidthText;
    /**
     * loadVideoInfo stores the output duration here as a millisecond string; uiHandler then
     * overwrites it with the labelled display text.
     */
    public String durationText;
    /**
     * Bitrate of the finished file as a decimal string from the metadata retriever, or null when
     * it is unavailable.
     */
    public String bitRateText;
    public CalviTec calviTec;
    public ImageView backImageView;
    public ImageView moreImageView;
    public Button chooseVideoButton;
    public Button optionsToggleButton;
    public Button transcodeButton;
    public ProgressBar progressBar;
    public TextView progressPercentView;
    public Button playResultButton;
    public Button resultInfoButton;
    public Button shareResultButton;
    public Button manageOutputButton;
    public TextView resultFileNameView;
    public TextView resultSizeView;
    public TextView resultBitrateView;
    public TextView resultFormatView;
    public TextView resultInfoView;
    public TextView resultDurationView;
    public TextView bitrateView;
    public TextView resultDateView;
    public TextView resultPathView;
    public TextView statusView;
    public TextView inFileNameView;
    public TextView inSizeView;
    public TextView inDurationView;
    public TextView inBitrateView;
    public TextView playRateView;
    public TextView outDurationView;
    public TextView noteView;
    public AlphaAnimation fadeAnimation;
    /**
     * Set to STANDBY at the end of onCreate, RUNNING when a transcode starts, and FINISHED when
     * progress reaches 100 or failure is reported.
     */
    public int state;
    /**
     * True when there is no input to transcode; the transcode button refuses to start while it is
     * set.
     */
    public boolean noInput = false;
    /**
     * Speed multiplier. 1.0 leaves timing unchanged, and the transcode button refuses to run at
     * that value. The seek bar maps progress 100 to 1.00, 50 to 1.50 and 0 to 2.00.
     */
    public float playRate = 1.0F;
    public CheckBox muteAudioCheckBox;
    public SeekBar playRateSeekBar;
    public TextView playRatePercentView;
    public LinearLayout optionsLayout;
    public LinearLayout optionsFooterLayout;
    public PickerView resolutionPicker;
    public PickerView qualityPicker;
    public PickerView frameRatePicker;
    public String selectedResolution, selectedQuality, selectedFrameRate;
    /**
     * Milliseconds added to the input's modification time when it is copied onto the output; reset
     * to 1 before each transcode.
     */
    public int timeOffset = 1;
    /**
     * Records whether the completion prompt has been shown once during this screen's life; later
     * prompts then depend on CalviTec.adMode.
     */
    public boolean transcodeStarted = false;
    /**
     * URI of the document created in the output tree for the latest transcode. Play, share and
     * info use it in tree mode.
     */
    public Uri outputUri;
    public String outputFolderName;
    public String outputFileName;
    /**
     * Local copy of CalviTec.useDocumentTree. refreshOutputPath sets it true only when an output
     * tree is also present.
     */
    public boolean useDocumentTree = false;
    /**
     * Output container name passed after -f for file-descriptor outputs, since a descriptor URL
     * carries no extension from which ffmpeg could infer the format.
     */
    public String outFormat = "mp4";
    /**
     * Null until onServiceConnected runs. Every use checks for null, so no command is sent before
     * the bind completes.
     */
    public TranscodeBinderInterface mTranscodeBinder;
    public MyServiceConnection serviceConnection;
    /**
     * Closes this screen when the "cn.calvitec.calvitec.finish.activity" broadcast arrives.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate and unregistered in onDestroy, so the broadcast closes this
            // screen only while it exists.
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };
    /**
     * 主要界面线程的消息处理器
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        // Two negative codes fill the result dialog, the failure code marks failure, and any other
        // code is taken as a progress percentage. Returning false lets Handler.handleMessage also
        // run, which does nothing by default.
        @Override
        public boolean handleMessage(Message message) {
            String msgText;
            switch (message.what) {
                // Failure marks the run finished so the buttons unlock, and removes whatever was
                // written at outFilePath.
                case MSG_TRANSCODE_FAILED: {
                    statusView.setText(R.string.transcode_failed);
                    state = TRANSCODE_STATE_FINISHED;
                    FileUtil.deleteFile(ReduceDurationActivity.this, outFilePath);
                }
                break;
                // Fills the views that showResultDialog has just looked up, so this case runs only
                // after that dialog is on screen; it arrives 100 ms after the dialog content is
                // set.
                case MSG_TRANSCODE_FINISH: {
                    msgText = getString(R.string.detail_name) + outFilePath;
                    resultFileNameView.setText(msgText);
                    File destFile = new File(outFilePath);
                    if (destFile.exists()) {
                        msgText = FileUtil.formatFileSize(destFile.length());
                        msgText = getString(R.string.detail_size) + msgText;
                        resultSizeView.setText(msgText);
                        // Source size over result size as a double, for example 50 MB in and 20 MB
                        // out gives 2.50. A zero-length result divides to Infinity instead of
                        // throwing.
                        double ratio = (double) CalviTec.sourceFileSize / destFile.length();
                        msgText = getString(R.string.result_comp_ratio) + String.format("%.2f", ratio);
                        resultBitrateView.setText(msgText);
                        // Uses the device's default locale and time zone for the modification
                        // date.
                        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        msgText = dataFormat.format(new Date(destFile.lastModified()));
                        msgText = getString(R.string.detail_create_date) + msgText;
                        resultDateView.setText(msgText);
                    }
                    // Only the path variant shows a path line, because in tree mode there is no
                    // real filesystem path to show.
                    msgText = getString(R.string.detail_path) + outFilePath;
                    resultPathView.setText(msgText);
                    // Must run before the lines below, since it sets durationText, sourceWidth,
                    // sourceHeight and bitRateText, which they format.
                    loadVideoInfo(false);
                    msgText = "00:00:00";
                    if (durationText != null && durationText.length() > 0) {
                        // Milliseconds are cut to whole seconds, then split. For example "3725000"
                        // gives 3725 s, which prints as 01:02:05. Hours come from the remainder
                        // after whole days, so 90000 s (25 h) prints as 01:00:00.
                        int totalsecond = Integer.parseInt(durationText) / 1000;
                        int day = totalsecond / (24 * 3600);
                        int tempSecond = totalsecond % (24 * 3600);
                        long hour = tempSecond / 3600;
                        tempSecond = tempSecond % 3600;
                        long minute = tempSecond / 60;
                        int second = tempSecond % 60;
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("%02d", hour)).append(":");
                        sb.append(String.format("%02d", minute)).append(":");
                        sb.append(String.format("%02d", second));
                        msgText = sb.toString();
                    }
                    // durationText now holds display text rather than milliseconds; the next
                    // loadVideoInfo call replaces it again.
                    durationText = getString(R.string.detail_duration) + msgText;
                    bitrateView.setText(durationText);
                    // Dimensions read from the finished file, or the planned
                    // CalviTec.outVideoWidth/outVideoHeight when the file could not be read.
                    msgText = getString(R.string.img_resolution) + sourceWidth + "x" + sourceHeight;
                    resultFormatView.setText(msgText);
                    // outFrameRate is the -r value chosen in addFrameRateArgs, or the probed
                    // source rate when none was chosen.
                    msgText = getString(R.string.fps) + outFrameRate;
                    resultInfoView.setText(msgText);
                    // The retriever's bitrate string is regrouped with the default locale, for
                    // example "1234567" becomes "1,234,567"; null shows an empty number.
                    String str = bitRateText == null ? "" : String.format("%,d", Integer.valueOf(Integer.parseInt(bitRateText)));
                    msgText = getString(R.string.detail_bitrate) + str + " bit/s";
                    resultDurationView.setText(msgText);
                }
                break;
                // Same layout as the path case, but the file is read through its content URI, no
                // path line is shown, and the frame rate comes from CalviTec.sourceFrameRate
                // rather than outFrameRate.
                case MSG_TRANSCODE_FINISH_USE_DOCUMENT_TREE: {
                    msgText = getString(R.string.detail_name) + outputFileName;
                    resultFileNameView.setText(msgText);
                    // outputUri is non-null here because the info button opens this dialog in tree
                    // mode only when it is set.
                    DocumentFile destFile = DocumentFile.fromSingleUri(ReduceDurationActivity.this, outputUri);
                    if (destFile.exists()) {
                        msgText = FileUtil.formatFileSize(destFile.length());
                        msgText = getString(R.string.detail_size) + msgText;
                        resultSizeView.setText(msgText);
                        double ratio = (double) CalviTec.sourceFileSize / destFile.length();
                        msgText = getString(R.string.result_comp_ratio) + String.format("%.2f", ratio);
                        resultBitrateView.setText(msgText);
                        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        msgText = dataFormat.format(new Date(destFile.lastModified()));
                        msgText = getString(R.string.detail_create_date) + msgText;
                        resultDateView.setText(msgText);
                    }
                    // Reads the output through outputUri; like the path case, this must precede
                    // the formatting below.
                    loadVideoInfo(true);
                    if (durationText == null || durationText.length() <= 0) {
                        msgText = "00:00:00";
                    } else {
                        int totalsecond = Integer.parseInt(durationText) / 1000;
                        int day = totalsecond / (24 * 3600);
                        int tempSecond = totalsecond % (24 * 3600);
                        long hour = tempSecond / 3600;
                        tempSecond = tempSecond % 3600;
                        long minute = tempSecond / 60;
                        int second = tempSecond % 60;
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("%02d", hour)).append(":");
                        sb.append(String.format("%02d", minute)).append(":");
                        sb.append(String.format("%02d", second));
                        msgText = sb.toString();
                    }
                    durationText = getString(R.string.detail_duration) + msgText;
                    bitrateView.setText(durationText);
                    msgText = getString(R.string.img_resolution) + sourceWidth + "x" + sourceHeight;
                    resultFormatView.setText(msgText);
                    msgText = getString(R.string.fps) + CalviTec.sourceFrameRate;
                    resultInfoView.setText(msgText);
                    String str = bitRateText == null ? "" : String.format("%,d", Integer.valueOf(Integer.parseInt(bitRateText)));
                    msgText = getString(R.string.detail_bitrate) + str + " bit/s";
                    resultDurationView.setText(msgText);
                }
                break;
                // Progress branch: the text shows the raw percentage reported by the service.
                default:
                    msgText = String.valueOf(message.what) + "%";
                    progressPercentView.setText(msgText);
                    // The bar is scaled by playRate and capped at 100, for example a report of 60
                    // with playRate 1.5 fills the bar to 90.
                    int currentPercent = (int) (playRate * message.what);// playRate >1为快进 <1为慢放
                    if (currentPercent > 100) {
                        currentPercent = 100;
                    }
                    progressBar.setProgress(currentPercent);
                    // Completion is judged on the raw reported value, not the scaled bar value.
                    if (message.what >= 100) {
                        state = TRANSCODE_STATE_FINISHED;
                        statusView.setText(R.string.transcode_finished);
                        // Copying the input's modification time applies only in path mode, with
                        // the setting enabled and a real input path; a stream opened from a URI
                        // has no File to read a time from.
                        if (!useDocumentTree && CalviTecUtils.isSourceModifyTime(ReduceDurationActivity.this)
                                && inFilePath != null) {
                            File inFile = new File(inFilePath);
                            FileUtil.setLastModified(outFilePath, inFile.lastModified() + timeOffset);
                        }
                        File file = new File(outFilePath);
                        if (file.exists()) {
                            MediaScanner scanner = new MediaScanner(ReduceDurationActivity.this);
                            scanner.file = file;
                            scanner.mimeType = "video/*";
                            scanner.connection.connect();
                        }
                        // Both settings default to true when never saved.
                        SharedPreferences sharedPreferences = getSharedPreferences("CalviTecPreference", 0);
                        boolean isVibrator = sharedPreferences.getBoolean("isVibrator", true);//是否震动
                        boolean isKeepScreenOn = sharedPreferences.getBoolean("isKeepScreenOn", true);//是否息屏
                        if (isVibrator) {
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000L);
                        }
                        // Undoes the keep-screen-on flag added in onCreate only when the user has
                        // turned that setting off.
                        if (!isKeepScreenOn) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        // The first completion shows the prompt whenever the other conditions
                        // hold. Later completions show it only when CalviTec.adMode is not "0".
                        // The 100 ms delay posts it after this message has been handled.
                        if (CalviTec.adEnabled && "1".equals(CalviTec.getAllAdFlag())
                                && !"0".equals(CalviTec.getConfig(5))
                                && (!transcodeStarted || !"0".equals(CalviTec.adMode))) {
                            // Set once the prompt is scheduled, so later completions fall under
                            // the adMode condition above.
                            transcodeStarted = true;
                            // A Handler made here binds to the current thread's looper, which is
                            // the main thread because this code runs in uiHandler.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CalviTec.showPrompt(ReduceDurationActivity.this, 1);
                                }
                            }, 100L);
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Receives each probe field from onMediaInfo. message.what selects the field and the "value"
     * entry carries its text. The cases fill the input views and copy values into CalviTec statics
     * for later commands.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message.getData creates an empty Bundle when none was set, so values may be null but
            // bundle is not.
            Bundle bundle = message.getData();
            String values = bundle.getString("value");
            int msgType = message.what;
            switch (msgType) {
                // Cases 24, 30, 33 and 20 ignore empty values, so a field already stored is not
                // overwritten by a blank one.
                case 24:
                    if (values != null && values.length() > 0) {
                        CalviTec.sourceFrameRate = values;
                        outFrameRate = values;
                    }
                    break;
                case 30:
                    if (values != null && values.length() > 0) {
                        CalviTec.codecName = values;
                    }
                    break;
                case 33:
                    if (values != null && values.length() > 0) {
                        CalviTec.srcVideoRotation = values;
                    }
                    break;
                case 11: {
                    // The shown format comes from the extension of inputPath, not from the message
                    // value.
                    String extension = FileUtil.getFileExtension(inputPath);
                    if (inFileNameView != null && extension != null && extension.length() > 0) {
                        inFileNameView.setText(getString(R.string.in_format) + extension);
                        CalviTec.inFileFormat = extension;
                    }
                }
                break;
                case 12:
                    // The value must be a decimal integer; it becomes the duration used by the
                    // seek bar and by the transcode button's guard.
                    ffDuration = Integer.parseInt(values);
                    break;
                case 13:
                    // Shows the source length and resets the speed label to 1.00x, with the output
                    // length equal to the input length.
                    if (inDurationView != null && values != null && values.length() > 0) {
                        inDurationView.setText(getString(R.string.detail_duration) + values);
                        playRateView.setText(getString(R.string.current_play_rate) + "1.00x");
                        outDurationView.setText(getString(R.string.out_duration) + values);
                    }
                    break;
                case 14:
                    if (inSizeView != null && values != null && values.length() > 0) {
                        // The parsed size is kept in CalviTec.sourceFileSize for the compression
                        // ratio shown in the result dialog.
                        long size = Long.parseLong(values);
                        CalviTec.sourceFileSize = size;
                        values = getString(R.string.detail_size) + FileUtil.formatFileSize(size);
                        inSizeView.setText(values);
                        getString(R.string.src_info);
                        FileUtil.formatFileSize(size);
                        // The CRC32 is taken over the labelled size text rather than the file
                        // contents, so two inputs with equal size and the same language give the
                        // same hash. Its decimal form is stored in CalviTec.fileHash.
                        CRC32 crc = new CRC32();
                        crc.update(values.getBytes());
                        CalviTec.fileHash = String.valueOf(crc.getValue());
                        // Output names embed the first six characters of fileHash, so the output
                        // path can only be settled once this size message has arrived.
                        refreshOutputPath();
                        if (statusView != null) {
                            statusView.setText(getString(R.string.src_read_complete));
                        }
                    }
                    break;
                case 15:
                    if (inBitrateView != null && values != null && values.length() > 0) {
                        String bitRate = getString(R.string.detail_bitrate) + values + " bps";
                        inBitrateView.setText(bitRate);
                        // setProgress from code reaches the listener with fromUser false, which
                        // the listener ignores, so playRate and the label are reset here directly.
                        playRateSeekBar.setProgress(100);
                        playRatePercentView.setText("100%");
                        playRate = 1.0f;
                    }
                    break;
                case 16:
                    if (values == null || values.length() == 0) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(inputPath);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "handleMessage : 16 , mmr IllegalArgumentException");
                            e.printStackTrace();
                        }
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        ActivityUtil.releaseRetriever(retriever);
                    }
                    break;
                case 20:
                    if (values != null && values.length() > 0) {
                        CalviTec.formatName = values;
                    }
                    break;
                case 21:
                    // When the probe sent no width, it is read from the file at inputPath through
                    // MediaMetadataRetriever instead.
                    if (values == null || values.length() == 0) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(inputPath);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "handleMessage : 21 , mmr IllegalArgumentException");
                            e.printStackTrace();
                        }
                        values = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        ActivityUtil.releaseRetriever(retriever);
                    }
                    // Kept as text because case 22 builds CalviTec.sourceResolution from it, so a
                    // width message must arrive before the height message for that string to
                    // contain the width.
                    videoWidthText = values;
                    // On a parse failure videoWidth and CalviTec.srcVideoWidth keep their previous
                    // values; updateOutVidSize refuses to scale while the stored width is 0.
                    try {
                        videoWidth = Integer.parseInt(videoWidthText);
                        CalviTec.srcVideoWidth = videoWidth;
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "handleMessage : 21 , parseInt NumberFormatException");
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    // Same fallback as width, reading the height from the file when the probe gave
                    // nothing.
                    if (values == null || values.length() == 0) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(inputPath);
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "handleMessage : 22 , mmr IllegalArgumentException");
                            e.printStackTrace();
                        }
                        values = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        ActivityUtil.releaseRetriever(retriever);
                    }
                    try {
                        videoHeight = Integer.parseInt(values);
                        CalviTec.srcVideoHeight = videoHeight;
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "handleMessage : 22 , parseInt NumberFormatException");
                        e.printStackTrace();
                    }
                    getString(R.string.resolution);
                    // Stored as "widthxheight", for example "1920x1080", built from the two
                    // message values.
                    CalviTec.sourceResolution = videoWidthText + "x" + values;
                    break;
            }
            return false;
        }
    });

    /**
     * Recomputes the output location from CalviTec's current input. With neither a path nor a URI
     * path, it only sets noInput.
     */
    public void refreshOutputPath() {
        // Reads the input from CalviTec rather than from local fields, because the pick in
        // onActivityResult and the main screen both record it there.
        inFilePath = CalviTec.inFilePath;
        inUri = CalviTec.inUri;
        // The input is valid when there is a path, or a URI whose path is non-empty.
        boolean isInputValid = !(inFilePath == null && (inUri == null || inUri.getPath() == null || inUri.getPath().length() <= 0));
        if (isInputValid) {
            noInput = false;
            DocumentFile outputTree = CalviTec.outputTree;
            String pathText;
            useDocumentTree = CalviTec.useDocumentTree;
            // Tree mode needs both the flag and a non-null tree; otherwise both flags are forced
            // false, so a flag set without a tree falls back to path mode.
            if (useDocumentTree && outputTree != null) {
                outPathEditText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                outputFolderName = outputTree.getName();
                outputTree.getUri();
                if (inFilePath == null && (inUri == null || inUri.getPath() == null || inUri.getPath().length() <= 0)) {
                    return;
                }
                // A real path is preferred; otherwise the URI's path text is used only to derive
                // the base name and extension.
                String filePath = inFilePath == null ? inUri.getPath() : inFilePath;
                outputFileName = getOutputFileName(filePath);
                // In tree mode, outFilePath is only a display string "/folder/name". The real
                // target is created later under CalviTec.outputTree.
                pathText = "/" + outputFolderName + "/" + outputFileName;
                outFilePath = pathText;
            } else {
                useDocumentTree = false;
                CalviTec.useDocumentTree = false;
                outPathEditText.setTextColor(ContextCompat.getColor(this, R.color.grayColor));
                String filePath = inFilePath == null ? inUri.getPath() : inFilePath;
                // getOutputFilePath also makes sure the output directory exists and picks a name
                // through FileUtil.getUniquePath.
                outFilePath = getOutputFilePath(filePath);
                String storagePath = Environment.getExternalStorageDirectory().toString();
                // The storage root is removed for display, for example if the root is /sdcard then
                // /sdcard/Movies/a_123456.mp4 shows as /Movies/a_123456.mp4.
                pathText = outFilePath.replace(storagePath, "");
            }
            outPathEditText.setText(pathText);
        } else {
            noInput = true;
        }
    }

    /**
     * Recomputes outFilePath from inFilePath and shows it shortened. The app's own movies
     * directory is removed first, then the storage root, and the full path is shown when neither
     * prefix occurs.
     */
    public void updateOutputPathText() {
        outFilePath = getOutputFilePath(inFilePath);
        String storagePath = Environment.getExternalStorageDirectory().toString();
        String dirMovies = getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString();
        String pathText;
        if (outFilePath.contains(dirMovies)) {
            pathText = outFilePath.replace(dirMovies, "");
            outPathEditText.setText(pathText);
        } else {
            if (outFilePath.contains(storagePath)) {
                pathText = outFilePath.replace(storagePath, "");
                outPathEditText.setText(pathText);
            } else {
                outPathEditText.setText(outFilePath);
            }
        }
    }

    /**
     * Builds <output dir>/<input base name>_<first six characters of fileHash>.mp4, using "_MIO"
     * when there is no hash, then lets FileUtil.getUniquePath choose the final path. For example
     * input /x/clip.mov with hash "1234567890" becomes <dir>/clip_123456.mp4. As side effects it
     * sets outFileBaseName, outFileType and, through addMp4Extension, outFormat.
     */
    public final String getOutputFilePath(String originalFileName) {
        // The directory comes from CalviTecUtils.getVoutDir and is created on demand; the mkdirs
        // result is not checked.
        File outDir = CalviTecUtils.getVoutDir(this);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        String baseName = FileUtil.getFileNameWithoutExtension(originalFileName);
        StringBuilder filePathBuilder = new StringBuilder();
        filePathBuilder.append(outDir).append("/").append(baseName);
        if (CalviTec.fileHash != null && CalviTec.fileHash.length() > 0) {
            filePathBuilder.append("_").append(CalviTec.fileHash.substring(0, 6));
        } else {
            filePathBuilder.append("_MIO");
        }
        String fileName = filePathBuilder.toString();
        String extension = FileUtil.getFileExtension(originalFileName);
        Log.d(TAG, "type is " + extension + ",outfileName is " + fileName + ",selectedOutFormat is " + CalviTec.outFormatIndex);
        outFileBaseName = fileName;
        outFileType = extension;
        fileName = addMp4Extension(fileName);
        fileName = FileUtil.getUniquePath(fileName);
        return fileName;
    }

    /**
     * Same naming as getOutputFilePath but without a directory, for the tree mode where the file
     * is later created under CalviTec.outputTree by name.
     */
    public final String getOutputFileName(String originalFileName) {
        String baseName = FileUtil.getFileNameWithoutExtension(originalFileName);
        StringBuilder filePathBuilder = new StringBuilder();
        filePathBuilder.append(baseName);
        if (CalviTec.fileHash != null && CalviTec.fileHash.length() > 0) {
            filePathBuilder.append("_").append(CalviTec.fileHash.substring(0, 6));
        } else {
            filePathBuilder.append("_MIO");
        }
        String fileName = filePathBuilder.toString();
        String extension = FileUtil.getFileExtension(originalFileName);
        Log.d(TAG, "type is " + extension + ",outfileName is " + fileName + ",selectedOutFormat is " + CalviTec.outFormatIndex);
        outFileBaseName = fileName;
        outFileType = extension;
        fileName = addMp4Extension(fileName);
        fileName = FileUtil.getUniquePath(fileName);
        return fileName;
    }

    /**
     * Takes the target height as the short side of the output and scales the long side to keep the
     * source aspect ratio, rounding down to an even number. For example 1920x1080 at 480 gives
     * 1920*480/1080 = 853, rounded to 852, so 852x480; 1920x1080 at 720 gives 1280x720.
     */
    public final void updateOutVidSize(int height) {
        // With an unknown source size or a zero target, only a toast is shown and
        // CalviTec.outVideoWidth/outVideoHeight keep their earlier values.
        if (CalviTec.srcVideoWidth == 0 || CalviTec.srcVideoHeight == 0 || height == 0) {
            Context context = getApplicationContext();
            String tips = getString(R.string.video_size_error);
            Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
        } else {
            Log.d(TAG, "updateOutVidSize , w " + CalviTec.srcVideoWidth + ", h " + CalviTec.srcVideoHeight);
            // minValue and maxValue are the short and long sides whatever the orientation, for
            // example 1080 and 1920 for both 1920x1080 and 1080x1920.
            int minValue = CalviTec.srcVideoWidth > CalviTec.srcVideoHeight ? CalviTec.srcVideoHeight : CalviTec.srcVideoWidth;
            int maxValue = CalviTec.srcVideoWidth < CalviTec.srcVideoHeight ? CalviTec.srcVideoHeight : CalviTec.srcVideoWidth;
            // keep the other side even
            int value = maxValue * height / minValue / 2 * 2;
            // && binds tighter than ||, so this branch runs when the rotation text contains "90"
            // or "270", or the stored frame is wider than tall. In that case the width gets the
            // long side.
            if (CalviTec.srcVideoRotation != null && CalviTec.srcVideoRotation.length() != 0
                    && (CalviTec.srcVideoRotation.contains("90") || CalviTec.srcVideoRotation.contains("270")) || CalviTec.srcVideoWidth > CalviTec.srcVideoHeight) {
                CalviTec.outVideoWidth = value;
                CalviTec.outVideoHeight = height;
            } else {
                // Portrait frames without a 90 or 270 rotation get the target as width, for
                // example 1080x1920 at 720 becomes 720x1280.
                CalviTec.outVideoWidth = height;
                CalviTec.outVideoHeight = value;
            }
        }
    }

    /**
     * The progress value becomes message.what, so uiHandler treats it as a percentage unless it
     * equals one of the negative finish or failure codes.
     */
    @Override
    public void onProgress(int progress) {
        uiHandler.sendEmptyMessage(progress);
    }

    /**
     * The extension is always .mp4 whatever the input was, and outFormat is set to match so the -f
     * argument of descriptor outputs agrees with the name.
     */
    public final String addMp4Extension(String fileName) {
        fileName += ".mp4";
        outFormat = "mp4";
        return fileName;
    }

    /**
     * Builds "ffmpeg -y -threads N -i in -max_muxing_queue_size 1024", then the filter, codec,
     * audio and frame-rate options, and the output path last. All options must precede the output
     * name, which is why fileOut is appended after every add*Args call.
     */
    public void doTranscodePaths(String fileIn, String fileOut) {
        Log.d(TAG, "fileIn is " + fileIn + ", fileOut is " + fileOut);
        argIndex = 0;
        ffmpegArgs[argIndex++] = "ffmpeg";
        ffmpegArgs[argIndex++] = "-y";
        ffmpegArgs[argIndex++] = "-threads";
        ffmpegArgs[argIndex++] = String.valueOf(threadCount);
        ffmpegArgs[argIndex++] = "-i";
        ffmpegArgs[argIndex++] = fileIn;
        ffmpegArgs[argIndex++] = "-max_muxing_queue_size";
        ffmpegArgs[argIndex++] = "1024";
        addVideoFilterArgs();
        addVideoCodecArgs();
        addAudioArgs();
        addFrameRateArgs();
        ffmpegArgs[argIndex++] = fileOut;
        Log.d(TAG, "doTranscode : command line : " + Arrays.toString(ffmpegArgs));
        // When the service is not bound yet, nothing is sent.
        if (mTranscodeBinder != null) {
            // The callback is set before each command so progress reports come back to this
            // activity.
            mTranscodeBinder.setProgressCallback(this);
            mTranscodeBinder.doFFmpegTranscode(ffmpegArgs, argIndex);
        }
    }

    public void doTranscodePathToFd(String fileIn, Uri fdOut) {
        Log.d(TAG, "fileIn is " + fileIn + ", fileOut is " + fdOut);
        int outFd;
        try {
            ParcelFileDescriptor p = getContentResolver().openFileDescriptor(fdOut, "rw");
            // detachFd hands over ownership of the descriptor, so the ParcelFileDescriptor no
            // longer closes it. A null result leaves the number 0.
            outFd = p != null ? p.detachFd() : 0;
        } catch (FileNotFoundException e) {
            Toast.makeText(ReduceDurationActivity.this, R.string.media_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        argIndex = 0;
        ffmpegArgs[argIndex++] = "ffmpeg";
        ffmpegArgs[argIndex++] = "-y";
        ffmpegArgs[argIndex++] = "-threads";
        ffmpegArgs[argIndex++] = String.valueOf(threadCount);
        ffmpegArgs[argIndex++] = "-i";
        ffmpegArgs[argIndex++] = fileIn;
        ffmpegArgs[argIndex++] = "-max_muxing_queue_size";
        ffmpegArgs[argIndex++] = "1024";
        addVideoFilterArgs();
        addVideoCodecArgs();
        addAudioArgs();
        addFrameRateArgs();
        // The container must be named explicitly because the descriptor URL has no extension.
        ffmpegArgs[argIndex++] = "-f";
        ffmpegArgs[argIndex++] = outFormat;
        ffmpegArgs[argIndex++] = "file://parcelFd:" + outFd;
        Log.d(TAG, "doTranscode : command line : " + Arrays.toString(ffmpegArgs));
        if (mTranscodeBinder != null) {
            mTranscodeBinder.setProgressCallback(this);
            mTranscodeBinder.doFFmpegTranscode(ffmpegArgs, argIndex);
        }
    }

    public void doTranscodeFdToPath(Uri fdIn, String fileOut) {
        Log.d(TAG, "fileIn is " + fdIn + ", fileOut is " + fileOut);
        int inFd;
        try {
            ParcelFileDescriptor p = getContentResolver().openFileDescriptor(fdIn, "r");
            inFd = p != null ? p.detachFd() : 0;
        } catch (FileNotFoundException e) {
            Toast.makeText(ReduceDurationActivity.this, R.string.media_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        argIndex = 0;
        ffmpegArgs[argIndex++] = "ffmpeg";
        ffmpegArgs[argIndex++] = "-y";
        ffmpegArgs[argIndex++] = "-threads";
        ffmpegArgs[argIndex++] = String.valueOf(threadCount);
        ffmpegArgs[argIndex++] = "-i";
        ffmpegArgs[argIndex++] = "file://parcelFd:" + inFd;
        ffmpegArgs[argIndex++] = "-max_muxing_queue_size";
        ffmpegArgs[argIndex++] = "1024";
        addVideoFilterArgs();
        addVideoCodecArgs();
        addAudioArgs();
        addFrameRateArgs();
        ffmpegArgs[argIndex++] = fileOut;
        Log.d(TAG, "doTranscode : command line : " + Arrays.toString(ffmpegArgs));
        if (mTranscodeBinder != null) {
            mTranscodeBinder.setProgressCallback(this);
            mTranscodeBinder.doFFmpegTranscode(ffmpegArgs, argIndex);
        }
    }

    /**
     * Records the frame rate shown in the result dialog. "None" adds no -r and keeps the probed
     * CalviTec.sourceFrameRate.
     */
    public final void addFrameRateArgs() {
        // Any label other than "none" writes "-r" first and then the matching number, for example
        // the 30 fps label adds "-r", "30".
        if (!getString(R.string.select_none).equals(selectedFrameRate)) {
            ffmpegArgs[argIndex++] = "-r";
            if (getString(R.string.fps_15).equals(selectedFrameRate)) {
                ffmpegArgs[argIndex++] = "15";
                outFrameRate = "15";
            } else if (getString(R.string.fps_24).equals(selectedFrameRate)) {
                ffmpegArgs[argIndex++] = "24";
                outFrameRate = "24";
            } else if (getString(R.string.fps_25).equals(selectedFrameRate)) {
                ffmpegArgs[argIndex++] = "25";
                outFrameRate = "25";
            } else if (getString(R.string.fps_30).equals(selectedFrameRate)) {
                ffmpegArgs[argIndex++] = "30";
                outFrameRate = "30";
            } else {
                // a label without a rate takes the -r back
                argIndex--;
            }
        } else {
            // With no rate chosen the result dialog shows the probed source rate.
            outFrameRate = CalviTec.sourceFrameRate;
        }
    }

    /**
     * Always emits "-vf" with a filter string: an optional scale step, then setpts for the speed
     * change. For example the 720p label at playRate 1.5 on a 1920x1080 source gives
     * "scale=1280:720,setpts=0.67*PTS".
     */
    public final void addVideoFilterArgs() {
        ffmpegArgs[argIndex++] = "-vf";
        String videoFilter;
        videoFilter = "";
        int dstHeight = 0;
        if (!getString(R.string.select_none).equals(selectedResolution)) {
            if (getString(R.string.res_240p).equals(selectedResolution)) {
                dstHeight = 240;
            } else if (getString(R.string.res_320p).equals(selectedResolution)) {
                dstHeight = 320;
            } else if (getString(R.string.res_360p).equals(selectedResolution)) {
                dstHeight = 360;
            } else if (getString(R.string.res_480p).equals(selectedResolution)) {
                dstHeight = 480;
            } else if (getString(R.string.res_576p).equals(selectedResolution)) {
                dstHeight = 576;
            } else if (getString(R.string.res_720p).equals(selectedResolution)) {
                dstHeight = 720;
            } else if (getString(R.string.res_960p).equals(selectedResolution)) {
                dstHeight = 960;
            } else if (getString(R.string.res_1080p).equals(selectedResolution)) {
                dstHeight = 1080;
            }
            // When no label matched, updateOutVidSize is skipped and the scale step below uses
            // whatever CalviTec.outVideoWidth/outVideoHeight already hold.
            if (dstHeight != 0) {
                updateOutVidSize(dstHeight);
            }

            boolean rotate = false;
            if (CalviTec.srcVideoRotation != null && CalviTec.srcVideoRotation.length() > 0) {
                if (CalviTec.srcVideoRotation.contains("90")
                        || CalviTec.srcVideoRotation.contains("270")) {
                    rotate = true;
                }
            }
            // For a rotation text containing "90" or "270" the stored pair is written swapped, so
            // the scale step receives height:width.
            if (rotate) {
                videoFilter += "scale=";
                videoFilter += CalviTec.outVideoHeight;
                videoFilter += ":";
                videoFilter += CalviTec.outVideoWidth;
            } else {
                videoFilter += "scale=";
                videoFilter += CalviTec.outVideoWidth;
                videoFilter += ":";
                videoFilter += CalviTec.outVideoHeight;
            }
            videoFilter += ",";
        }
        // 小数点保留两位，加上PTS标志，形成滤镜参数
        videoFilter += "setpts=" + Math.round(1.0F / playRate * 100.0F) / 100.0F + "*PTS";
        // The filter is added as one argument, so the scale and setpts steps stay joined by the
        // comma.
        ffmpegArgs[argIndex++] = videoFilter;
    }

    /**
     * Muting drops audio with -an. Otherwise audio is re-encoded to AAC and sped up with atempo at
     * the same playRate as the video, for example "atempo=1.5", so sound stays in step with the
     * setpts change.
     */
    public final void addAudioArgs() {
        if (muteAudioCheckBox.isChecked()) {
            ffmpegArgs[argIndex++] = "-an";
        } else {
            ffmpegArgs[argIndex++] = "-c:a";
            ffmpegArgs[argIndex++] = "aac";
            ffmpegArgs[argIndex++] = "-af";
            ffmpegArgs[argIndex++] = "atempo=" + playRate;
        }
    }

    /**
     * Always encodes with libx264 at the medium preset. The three quality labels map to CRF 40, 31
     * and 23, where a lower CRF keeps more quality; any other label adds no -crf and leaves the
     * encoder default.
     */
    public final void addVideoCodecArgs() {
        ffmpegArgs[argIndex++] = "-c:v";
        ffmpegArgs[argIndex++] = "libx264";
        // PRESET
        ffmpegArgs[argIndex++] = "-preset";
        ffmpegArgs[argIndex++] = "medium";
        if (getString(R.string.super_low_quality).equals(selectedQuality)) {
            ffmpegArgs[argIndex++] = "-crf";
            ffmpegArgs[argIndex++] = "40";
        } else if (getString(R.string.low_quality).equals(selectedQuality)) {
            ffmpegArgs[argIndex++] = "-crf";
            ffmpegArgs[argIndex++] = "31";
        } else if (getString(R.string.medium_quality).equals(selectedQuality)) {
            ffmpegArgs[argIndex++] = "-crf";
            ffmpegArgs[argIndex++] = "23";
        }
    }

    /**
     * Handles the video picker's result and also the replay made by onServiceConnected; both
     * arrive with request code 31415.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode is " + requestCode + ",resultCode is " + resultCode);
        // Other request codes, such as 0 from the output-tree picker opened by the manage button,
        // are only passed to super.
        if (requestCode == 31415 && data != null) {
            Uri uri = data.getData();
            // The path may be unavailable for some URIs, in which case inFilePath stays null and
            // the later transcode reads through the URI instead.
            inputPath = FileUtil.getPathFromUri(this, uri);
            Log.d(TAG, "getDataString is " + uri);
            Log.d(TAG, "videoUrlPath is " + inputPath);
            if (uri != null && !uri.getPath().isEmpty() && uri.getPath().length() != 0) {
                if (uri.getPath() != null && !uri.getPath().isEmpty() && uri.getPath().length() > 0) {
                    // The rotation is cleared because case 33 of messageHandler only writes
                    // non-empty values, so a rotation left from an earlier video would otherwise
                    // carry over.
                    CalviTec.srcVideoRotation = "";
                    CalviTec.inFilePath = inputPath;
                    CalviTec.inUri = uri;
                    inFilePath = inputPath;
                    noInput = false;
                    int inFd;
                    try {
                        // The input is opened read-only, and its detached descriptor number is
                        // what ffprobe receives.
                        ParcelFileDescriptor p = getContentResolver().openFileDescriptor(uri, "r");
                        inFd = p != null ? p.detachFd() : 0;
                    } catch (FileNotFoundException e) {
                        Toast.makeText(ReduceDurationActivity.this, R.string.media_not_supported, Toast.LENGTH_LONG).show();
                        // super is called here before returning, so every path through this method
                        // calls it exactly once.
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    argIndex = 0;
                    ffmpegArgs[argIndex++] = "ffprobe";
                    ffmpegArgs[argIndex++] = "-threads";
                    ffmpegArgs[argIndex++] = String.valueOf(threadCount);
                    ffmpegArgs[argIndex++] = "-show_format";
                    ffmpegArgs[argIndex++] = "-show_streams";
                    StringBuilder sb = new StringBuilder();
                    sb.append("file://parcelFd:").append(inFd);
                    ffmpegArgs[argIndex++] = "-i";
                    ffmpegArgs[argIndex++] = sb.toString();
                    // The info callback is registered before the probe starts so that no field is
                    // missed.
                    if (mTranscodeBinder != null) {
                        mTranscodeBinder.setMediaInfoCallback(this);
                        mTranscodeBinder.doFFmpegProbe(ffmpegArgs, argIndex);
                    }
                }
            } else {
                Toast.makeText(this, R.string.media_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
        // Reached after a successful or skipped probe; the descriptor-failure path has already
        // called super and returned.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps each probe field into a Message with the text under "value" and posts it, so
     * messageHandler applies the fields one at a time on the main thread.
     */
    @Override
    public void onMediaInfo(int msgType, String values) {
        Message message = new Message();
        message.what = msgType;
        Bundle bd = new Bundle();
        bd.putString("value", values);
        message.setData(bd);
        messageHandler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ordering: the finish receiver and service bind are set up first. ServiceConnection
        // callbacks arrive on the main thread, so onServiceConnected cannot run before this method
        // returns and the views below exist by then.
        super.onCreate(savedInstanceState);
        // CalviTec.startTime is reset to 0 each time this screen is created.
        CalviTec.startTime = 0L;
        IntentFilter iFilter = new IntentFilter("cn.calvitec.calvitec.finish.activity");
        registerReceiver(finishReceiver, iFilter);
        serviceConnection = new MyServiceConnection();
        Intent intent = new Intent(this, Transcode.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The custom title feature must be requested before setContentView, and its layout can
        // only be set after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_reduce_duration);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        // The screen stays on for the whole time on this page; only a completed run may clear the
        // flag, depending on the keep-screen-on setting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        optionsLayout = (LinearLayout) findViewById(R.id.layout_options);
        optionsFooterLayout = (LinearLayout) findViewById(R.id.layout_options_footer);
        calviTec = CalviTec.instance;
        // Each visit starts in path mode with no output tree, until CalviTec's values are changed
        // again.
        CalviTec.useDocumentTree = false;
        CalviTec.outputTree = null;
        // Only a path counts here, so an input known only by URI sets noInput and is not probed on
        // connect.
        inFilePath = CalviTec.inFilePath;
        if (inFilePath == null) {
            noInput = true;
        }
        statusView = (TextView) findViewById(R.id.tv_status);
        outPathEditText = (EditText) findViewById(R.id.et_file_path);
        // A tap shows a dialog explaining the output path; a long press opens the rename dialog.
        outPathEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mOutFilePathEditText onClick");
                showOutPathDialog();
            }
        });
        outPathEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showRenameDialog();
                return true;
            }
        });
        inFileNameView = (TextView) findViewById(R.id.tv_file_name);
        inSizeView = (TextView) findViewById(R.id.tv_file_size);
        inDurationView = (TextView) findViewById(R.id.tv_in_duration);
        inBitrateView = (TextView) findViewById(R.id.tv_in_bitrate);
        playRateView = (TextView) findViewById(R.id.tv_play_rate);
        outDurationView = (TextView) findViewById(R.id.tv_out_duration);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        backImageView = (ImageView) findViewById(R.id.ic_back);
        moreImageView = (ImageView) findViewById(R.id.ic_more);
        chooseVideoButton = (Button) findViewById(R.id.btn_choose_video);
        optionsToggleButton = (Button) findViewById(R.id.btn_middle);
        transcodeButton = (Button) findViewById(R.id.btn_transcode);
        progressPercentView = (TextView) findViewById(R.id.tv_progress_percent);
        playResultButton = (Button) findViewById(R.id.btn_result_play);
        resultInfoButton = (Button) findViewById(R.id.btn_result_info);
        shareResultButton = (Button) findViewById(R.id.btn_result_share);
        manageOutputButton = (Button) findViewById(R.id.btn_result_manage_output);
        noteView = (TextView) findViewById(R.id.tv_note);
        noteView.setMovementMethod(ScrollingMovementMethod.getInstance());//设置滚动
        // The note text is hidden only when the user has turned that setting on; by default it is
        // shown.
        SharedPreferences sharedPreferences = getSharedPreferences("CalviTecPreference", 0);
        boolean isHideNoteInfo = sharedPreferences.getBoolean("isHideNoteInfo", false);//是否隐藏说明
        if (isHideNoteInfo) {
            noteView.setVisibility(View.GONE);
        }
        muteAudioCheckBox = (CheckBox) findViewById(R.id.cb_mute_audio);
        TextView checkText = (TextView) findViewById(R.id.tv_mute_audio);
        // Tapping the label toggles the checkbox, so the label acts as part of the control.
        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteAudioCheckBox.setChecked(!muteAudioCheckBox.isChecked());
            }
        });

        playRatePercentView = (TextView) findViewById(R.id.tv_play_rate_percent);
        playRateSeekBar = (SeekBar) findViewById(R.id.play_rate_seek_bar);
        // Only user drags are handled. For example progress 50 gives invertProgress 50 and
        // playRate 1.50; with ffDuration 90 the output is 60 s and shows "0:01:00". The hour here
        // is not zero-padded, unlike the result dialog.
        playRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                Log.v(TAG, "mPlayRateSeekBar onProgressChanged : " + progress + ",fromUser " + isUser);
                if (isUser) {
                    playRatePercentView.setText(String.valueOf(progress) + "%");
                    int invertProgress = 100 - progress;
                    // Rounds to two decimals, so the shown rate, the setpts factor and the atempo
                    // value all use the same number.
                    playRate = Math.round((invertProgress / 100.0f + 1.0f) * 100.0f) / 100.0f;
                    DecimalFormat df = new DecimalFormat(".00");
                    String rateText = df.format(playRate);
                    playRateView.setText(getString(R.string.current_play_rate) + rateText + "x");
                    outDuration = (int) (ffDuration / playRate);
                    int tempSecond = outDuration % (24 * 3600);
                    long hour = tempSecond / 3600;
                    tempSecond = tempSecond % 3600;
                    long minute = tempSecond / 60;
                    int second = tempSecond % 60;
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("%d", hour)).append(":");
                    sb.append(String.format("%02d", minute)).append(":");
                    sb.append(String.format("%02d", second));
                    outDurationView.setText(getString(R.string.out_duration) + sb.toString());
                    Log.d(TAG, "invertProgress is " + invertProgress + ",mOutPlayRate is " + playRate + ", mFFduration is " + ffDuration + ",mOutFFDuration is " + outDuration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // While a transcode runs, going back asks for confirmation instead of closing; the same
        // rule holds for the system back button in onBackPressed.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mBackImageView onClick");
                if (state == TRANSCODE_STATE_RUNNING) {
                    showCancelDialog();
                } else {
                    finish();
                }
            }
        });
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mMoreImageView onClick");
                RightPopWindow popupMenu = new RightPopWindow(ReduceDurationActivity.this, moreImageView);
                popupMenu.showPopup();
            }
        });
        // The pickers start at no scaling, medium quality and no frame-rate change; the long press
        // on the options button restores exactly these values.
        resolutionPicker = (PickerView) findViewById(R.id.pv_video_resolution);
        qualityPicker = (PickerView) findViewById(R.id.pv_video_quality);
        frameRatePicker = (PickerView) findViewById(R.id.pv_video_frame_rate);
        // 初始化分辨率降序
        ArrayList<String> resolutionList = new ArrayList<>();
        resolutionList.clear();
        resolutionList.add(getString(R.string.res_240p));
        resolutionList.add(getString(R.string.res_360p));
        resolutionList.add(getString(R.string.res_480p));
        resolutionList.add(getString(R.string.res_576p));
        resolutionList.add(getString(R.string.res_720p));
        resolutionList.add(getString(R.string.res_1080p));
        // The "none" entry is compared by its text in addVideoFilterArgs, so list labels and the
        // getString comparisons there must stay the same strings.
        resolutionList.add(getString(R.string.select_none));
        resolutionPicker.setData(resolutionList);
        selectedResolution = getString(R.string.select_none);
        resolutionPicker.setSelected(selectedResolution);
        resolutionPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedResolution = text;
            }
        });
        // 初始化质量
        ArrayList<String> qualityList = new ArrayList<>();
        qualityList.clear();
        qualityList.add(getString((R.string.super_low_quality)));
        qualityList.add(getString((R.string.low_quality)));
        qualityList.add(getString((R.string.medium_quality)));
        qualityPicker.setData(qualityList);
        selectedQuality = getString(R.string.medium_quality);
        qualityPicker.setSelected(selectedQuality);
        qualityPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedQuality = text;
            }
        });
        // 初始化帧速率
        ArrayList<String> frameRateList = new ArrayList<>();
        frameRateList.clear();
        frameRateList.add(getString(R.string.select_none));
        frameRateList.add(getString(R.string.fps_15));
        frameRateList.add(getString(R.string.fps_24));
        frameRateList.add(getString(R.string.fps_25));
        frameRateList.add(getString(R.string.fps_30));
        frameRatePicker.setData(frameRateList);
        selectedFrameRate = getString(R.string.select_none);
        frameRatePicker.setSelected(selectedFrameRate);
        frameRatePicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedFrameRate = text;
            }
        });
        // The pick result returns to onActivityResult under request code 31415; during a run the
        // button offers to cancel instead.
        chooseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mChooseVidBtn onClick");
                if (state == TRANSCODE_STATE_RUNNING) {
                    showCancelDialog();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");  //识别符mime-type
                    startActivityForResult(intent, 31415);
                }
            }
        });
        // Showing fades both layouts in over 500 ms, while hiding removes them at once without
        // animation.
        optionsToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mMiddleBtn onClick");
                if (optionsLayout.getVisibility() == View.INVISIBLE || optionsLayout.getVisibility() == View.GONE) {
                    fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
                    fadeAnimation.setDuration(500L);
                    optionsLayout.startAnimation(fadeAnimation);
                    optionsFooterLayout.startAnimation(fadeAnimation);
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsFooterLayout.setVisibility(View.VISIBLE);
                } else {
                    optionsLayout.setVisibility(View.GONE);
                    optionsFooterLayout.setVisibility(View.GONE);
                }
            }
        });
        // Resets the three choices to the defaults set in onCreate; returning true stops the
        // normal click from also firing.
        optionsToggleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.v(TAG, "mMiddleBtn onLongClick");
                selectedResolution = getString(R.string.select_none);
                resolutionPicker.setSelected(selectedResolution);
                selectedQuality = getString(R.string.medium_quality);
                qualityPicker.setSelected(selectedQuality);
                selectedFrameRate = getString(R.string.select_none);
                frameRatePicker.setSelected(selectedFrameRate);
                return true;
            }
        });
        // The checks run in order: a running job, no input, unknown duration, unchanged speed, an
        // existing output file. The first that fails shows its message and stops; only then does
        // the transcode start.
        transcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mDoTranscodeBtn onClick");
                Toast toast;
                if (state == TRANSCODE_STATE_RUNNING) {
                    toast = Toast.makeText(getApplicationContext(), R.string.transcoding, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (noInput) {
                    toast = Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // ffDuration is still 0 until the probe's duration message arrives, so this also
                // blocks starting before probing has finished.
                if (ffDuration <= 0) {
                    toast = Toast.makeText(getApplicationContext(), R.string.fail_get_info, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                double rate = playRate;
                // The speed counts as unchanged when it equals 1.0 or differs from it by less than
                // 1e-7.
                boolean isPlayRateChanged = (1.0 == rate || Math.abs(1.0 - rate) < Double.valueOf(0.0000001)) ? false : true;
                if (!isPlayRateChanged) {
                    toast = Toast.makeText(getApplicationContext(), R.string.not_support, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // The offset is reset before each run, and the completion step in uiHandler adds
                // it to the input's modification time.
                timeOffset = 1;
                if (useDocumentTree) {
                    // CalviTec.outputTree is non-null here because refreshOutputPath only leaves
                    // useDocumentTree true when a tree exists.
                    DocumentFile documentFile = CalviTec.outputTree.findFile(outputFileName);
                    if (documentFile != null && documentFile.exists()) {
                        showNewFileExistsDialog();
                        return;
                    }
                } else {
                    File file = new File(outFilePath);
                    // An existing file stops the start and shows the overwrite dialog, whose
                    // confirm button deletes the file and clicks this button again.
                    if (file.exists()) {
                        showNewFileExistsDialog();
                        return;
                    }
                }
                statusView.setText(R.string.transcode_start);
                state = TRANSCODE_STATE_RUNNING;
                progressPercentView.setText("0%");
                // Path mode: a real input path goes to doTranscodePaths, otherwise the URI is read
                // through a descriptor.
                if (!useDocumentTree) {
                    state = TRANSCODE_STATE_RUNNING;
                    if (inFilePath != null) {
                        doTranscodePaths(inFilePath, outFilePath);
                    } else {
                        doTranscodeFdToPath(CalviTec.inUri, outFilePath);
                    }
                    return;
                }
                String outFileType = FileUtil.getFileExtension(outputFileName);
                // Tree mode: the document is created first with a MIME type derived from the
                // name's extension, and its URI is kept in outputUri for play, share and info.
                DocumentFile documentFile = CalviTec.outputTree.createFile(FileUtil.getMimeType(outFileType), outputFileName);
                if (documentFile != null) {
                    outputUri = documentFile.getUri();
                    state = TRANSCODE_STATE_RUNNING;
                    if (inFilePath != null) {
                        doTranscodePathToFd(inFilePath, documentFile.getUri());
                    } else {
                        doTranscodeFdToFd(CalviTec.inUri, documentFile.getUri());
                    }
                    return;
                } else {
                    // createFile returned null, so the run does not start and a permission message
                    // is shown.
                    toast = Toast.makeText(getApplicationContext(), R.string.permission_error, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
        // Builds a view intent for the result. In tree mode it uses outputUri; in path mode it
        // uses a content URI made by ActivityUtil.contentUri, with read permission granted to the
        // receiving app.
        playResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mResultPlayVideoBtn onClick");
                Toast toast;
                if (state == TRANSCODE_STATE_RUNNING) {
                    toast = Toast.makeText(getApplicationContext(), R.string.transcoding, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                if (outFilePath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (useDocumentTree) {
                        if (outputUri == null) {
                            toast = Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        } else {
                            intent.setDataAndType(outputUri, "video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        if (outFilePath != null) {
                            Uri path = ActivityUtil.contentUri(ReduceDurationActivity.this, new File(outFilePath));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(path, "video/*");
                        } else {
                            toast = Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    }
                    // Checking for a handler first avoids ActivityNotFoundException when no app
                    // can play video.
                    if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.cannot_open, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    toast = Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Opens the result dialog only when there is something to read: outputUri in tree mode, or
        // an existing file at outFilePath in path mode.
        resultInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mResultVideoInfoBtn onClick");
                Toast toast;
                if (state == TRANSCODE_STATE_RUNNING) {
                    toast = Toast.makeText(getApplicationContext(), R.string.transcoding, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (outFilePath != null) {
                    if (useDocumentTree) {
                        if (outputUri != null) {
                            showResultDialog(true);
                        } else {
                            toast = Toast.makeText(getApplicationContext(), R.string.video_path_error2, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        File file = new File(outFilePath);
                        if (file.exists()) {
                            showResultDialog(false);
                        } else {
                            toast = Toast.makeText(getApplicationContext(), R.string.video_path_error2, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    toast = Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Shares the result through the system chooser. In path mode a missing output file does
        // nothing, without a message.
        shareResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mResultShareVideoBtn onClick");
                if (state == TRANSCODE_STATE_RUNNING) {
                    Toast.makeText(getApplicationContext(), R.string.transcoding, Toast.LENGTH_SHORT).show();
                } else {
                    if (useDocumentTree) {
                        if (outputUri != null) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
                            sendIntent.setType("video/*");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_menu_title)));
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (outFilePath != null) {
                            File file = new File(outFilePath);
                            if (file.exists()) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, ActivityUtil.contentUri(ReduceDurationActivity.this, file));
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setType("video/*");
                                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_menu_title)));
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.choose_video, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // In tree mode this opens the system folder picker at the current output tree with request
        // code 0, which onActivityResult hands straight to super. In path mode it opens
        // ManageVoutActivity.
        manageOutputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mResultManageVoutBtn onClick");
                if (state == TRANSCODE_STATE_RUNNING) {
                    Toast.makeText(getApplicationContext(), R.string.transcoding, Toast.LENGTH_SHORT).show();
                } else {
                    if (useDocumentTree) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, CalviTec.outputTree.getUri());
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(ReduceDurationActivity.this, ManageVoutActivity.class);
                        intent.setAction("android.intent.action.MAIN");
                        startActivity(intent);
                    }
                }
            }
        });
        // Set last so that nothing registered above sees a running state during setup.
        state = TRANSCODE_STATE_STANDBY;
        transcodeStarted = false;
    }

    /**
     * Shows a fixed explanation of the output path; both buttons only close the dialog.
     */
    private void showOutPathDialog() {
        final MyDialog mDialog = new MyDialog(ReduceDurationActivity.this);
        mDialog.show();
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView tvContent = (TextView) mDialog.findViewById(R.id.custom_dialog_message_text_view_id);
        Button leftButton = (Button) mDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button rightButton = (Button) mDialog.findViewById(R.id.custom_dialog_confirm_button_id);

        tvTitle.setText(getString(R.string.out_path_title));
        tvContent.setText(getString(R.string.out_path_content));
        leftButton.setText(getString(R.string.dialog_cancel));
        rightButton.setText(getString(R.string.dialog_confirm));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Prefills the output base name and shows the kept extension in the title. On confirm a
     * non-empty trimmed name replaces the base name: tree mode rebuilds the "/folder/name" display
     * text and outputFileName, and path mode keeps the parent directory.
     */
    private void showRenameDialog() {
        final RenameDialog mDialog = new RenameDialog(ReduceDurationActivity.this);
        mDialog.show();

        TextView tvTitle = (TextView) mDialog.findViewById(R.id.rename_dialog_title_text_view_id);
        final EditText etContent = (EditText) mDialog.findViewById(R.id.rename_dialog_filename_edit_text_id);
        Button leftButton = (Button) mDialog.findViewById(R.id.rename_dialog_cancel_button_id);
        Button rightButton = (Button) mDialog.findViewById(R.id.rename_dialog_confirm_button_id);
        String tmpName = getString(R.string.txt_name);
        if (outFilePath != null) {
            etContent.setText(FileUtil.getFileNameWithoutExtension(outFilePath));
            String outFileFormat = FileUtil.getFileExtension(outFilePath);
            StringBuilder sb = new StringBuilder();
            sb.append(tmpName).append("(.").append(outFileFormat).append(")");
            tvTitle.setText(sb.toString());
        } else {
            tvTitle.setText(tmpName);
        }
        leftButton.setText(R.string.dialog_cancel);
        rightButton.setText(R.string.dialog_confirm);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Cancel rename FilePath dialog");
                mDialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Rename FilePath dialog button");
                String newName = etContent.getText().toString().trim();
                if (newName.length() > 0 && outFilePath != null) {
                    String extension = FileUtil.getFileExtension(outFilePath);
                    if (useDocumentTree) {
                        outputFileName = newName + "." + extension;
                        outFilePath = "/" + outputFolderName + "/" + outputFileName;
                        outPathEditText.setText(outFilePath);
                    } else {
                        // The new path skips getUniquePath, so a clash with an existing file is
                        // caught only when transcoding starts, through the overwrite dialog.
                        outFilePath = new File(outFilePath).getParent() + "/" + newName + "." + extension;
                        String storagePath = Environment.getExternalStorageDirectory().toString();
                        outPathEditText.setText(outFilePath.replace(storagePath, ""));
                    }
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * Asks whether to replace an existing output. Confirming deletes the file, from the tree or
     * the filesystem, and clicks the transcode button again, which now passes the existence check
     * unless the delete failed, in which case this dialog appears again.
     */
    private void showNewFileExistsDialog() {
        final MyDialog mDialog = new MyDialog(ReduceDurationActivity.this);
        mDialog.show();
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView tvContent = (TextView) mDialog.findViewById(R.id.custom_dialog_message_text_view_id);
        Button leftButton = (Button) mDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button rightButton = (Button) mDialog.findViewById(R.id.custom_dialog_confirm_button_id);

        tvTitle.setText(getString(R.string.dialog_title));
        tvContent.setText(getString(R.string.newFileExists));
        leftButton.setText(getString(R.string.dialog_cancel));
        rightButton.setText(getString(R.string.file_exists_overwrite));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mDialogButtonCancel onClick");
                mDialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mDialogButtonConfirm onClick");
                mDialog.dismiss();
                if (useDocumentTree) {
                    DocumentFile pickedDir = CalviTec.outputTree;
                    if (pickedDir != null) {
                        DocumentFile file = pickedDir.findFile(outputFileName);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    FileUtil.deleteFile(ReduceDurationActivity.this, outFilePath);
                }
                // starts the transcode again now that the old file is gone
                transcodeButton.performClick();
            }
        });
    }

    /**
     * Shows the result dialog, binds its text views into fields, then posts the matching finish
     * code 100 ms later. uiHandler fills those fields, so the lookups must happen before the
     * message is handled.
     */
    public void showResultDialog(boolean isUseDocumentTree) {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(ReduceDurationActivity.this, R.style.ResultDialogTheme).show();
        dialog.getWindow().setContentView(R.layout.result);
        dialog.setCanceledOnTouchOutside(true);
        resultFileNameView = (TextView) dialog.getWindow().findViewById(R.id.result_file_name);
        resultSizeView = (TextView) dialog.getWindow().findViewById(R.id.result_size);
        resultBitrateView = (TextView) dialog.getWindow().findViewById(R.id.result_bitrate);
        resultFormatView = (TextView) dialog.getWindow().findViewById(R.id.result_format);
        resultInfoView = (TextView) dialog.getWindow().findViewById(R.id.result_info);
        bitrateView = (TextView) dialog.getWindow().findViewById(R.id.result_bit_rate);
        resultDurationView = (TextView) dialog.getWindow().findViewById(R.id.result_duration);
        resultDateView = (TextView) dialog.getWindow().findViewById(R.id.result_date);
        resultPathView = (TextView) dialog.getWindow().findViewById(R.id.result_path);
        uiHandler.sendEmptyMessageDelayed(isUseDocumentTree ? MSG_TRANSCODE_FINISH_USE_DOCUMENT_TREE : MSG_TRANSCODE_FINISH, 100L);
    }

    /**
     * Reads the finished file's metadata. On IOException or a missing size it falls back to
     * CalviTec.outVideoWidth/outVideoHeight. On IOException, durationText becomes empty, so the dialog shows
     * 00:00:00.
     */
    public void loadVideoInfo(boolean isUseDocumentTree) {
        // The retriever is released on both the error path and the success path through
        // ActivityUtil.releaseRetriever.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isUseDocumentTree) {
                retriever.setDataSource(this, outputUri);
            } else {
                // Path mode reads the file through a stream's descriptor, and the stream is closed
                // whether or not setDataSource succeeds.
                FileInputStream inputStream = new FileInputStream(new File(outFilePath).getAbsolutePath());
                try {
                    retriever.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            ActivityUtil.releaseRetriever(retriever);
            durationText = "";
            sourceWidth = CalviTec.outVideoWidth;
            sourceHeight = CalviTec.outVideoHeight;
            return;
        }
        // The duration comes back in milliseconds as a string, or null when absent; uiHandler then
        // shows 00:00:00.
        durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        bitRateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        ActivityUtil.releaseRetriever(retriever);
        Log.d(TAG, "getVidInfoDuration 1 :" + width + "," + height + ", bps " + bitRateText);
        // Both dimensions must be present; otherwise the planned output size is shown instead.
        if (width != null && height != null) {
            sourceWidth = Integer.parseInt(width);
            sourceHeight = Integer.parseInt(height);
            return;
        }
        sourceWidth = CalviTec.outVideoWidth;
        sourceHeight = CalviTec.outVideoHeight;
    }

    public void doTranscodeFdToFd(Uri fileIn, Uri fileOut) {
        Log.d(TAG, "fileIn is " + fileIn + ", fileOut is " + fileOut);
        int outFd;
        int inFd;
        try {
            ParcelFileDescriptor p = getContentResolver().openFileDescriptor(fileIn, "r");
            inFd = p != null ? p.detachFd() : 0;
            p = getContentResolver().openFileDescriptor(fileOut, "rw");
            outFd = p != null ? p.detachFd() : 0;
        } catch (FileNotFoundException e) {
            Toast.makeText(ReduceDurationActivity.this, R.string.media_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        argIndex = 0;
        ffmpegArgs[argIndex++] = "ffmpeg";
        ffmpegArgs[argIndex++] = "-y";
        ffmpegArgs[argIndex++] = "-threads";
        ffmpegArgs[argIndex++] = String.valueOf(threadCount);
        StringBuilder sb = new StringBuilder();
        sb.append("file://parcelFd:").append(inFd);
        ffmpegArgs[argIndex++] = "-i";
        ffmpegArgs[argIndex++] = sb.toString();
        ffmpegArgs[argIndex++] = "-max_muxing_queue_size";
        ffmpegArgs[argIndex++] = "1024";
        addVideoFilterArgs();
        addVideoCodecArgs();
        addAudioArgs();
        addFrameRateArgs();
        ffmpegArgs[argIndex++] = "-f";
        ffmpegArgs[argIndex++] = outFormat;
        sb.setLength(0);
        sb.append("file://parcelFd:").append(outFd);
        ffmpegArgs[argIndex++] = sb.toString();
        Log.d(TAG, "doTranscode : command line : " + Arrays.toString(ffmpegArgs));
        if (mTranscodeBinder != null) {
            mTranscodeBinder.setProgressCallback(this);
            mTranscodeBinder.doFFmpegTranscode(ffmpegArgs, argIndex);
        }
    }

    /**
     * Matches the back icon: while a transcode runs, the cancel dialog is shown instead of
     * leaving.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        if (state == TRANSCODE_STATE_RUNNING) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the bind and the receiver registration made in onCreate.
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Leaving the screen mid-run asks the service to run in the foreground, naming this activity's
     * class; onResume asks it to leave the foreground again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (state == TRANSCODE_STATE_RUNNING && mTranscodeBinder != null) {
            mTranscodeBinder.startServiceForeground(ReduceDurationActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
        if (mTranscodeBinder != null) {
            mTranscodeBinder.stopServiceForeground();
        }
    }

    /**
     * Stores the binder when the Transcode service connects. The cast works only because the
     * service returns a TranscodeBinderInterface from the same process.
     */
    public class MyServiceConnection implements ServiceConnection {
        private MyServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mTranscodeBinder = (TranscodeBinderInterface) iBinder;
            Log.i(TAG, "onServiceConnected , mTranscodeBinder is " + mTranscodeBinder);
            // The video opened on the main screen is probed as a picked one would be.
            if (!noInput && CalviTec.inUri != null) {
                // The replay goes through the same probe path as a manual pick, with RESULT_OK and
                // the stored URI as data.
                onActivityResult(31415, RESULT_OK, new Intent().setData(CalviTec.inUri));
            }
        }

        /**
         * On disconnect mTranscodeBinder keeps its last value.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Confirms stopping a running transcode. Confirming asks the service to exit ffmpeg; state is
     * not changed here, only by later progress or failure messages.
     */
    public final void showCancelDialog() {
        final MyDialog mDialog = new MyDialog(this);
        mDialog.show();
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView tvContent = (TextView) mDialog.findViewById(R.id.custom_dialog_message_text_view_id);
        Button leftButton = (Button) mDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button rightButton = (Button) mDialog.findViewById(R.id.custom_dialog_confirm_button_id);

        tvTitle.setText(getString(R.string.dialog_title));
        tvContent.setText(getString(R.string.transcode_stop));
        leftButton.setText(getString(R.string.dialog_cancel));
        rightButton.setText(getString(R.string.dialog_confirm));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mDialogButtonCancel onClick");
                mDialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "mDialogButtonConfirm onClick");
                if (mTranscodeBinder != null) {
                    mTranscodeBinder.exitFFmpegTranscode();
                }
                mDialog.dismiss();
            }
        });
    }
}

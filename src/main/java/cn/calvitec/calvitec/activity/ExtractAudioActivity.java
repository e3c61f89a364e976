/*
 * Lets the user pick a video, choose an audio format and extract the audio track into a new file
 * by passing ffmpeg-style arguments to a bound Transcode service. Picking a file fills inputPath
 * and inputUri, and showInputFile, which runs again whenever the format changes, derives
 * outputPath from the input name, the storage folder and the checked format. The start button
 * builds the argument list in the shared ffmpegArgs array through transcodeFromPath or
 * transcodeFromUri, and the binder reports back through onProgress, which forwards each value to
 * uiHandler. mState moves to 101 when a job starts and to 102 when the handler sees completion or
 * failure, and while it is 101 both picking and starting are refused. The play, details, share and
 * manage buttons all work from the current outputPath.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.support.v4.media.OutlinedHelpers;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.Transcode;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.util.CircularProgressView;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MediaScanner;
import cn.calvitec.calvitec.util.MyDialog;

import callback.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class ExtractAudioActivity extends Activity implements ProgressCallback {

    /**
     * Filled from FileUtil.getPathFromUri after a pick, so it can be null or empty while inputUri
     * is still set; whether it is null decides if the job reads the path or opens the Uri.
     */
    public String inputPath = null;
    public Uri inputUri = null;
    /**
     * Full target path including the format extension; it stays null until a file is picked, and
     * the play, details and share buttons each check for that null first.
     */
    public String outputPath;
    /**
     * The target path before the extension is added, kept so the rename loop can try numbered
     * variants of the same name with whatever format is checked at that moment.
     */
    public String outputBasePath;
    public String outputType;
    /**
     * Reused for every job: each transcode method resets argCount to 0 and overwrites the first
     * entries, and only the first argCount slots are handed to the binder.
     */
    public String[] ffmpegArgs = new String[256];
    public int argCount;

    public Button playButton;
    public Button audioInfoButton;
    public Button shareButton;
    public Button manageButton;
    public TextView statusText;
    public TextView progressText;
    public CircularProgressView progressView;
    public TextView pathText, dateText, sizeText, nameText, durationText, bitrateText;

    /**
     * Stays null until onServiceConnected runs; both transcode methods send nothing while it is
     * null.
     */
    public TranscodeBinderInterface mTranscodeBinder = null;
    public MyServiceConnection serviceConnection;

    /**
     * Computed once for the class and passed as the value after -threads in every argument list.
     */
    public static final int threadCount = OutlinedHelpers.threadCount(1);

    // 100: idle, 101: transcoding, 102: finished
    public int mState;
    /**
     * Raw metadata strings from retriveVidepFileDuration, the duration in milliseconds, which the
     * handler then overwrites with display text.
     */
    public String duration;
    public String bitrate;

    public EditText outputNameEdit;
    public RadioGroup formatGroup;
    public RadioButton mp3Button, m4aButton, oggButton, wavButton, flacButton;

    /**
     * Read from preferences in onCreate; when true and the SDK is above Q, output goes to the
     * app-specific Movies folder instead of the external storage root.
     */
    public boolean supportsAndroidR = false;
    /**
     * Lets the completion prompt be limited to once per activity instance when CalviTec.adMode is
     * "0".
     */
    public boolean promptShown = false;

    @Override
    public void onPause() {
        super.onPause();
        // Only a running job (state 101) makes the activity hand its class to the binder when it
        // leaves the foreground.
        if (mState == 101) {
            if (mTranscodeBinder != null) {
                mTranscodeBinder.startServiceForeground(ExtractAudioActivity.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExtractAudioActivity", "requestCode is " + requestCode + ",resultCode is " + resultCode);

        // Only the request code used by the open button is handled; the result code is only
        // logged, and a null data Intent is ignored.
        if(requestCode == 31415){
            if(data != null) {
                Uri uri = data.getData();
                inputUri = uri;
                // May yield no usable path, in which case later steps fall back to the Uri itself.
                inputPath = FileUtil.getPathFromUri(this, inputUri);
                Log.d("ExtractAudioActivity", "getDataString is " + uri.getPath());
                Log.d("ExtractAudioActivity", "videoUrlPath is " + inputPath);

                // The check is on the Uri's path, not on inputPath, so a pick whose file path
                // cannot be resolved is still accepted and shown.
                if ((uri.getPath() != null) && !uri.getPath().isEmpty() && (uri.getPath().length() != 0)) {
                    // The picked file is also stored in the shared CalviTec fields, alongside this
                    // activity's own copies.
                    CalviTec.inFilePath = inputPath;
                    CalviTec.inUri = inputUri;
                    showInputFile();

                } else {
                    Toast.makeText(this, R.string.media_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0;

        // Any "cn.calvitec.calvitec.finish.activity" broadcast closes this activity. The receiver is
        // unregistered in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

        // Binding completes asynchronously, so mTranscodeBinder is set later in
        // onServiceConnected; the binding is released in onDestroy.
        serviceConnection = new MyServiceConnection();
        Intent bindService = new Intent(this, Transcode.class);
        bindService(bindService, serviceConnection, Context.BIND_AUTO_CREATE);

        // Window features must be requested before setContentView, and setFeatureInt can only
        // apply the custom title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_extract_audio);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.audio_title_bar);

        SharedPreferences sp=getSharedPreferences("CalviTecPreference",MODE_PRIVATE);
        supportsAndroidR = sp.getBoolean("isSupportAndroidR", false);

        outputNameEdit = (EditText) findViewById(R.id.edit_out_path_audio);
        statusText = (TextView) findViewById(R.id.text_status_audio);

        progressView = (CircularProgressView) findViewById(R.id.view_progress);
        progressText = (TextView) findViewById(R.id.text_progress);
        playButton = (Button) findViewById(R.id.btn_goto_player_audio);
        audioInfoButton = (Button) findViewById(R.id.btn_check_info_audio);
        shareButton = (Button) findViewById(R.id.btn_share_audio);
        manageButton = (Button) findViewById(R.id.btn_goto_manager);

        formatGroup = (RadioGroup) findViewById(R.id.radio_group_audio);
        mp3Button = (RadioButton) findViewById(R.id.radio_btn_mp3);
        m4aButton = (RadioButton) findViewById(R.id.radio_btn_m4a);
        oggButton = (RadioButton) findViewById(R.id.radio_btn_ogg);
        wavButton = (RadioButton) findViewById(R.id.radio_btn_wav);
        flacButton = (RadioButton) findViewById(R.id.radio_btn_flac);

        // A format change rebuilds outputPath and the shown name with the new extension;
        // showInputFile does nothing until an input Uri exists.
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                showInputFile();
            }
        });

        ImageView mBackImageView = (ImageView) findViewById(R.id.image_back);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mBackImageView onClick");
                finish();
            }
        });

        final ImageView mMoreImageView = (ImageView) findViewById(R.id.image_more);
        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mMoreImageView onClick");
                new RightPopWindow(ExtractAudioActivity.this, mMoreImageView).showPopup();
            }
        });

        Button mOpenVideoBtn = (Button)findViewById(R.id.btn_open_file);
        mOpenVideoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mOpenVideoBtn onClick");
                // A new pick is refused while a job runs, so the input cannot change under a
                // running transcode.
                if (mState != 101) {
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.setType("video/*");
                    startActivityForResult(getAlbum, 31415);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_err_on_pick_file, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button mDoTranscodeBtn = (Button)findViewById(R.id.btn_start_action);
        mDoTranscodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mDoTranscodeBtn onClick");
                if (mState != 101) {
                    // Starting needs either a non-empty path or a Uri with a path; with neither,
                    // the user is asked to choose a video and nothing changes.
                    if(inputPath == null || inputPath.isEmpty() || inputPath.length() == 0){
                        if (inputUri == null || inputUri.getPath() == null) {
                            Toast.makeText(ExtractAudioActivity.this,
                                    R.string.choose_video, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    boolean fileExist = new File(outputPath).exists();
                    // When the target already exists, the dialog offers two ways on: cancel looks
                    // for a free numbered name, confirm keeps the name, and the -y argument then
                    // lets ffmpeg overwrite the file.
                    if (fileExist) {
                        final MyDialog dialog = MyDialog.showFileExists(ExtractAudioActivity.this);
                        Button cancelBtn = (Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id);
                        Button ensureBtn = (Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.v("ExtractAudioActivity", "mDialogButtonCancel onClick");
                                dialog.dismiss();
                                //try to new name
                                boolean newNameIsOk = false;
                                // Tries suffixes 1 through 99 on outputBasePath, adding the
                                // checked extension each time; with base ".../clip", MP3 checked
                                // and "(1)" taken, the first free try would be ".../clip(2).mp3",
                                // which becomes outputPath and the shown name.
                                for (int i = 1; i < 100; ++i) {
                                    String out = ActivityUtil.concatWithInt(outputBasePath, "(", i, ")");
                                    out = appendFormatExtension(out);
                                    boolean fileExist = ActivityUtil.fileExists(out);
                                    if (fileExist) {
                                        Log.d("ExtractAudioActivity", "File : " + out + " exist, try another");
                                    } else {
                                        newNameIsOk = true;
                                        outputPath = out;
                                        String showName = out;
                                        // The shown name drops the storage prefix in the same way
                                        // showInputFile does, while outputPath keeps the full
                                        // path.
                                        if (showName.contains(
                                                getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString())) {
                                            showName = showName.replace(
                                                    getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString(), "");
                                        } else if (showName.contains(Environment.getExternalStorageDirectory().toString())) {
                                            showName = showName.replace(
                                                    Environment.getExternalStorageDirectory().toString(), "");
                                        }
                                        outputNameEdit.setText(showName);
                                        break;
                                    }
                                }

                                // If all 99 numbered names exist, no job starts and the state
                                // stays unchanged, though the dialog is already dismissed.
                                if (newNameIsOk) {
                                    statusText.setText(R.string.transcode_start);
                                    // The state is set to 101 before the job is handed over, so
                                    // the pick and start buttons refuse input from this point on.
                                    mState = 101;
                                    progressText.setText("0%");
                                    progressView.setProgress(0);

                                    // A non-null inputPath wins, even when a Uri is also set; the
                                    // Uri route is used only when no path was resolved.
                                    if(inputPath != null) {
                                        transcodeFromPath(ExtractAudioActivity.this, inputPath, outputPath);
                                    }else{
                                        transcodeFromUri(ExtractAudioActivity.this, inputUri, outputPath);
                                    }

                                }
                            }
                        });

                        ensureBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.v("ExtractAudioActivity", "mDialogButtonConfirm onClick");
                                dialog.dismiss();
                                statusText.setText(R.string.transcode_start);
                                mState = 101;
                                progressText.setText("0%");
                                progressView.setProgress(0);

                                if(inputPath != null) {
                                    transcodeFromPath(ExtractAudioActivity.this, inputPath, outputPath);
                                }else{
                                    transcodeFromUri(ExtractAudioActivity.this, inputUri, outputPath);
                                }
                            }
                        });
                    }else{
                        statusText.setText(R.string.transcode_start);
                        // Same start sequence as in both dialog buttons: reset progress to 0%,
                        // mark running, then choose the path or Uri route.
                        mState = 101;
                        progressText.setText("0%");
                        progressView.setProgress(0);

                        if(inputPath != null) {
                            transcodeFromPath(ExtractAudioActivity.this, inputPath, outputPath);
                        }else{
                            transcodeFromUri(ExtractAudioActivity.this, inputUri, outputPath);
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_err_on_pick_file, Toast.LENGTH_SHORT).show();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("ExtractAudioActivity", "mResultPlayAudioBtn onClick, mOutfilePath " + outputPath);
                if (outputPath == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_task_not_complete, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is exposed through a content Uri with a read grant so the receiving app
                // can open it; resolveActivity is checked first because startActivity would throw
                // when nothing handles the intent.
                intent.setDataAndType(ActivityUtil.contentUri(ExtractAudioActivity.this, new File(outputPath)), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null){
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), R.string.cannot_open, Toast.LENGTH_SHORT).show();
                }
            }
        });

        audioInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mResultAudioInfoBtn onClick");
                if (outputPath == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_task_not_complete, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean fileExist = new File(outputPath).exists();
                if (fileExist) {
                    // The dialog's text views are stored in fields before the -100 message is
                    // sent, because the handler fills them from those fields.
                    AlertDialog dialogDetail = new AlertDialog.Builder(ExtractAudioActivity.this, R.style.DialogTheme).show();
                    dialogDetail.setContentView(R.layout.detail_dialog);
                    dialogDetail.setCanceledOnTouchOutside(true);

                    pathText = (TextView) dialogDetail.getWindow().findViewById(R.id.details_path);
                    dateText = (TextView) dialogDetail.getWindow().findViewById(R.id.details_date);
                    sizeText = (TextView) dialogDetail.getWindow().findViewById(R.id.details_size);
                    nameText = (TextView) dialogDetail.getWindow().findViewById(R.id.details_name);
                    durationText = (TextView) dialogDetail.getWindow().findViewById(R.id.details_duration);
                    bitrateText = (TextView) dialogDetail.getWindow().findViewById(R.id.details_bitrate);
                    uiHandler.sendEmptyMessage(-100);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_audio_not_exist,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mResultShareVideoBtn onClick");
                String outputfileName = outputPath;
                if (outputfileName == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_task_not_complete, Toast.LENGTH_SHORT).show();
                    return;
                }
                File shareFileName = new File(outputfileName);
                boolean fileExist = shareFileName.exists();
                // When outputPath names a file that does not exist, the share button does nothing
                // and shows no message.
                if (fileExist) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uri = ActivityUtil.contentUri(ExtractAudioActivity.this, shareFileName);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("audio/*");
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_menu_title)));
                }
            }
        });

        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ExtractAudioActivity", "mResultManageAoutBtn onClick");
                gotoManageAoutActivity();
            }
        });

        // The idle state is set only after every listener is attached; until then mState keeps its
        // default 0.
        mState = 100;
        promptShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the bind and the receiver registration made in onCreate, in that order.
        if(serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if(finishReceiver !=null) {
            unregisterReceiver(finishReceiver);
        }
    }

    private void gotoManageAoutActivity() {
        Intent intent = new Intent(ExtractAudioActivity.this, ManageAoutActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // Tells ManageAoutActivity which screen opened it.
        intent.putExtra("from", "ExtractAudioActivity");
        startActivity(intent);
    }

    public final void showInputFile() {
        // Without a picked Uri this leaves outputPath and the shown name as they are.
        if (inputUri != null && inputUri.getPath() != null && !inputUri.getPath().isEmpty() && (inputUri.getPath().length() > 0)) {
            String showName = "";
            String out;
            // A resolved file path is preferred for naming; otherwise the Uri's own path supplies
            // the file name.
            if ((inputPath != null) && (inputPath.length() > 0)) {
                out = buildOutputPath(inputPath);
            } else {
                out = buildOutputPath(inputUri.getPath());
            }

            outputPath = out;
            // The app-specific folder is tested first because it normally lies inside the external
            // storage root, so the longer prefix is removed; for a file under the root,
            // ".../cn.calvitec/aout/clip.mp3" shows as "/cn.calvitec/aout/clip.mp3", and any other
            // location shows the full path.
            if (outputPath.contains(getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString())) {
                showName = outputPath.replace(getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString(), "");
            } else if (outputPath.contains(Environment.getExternalStorageDirectory().toString())) {
                showName = outputPath.replace(Environment.getExternalStorageDirectory().toString(), "");
            } else {
                showName = outputPath;
            }

            outputNameEdit.setText(showName);
            statusText.setText(R.string.msg_select_a_video);
        }
    }

    /**
     * Sets outputBasePath and outputType as side effects, so the rename loop always works from the
     * base of the most recent call.
     */
    public final String buildOutputPath(String p) {
        String outputPath = "";
        File saveFileDir;
        // Uses the external storage root on Q and below, or when the preference is off; on newer
        // SDKs with the preference on, it uses the app-specific Movies folder, the same condition
        // that later decides whether the finished file is media-scanned.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !supportsAndroidR) {
            saveFileDir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/aout/");
        } else {
            saveFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "cn.calvitec/aout/");
        }

        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        String file = FileUtil.getFileName(p);

        // If FileUtil.getFileName returns "clip" for the picked file, the base becomes
        // "<folder>/cn.calvitec/aout/clip", and with MP3 checked the extension step gives
        // ".../clip.mp3" before getUniquePath is applied.
        outputPath = new StringBuilder().append(saveFileDir).append("/").append(file).toString();
        String type = FileUtil.getFileExtension(p);

        Log.v("ExtractAudioActivity", "type is " + type + ",outfileName is " + outputPath);

        outputBasePath = outputPath;
        outputType = type;

        outputPath = appendFormatExtension(outputPath);
        outputPath = FileUtil.getUniquePath(outputPath);
        return outputPath;
    }

    /**
     * Appends the extension of the checked format; getCheckedRadioButtonId returns -1 when nothing
     * is checked, so the path then comes back with no extension at all.
     */
    public final String appendFormatExtension(String outputPath) {

        if (mp3Button.getId() == formatGroup.getCheckedRadioButtonId()) {
            outputPath += ".mp3";
        } else if (m4aButton.getId() == formatGroup.getCheckedRadioButtonId()) {
            outputPath += ".m4a";
        } else if (oggButton.getId() == formatGroup.getCheckedRadioButtonId()) {
            outputPath += ".ogg";
        } else if (wavButton.getId() == formatGroup.getCheckedRadioButtonId()) {
            outputPath += ".wav";
        } else if (flacButton.getId() == formatGroup.getCheckedRadioButtonId()) {
            outputPath += ".flac";
        }

        return outputPath;
    }

    @Override
    public void onProgress(int progress) {
        Log.v("ExtractAudioActivity", "onListener progress is " + progress);
        // Views are updated only inside uiHandler, never directly from this callback.
        uiHandler.sendEmptyMessage(progress);
    }

    public class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // The service must return a binder implementing TranscodeBinderInterface, or this cast
            // throws ClassCastException.
            mTranscodeBinder = (TranscodeBinderInterface) iBinder;
            Log.d("ExtractAudioActivity", "onServiceConnected , mTranscodeBinder is "
                    + mTranscodeBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    }

    // -100: show file details, -200: transcode finished, otherwise: progress in percent
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == -100) {
                SimpleDateFormat sdf;

                // The name, path, size and date lines are each the matching label string followed
                // by the value.
                String showPathString = ActivityUtil.appendFileName(outputPath,
                        new StringBuilder().append(getString(R.string.detail_name)));

                nameText.setText(showPathString);
                File file = new File(outputPath);
                // Size and modification date are filled only when the file exists; otherwise those
                // lines keep their layout text.
                if(file.exists()) {
                    long fileMax = file.length();
                    String fileSize = FileUtil.formatFileSize(fileMax);
                    String displaySizeString = getString(R.string.detail_size) + fileSize;
                    sizeText.setText(displaySizeString);

                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = ActivityUtil.formatDate(file.lastModified(), sdf);
                    String displayDateString = getString(R.string.detail_create_date) + date;
                    dateText.setText(displayDateString);
                }
                String pathString = getString(R.string.detail_path) + outputPath;
                pathText.setText(pathString);

                // If the file cannot be opened or decoded, duration and bitrate are left null.
                retriveVidepFileDuration(outputPath);
                // An empty or null duration is shown as 00:00:00.
                if (duration == null || duration.length() <= 0) {
                    duration = "00:00:00";
                } else {
                    // Milliseconds become whole seconds, then hours within the day, minutes and
                    // seconds: 3725000 ms gives 3725 s, so h is 1, m is 125 / 60 = 2 and s is 125
                    // % 60 = 5, shown as 01:02:05.
                    int interval = Integer.parseInt(duration);
                    interval = interval / 1000;

                    int d = interval / (3600 * 24);
                    long h = (interval % (3600 * 24)) / 3600;
                    long m = (interval % 3600 / 60);
                    int s = (interval % 3600) % 60;

                    StringBuilder inteval = new StringBuilder();
                    ActivityUtil.appendFormatAndSuffix("%02d", new Object[]{h}, inteval, ":");
                    ActivityUtil.appendFormatAndSuffix("%02d", new Object[]{m}, inteval, ":");
                    duration = ActivityUtil.appendFormatted("%02d", new Object[]{s}, inteval);
                }

                duration = getString(R.string.detail_duration) + duration;
                durationText.setText(duration);

                // The bitrate is shown with grouping separators, so "128000" becomes "128,000 bps"
                // in an English locale, and a missing value is shown as 0.
                String dfBitrate = bitrate == null ? "0" : String.format("%,d", Integer.parseInt(bitrate));
                String displayDataString = getString(R.string.detail_bitrate) + dfBitrate + " bps";
                bitrateText.setText(displayDataString);
                return false;
            }

            int progress;
            // -200 is a failure, whose partial output is deleted; a progress value of 100 or more
            // is success. Both set state 102, but only success scans, vibrates and may show the prompt.
            if (msg.what == -200) {
                // The failed job's output file is removed, so the result buttons report it missing
                // afterwards.
                statusText.setText(R.string.transcode_failed);
                mState = 102;

                FileUtil.deleteFile(ExtractAudioActivity.this, outputPath);

            } else {

                progress = msg.what;
                // Values above 100 are clamped for display, so 120 shows as 100%.
                if (progress >= 100) {
                    progress = 100;
                }

                progressText.setText(progress + "%");
                progressView.setProgress(progress);

                // Any value of 100 or more counts as completion, even when the reported number
                // overshoots.
                if (msg.what >= 100) {
                    mState = 102;
                    statusText.setText(R.string.msg_task_complete_hint);

                    // Only files written to the shared storage folder are scanned, since this
                    // mirrors the folder choice in buildOutputPath.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !supportsAndroidR) {
                        File scanFile = new File(outputPath);
                        if (scanFile.exists()) {
                            MediaScanner mediaScanner = new MediaScanner(ExtractAudioActivity.this);
                            mediaScanner.file = scanFile;
                            mediaScanner.mimeType = "video/*";
                            mediaScanner.connection.connect();
                        }
                    }

                    // Both preferences default to true: vibrate for one second, and leave the
                    // keep-screen-on flag in place.
                    SharedPreferences sp=getSharedPreferences("CalviTecPreference",MODE_PRIVATE);
                    boolean isVibrator = sp.getBoolean("isVibrator", true);
                    boolean isKeepScreen = sp.getBoolean("isKeepScreenOn", true);
                    if(isVibrator) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(1 * 1000);
                    }
                    if(!isKeepScreen){
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    // The prompt needs CalviTec.adEnabled, getAllAdFlag returning "1" and config
                    // entry 6 not being "0"; when adMode is "0" it appears only on the first
                    // completion, otherwise on every completion.
                    if (CalviTec.adEnabled) {
                        String show = CalviTec.getAllAdFlag();
                        if ("1".equals(show)) {
                            show = CalviTec.getConfig(6);
                            if (!"0".equals(show)) {
                                show = CalviTec.adMode;
                                if (!promptShown || !"0".equals(show)) {
                                    promptShown = true;

                                    // The prompt is posted with a 100 ms delay and run on the UI
                                    // thread, so it shows after this message's view updates.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            ExtractAudioActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    CalviTec.showPrompt(ExtractAudioActivity.this, 1);
                                                }
                                            });
                                        }
                                    }, 100);
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
    });

    /**
     * Reads duration and bitrate from the file's metadata into the shared fields, which the -100
     * handler reads straight after this call returns.
     */
    private void retriveVidepFileDuration(String videoPath) {

        // Both values are cleared first so figures from an earlier file cannot appear when this
        // one fails.
        duration = null;
        bitrate = null;
        //virify the input Stream whether or not the legal file
        FileInputStream inputStream = null;

        // A file that cannot be opened leaves both values null, and the method returns before any
        // retriever is created.
        try {
            inputStream = new FileInputStream(new File(videoPath).getAbsolutePath());
        } catch (IOException e) {
            return;//nor a legal file
        }

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // Reads from the open descriptor; a failure to read or decode leaves both values null,
            // and the finally block still runs.
            retr.setDataSource(inputStream.getFD());

            duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } catch (IOException | RuntimeException e) {
            return;//fialed to decode file
        } finally {
            // The retriever and the stream are both released on every path once the stream has
            // opened.
            ActivityUtil.releaseRetriever(retr);
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w("ExtractAudioActivity", "close failed", e);
            }
        }
    }

    /**
     * Created with the instance, before onCreate, so the register call there never gets null.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ExtractAudioActivity", "onReceive: " + intent);
            finish();
        }
    };

    /**
     * Reads the picked content through a descriptor rather than a file path, for picks where no
     * path could be resolved.
     */
    public static void transcodeFromUri(ExtractAudioActivity activity, Uri fileIn, String fileOut) {
        Log.d("ExtractAudioActivity", "fileIn is " + fileIn + ", fileOut is " + fileOut);

        ParcelFileDescriptor parcelFileDescriptor = null;
        int fd = 0;
        try {
            // Opened read-only; detachFd hands ownership of the raw descriptor to whoever uses it
            // next, so the ParcelFileDescriptor no longer closes it.
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(fileIn, "r");
            if(parcelFileDescriptor != null) {
                fd = parcelFileDescriptor.detachFd();
            }
        } catch (FileNotFoundException e) {
            // An unopenable Uri shows a message and returns without building arguments, while
            // mState, already set by the caller, stays 101.
            Toast.makeText(activity, R.string.media_not_supported, Toast.LENGTH_LONG).show();
            return;
        }

        // Resetting the count first means entries left over from an earlier, longer job are never
        // passed on.
        activity.argCount = 0;
        activity.ffmpegArgs[activity.argCount++] = "ffmpeg";
        activity.ffmpegArgs[activity.argCount++] = "-y";
        activity.ffmpegArgs[activity.argCount++] = "-threads";
        activity.ffmpegArgs[activity.argCount++] = String.valueOf(threadCount);
        activity.ffmpegArgs[activity.argCount++] = "-i";
        // The input is named by the detached descriptor number instead of a file path.
        activity.ffmpegArgs[activity.argCount++] = OutlinedHelpers.concat("file://parcelFd:", fd);

        activity.ffmpegArgs[activity.argCount++] = "-max_muxing_queue_size";
        activity.ffmpegArgs[activity.argCount++] = "1024";

        // -vn drops the video stream, and since no codec is named, the output container and
        // default audio codec follow from fileOut's extension; ten arguments result in all.
        activity.ffmpegArgs[activity.argCount++] = "-vn";
        activity.ffmpegArgs[activity.argCount++] = fileOut;

        Log.d("ExtractAudioActivity", "doTranscode : command line : " + Arrays.toString(activity.ffmpegArgs));
        if (activity.mTranscodeBinder != null) {
            // The callback is registered before the job starts so the earliest progress reports
            // reach onProgress.
            activity.mTranscodeBinder.setProgressCallback(activity);
            activity.mTranscodeBinder.doFFmpegTranscode(activity.ffmpegArgs, activity.argCount);
            return;
        }
    }

    /**
     * Builds the same ten-argument list as transcodeFromUri, with the plain file path as the -i
     * input.
     */
    public static void transcodeFromPath(ExtractAudioActivity activity, String fileIn, String fileOut) {
        Log.d("ExtractAudioActivity", "fileIn is " + fileIn + ", fileOut is " + fileOut);

        activity.argCount = 0;
        activity.ffmpegArgs[activity.argCount++] = "ffmpeg";
        activity.ffmpegArgs[activity.argCount++] = "-y";
        activity.ffmpegArgs[activity.argCount++] = "-threads";
        activity.ffmpegArgs[activity.argCount++] = String.valueOf(threadCount);
        activity.ffmpegArgs[activity.argCount++] = "-i";
        // The path goes into the list as given, with no quoting, since each array slot is one
        // argument.
        activity.ffmpegArgs[activity.argCount++] = fileIn;
        activity.ffmpegArgs[activity.argCount++] = "-max_muxing_queue_size";
        activity.ffmpegArgs[activity.argCount++] = "1024";

        activity.ffmpegArgs[activity.argCount++] = "-vn";
        activity.ffmpegArgs[activity.argCount++] = fileOut;

        Log.d("ExtractAudioActivity", "doTranscode : command line : " + Arrays.toString(activity.ffmpegArgs));
        if (activity.mTranscodeBinder != null) {
            activity.mTranscodeBinder.setProgressCallback(activity);
            activity.mTranscodeBinder.doFFmpegTranscode(activity.ffmpegArgs, activity.argCount);
            return;
        }
    }
}

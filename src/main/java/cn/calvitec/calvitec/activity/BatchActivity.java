/*
 * Runs a batch of video conversions: the user queues videos, each queued item is probed with
 * ffprobe, and then each is transcoded in turn with ffmpeg through a binder from the bound
 * Transcode service. Two handlers split the work. controlHandler walks the queue and moves each
 * LocalMediaItem through states 10, 11 (probing), 12 (probed), 13 (transcoding) and 14 (done).
 * ffmpegHandler turns one item into an argument vector and hands it to the binder. The binder
 * reports back through onMediaInfo and onProgress, which post result codes to controlHandler, so
 * the queue advances one item per round trip. taskItems and mMapData are parallel lists indexed by
 * the static mCurrentTranscodeItemIndex.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.Transcode;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.LocalMediaItem;
import cn.calvitec.calvitec.util.CalviTecUtils;
import cn.calvitec.calvitec.util.MediaScanner;
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.PickerView;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import callback.MediaInfoCallback;
import callback.ProgressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Implements both callback interfaces so the binder can report back to this instance. The matching
 * setter is called on the binder just before each probe or transcode command is issued.
 */
public class BatchActivity extends Activity implements ProgressCallback, MediaInfoCallback {

    private static final String TAG = "BatchActivity";

    /**
     * Passed as the -threads value in every ffprobe and ffmpeg command built below.
     */
    public static final int threadCount = android.support.v4.media.OutlinedHelpers.threadCount(1);//ffmpeg 使用的线程数
    /**
     * Static, so it is shared by every instance. It selects the row of taskItems and mMapData for
     * the item being probed or transcoded, and it stays -1 until Start is pressed. Both handlers,
     * both callbacks and addScaleArgs read it, so it must be set before a command is posted.
     */
    public static int mCurrentTranscodeItemIndex = -1;
    /**
     * Sentinel that is only read here. The resolution6 choice resolves to this value, so when the
     * resolved target equals it, controlHandler copies the probed size unchanged.
     */
    public static int mTargetHeight = -1;
    /**
     * Frame-rate sentinel. Unrecognised picker text resolves to it, and addFrameRateArgs appends
     * -r only when the resolved rate differs from it.
     */
    public static int mRateFrame = -1;

    public Button mChooseVidBtn , mStartBtn;
    public ImageView mAddDirBtn;
    public Button mMiddleBtn;
    public ImageView mAddVideoModeImageView;
    public ImageView mMoreImageView ,mAddImageView;
    public ImageView mBackImageView;
    public TextView mTitleText;
    public AlphaAnimation mFadeAnimation;
    public LinearLayout mTopPanel,mBottomPanel;

    public TextView mOutputPathText;
    public PickerView mResolutionPicker , mQualityPicker , mRateFrmPicker;
    public String mSelectedResolution , mSelectedQuality , mSelectedFrameRate;//得到当前选择的字符串

    public ListView mVideoListView;

    public MyServiceConnection mConn;
    public TranscodeBinderInterface mTranscodeBinder;

    public ProgressBar mProgressBar;
    /**
     * Built only when a queue is imported from the video list, and null before that. This is why
     * Start checks it before reading its row count.
     */
    public CustomSimpleAdapter mAdapter;

    public int mState;//任务状态：100 初始，101 转码中，102 结束
    /**
     * Last value seen by onProgress. It keeps a repeated 100 from posting more than one completion
     * code. It is reset to 0 when the first transcode of a batch is dispatched.
     */
    public int mLastProgress;
    /**
     * Name of the output document tree. It is filled only in tree mode and put in front of the
     * file name in the path display.
     */
    public String mOutputDirName;

    public ViewGroup bannerContainer;
    public UnifiedBannerView bannerView;
    public boolean mBannerClosed = false;
    /**
     * mUseDocumentTree is copied from CalviTec.useDocumentTree while output names are built.
     * mScanSubDirs is set by the folder dialog and read by listVideoFiles. mSupportAndroidR comes
     * from the isSupportAndroidR preference: above API 29 it moves the output root to the app's
     * Movies folder and skips the media scan.
     */
    public boolean mUseDocumentTree = false, mScanSubDirs, mSupportAndroidR = false;

    /**
     * Given as the -f value only in document-tree mode. There the output is a descriptor URL with
     * no extension, so ffmpeg cannot infer the container from it.
     */
    public String mOutFileExt = "mp4";

    /**
     * One reused buffer for every command. Only the first argIndex entries are handed to the
     * binder, so slots left over from a longer earlier command are ignored. The log lines,
     * however, print all 256 slots.
     */
    public String[] mTranscodeArgv2 = new String[256];
    /**
     * Write cursor into mTranscodeArgv2. Each builder resets it to 0, and each add*Args helper
     * appends at it. The helpers must therefore run after the -i part and before the output
     * argument.
     */
    public int argIndex;
    /**
     * One map per list row. Row i belongs to taskItems entry i, so every clear or rebuild touches
     * both lists together.
     */
    public List<Map<String,Object>> mMapData = new ArrayList<>();
    public ArrayList<LocalMediaItem> taskItems = new ArrayList<>();
    /**
     * Set by the exit dialog. The next probe or transcode result that controlHandler handles
     * checks it, stops the chain and clears it again.
     */
    public boolean mCancelled = false;

    //接收结束 activity 的广播
    public BroadcastReceiver finishReceiver = new BroadcastReceiver(){
        // Registered in onCreate for the finish action and unregistered in onDestroy. A matching
        // broadcast closes this screen even while a batch is running.
        @Override public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive: " + intent);
            BatchActivity.this.finish();
        }
    };

    public UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
        @Override public void onADClicked() {
            Log.i(TAG, "onADClicked");
        }
        // Removes and destroys the banner, then sets mBannerClosed. After that, loadBanner does
        // not show it again, and the end-of-batch test can skip starting the banner service.
        @Override public void onADClosed() {
            Log.i(TAG, "onADClosed");
            if (bannerView != null) {
                bannerContainer.removeAllViews();
                bannerView.destroy();
            }
            mBannerClosed = true;
        }
        @Override public void onADExposure() {
            Log.i(TAG, "onADExposure");
        }
        @Override public void onADLeftApplication() {
            Log.i(TAG, "onADLeftApplication");
        }
        @Override public void onADReceive() {
            Log.i(TAG, "onADReceive");
        }
        @Override public void onNoAD(AdError adError) {
            Log.i(TAG, "onNoAD " + adError);
        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that built the activity, the
     * main thread, where all queue bookkeeping and list updates happen. Code 1 starts probing at
     * item 0. Codes 2 and 3 are probe success and failure. Codes 5 and 6 are transcode success and
     * failure. Other codes are ignored.
     */
    public Handler controlHandler = new Handler(new Handler.Callback(){
        @Override public boolean handleMessage(Message msg){
            switch (msg.what) {
                case 1: {//从队列第一个任务开始分析
                    // Probing always restarts from item 0. The scroll below brings the first row
                    // back into view when the list had been scrolled down.
                    mCurrentTranscodeItemIndex = 0;
                    taskItems.get(0).state = 11;
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("fileIn", taskItems.get(0).fileIn);
                    bundle.putParcelable("uriIn", taskItems.get(0).uriIn);
                    message.setData(bundle);
                    ffmpegHandler.sendMessage(message);
                    if (mVideoListView.getFirstVisiblePosition() > 0) {
                        mVideoListView.smoothScrollToPositionFromTop(0, 0);
                    }
                    break;
                }
                case 2:
                case 3: {//分析完毕（成功或失败）
                    // Only an item in state 11 accepts a probe result, so a second 2 or 3 for the
                    // same item is dropped. A failed probe (3) still goes through size computation
                    // and on to the next item, using whatever fields were filled.
                    if (taskItems.get(mCurrentTranscodeItemIndex).state != 11) return false;
                    taskItems.get(mCurrentTranscodeItemIndex).state = 12;
                    int index = mCurrentTranscodeItemIndex;
                    int targetHeight;
                    // Maps the resolution text to a target for the short side: resolution4, 3, 2,
                    // 1, 0 and 5 give 240, 360, 480, 576, 720 and 1080. resolution6 gives
                    // mTargetHeight, and any other text falls back to 360.
                    if (getString(R.string.resolution4).equals(mSelectedResolution)) {
                        targetHeight = 240;
                    } else if (getString(R.string.resolution3).equals(mSelectedResolution)) {
                        targetHeight = 360;
                    } else if (getString(R.string.resolution2).equals(mSelectedResolution)) {
                        targetHeight = 480;
                    } else if (getString(R.string.resolution1).equals(mSelectedResolution)) {
                        targetHeight = 576;
                    } else if (getString(R.string.resolution0).equals(mSelectedResolution)) {
                        targetHeight = 720;
                    } else if (getString(R.string.resolution5).equals(mSelectedResolution)) {
                        targetHeight = 1080;
                    } else if (getString(R.string.resolution6).equals(mSelectedResolution)) {
                        targetHeight = mTargetHeight;
                    } else {
                        targetHeight = 360;
                    }
                    LocalMediaItem item = taskItems.get(index);
                    // resolution6 resolves to mTargetHeight itself, so this test holds exactly for
                    // that choice, and the probed width and height are copied unchanged.
                    if (mTargetHeight == targetHeight) {//保持原始尺寸
                        item.outWidth = item.width;
                        item.outHeight = item.height;
                    } else if (item.width == 0 || item.height == 0 || targetHeight == 0) {
                        item.outWidth = 0;
                        item.outHeight = 0;
                    } else {
                        Log.v(TAG, "updateOutVidSize , w " + item.width + ", h " + item.height);
                        // Scales the long side by target over short side in integer arithmetic,
                        // then rounds down to an even number. For 1920x1080 at target 480:
                        // 1920*480/1080 is 853, and halving then doubling gives 852. A landscape
                        // frame becomes 852x480; a portrait 1080x1920 frame with no rotation
                        // becomes 480x852.
                        int minSide = item.width > item.height ? item.height : item.width;
                        int maxSide = item.width < item.height ? item.height : item.width;
                        int otherSide = maxSide * targetHeight / minSide / 2 * 2;//按比例计算另一边并取偶数
                        String rotation = item.rotation;
                        // && binds tighter than ||. The target becomes the height when the
                        // rotation text contains "90" or "270", or when the stored frame is wider
                        // than tall. Otherwise the target becomes the width and the computed side
                        // becomes the height.
                        if (rotation != null && rotation.length() != 0 && (rotation.contains("90") || rotation.contains("270"))
                                || item.width > item.height) {
                            item.outWidth = otherSide;
                            item.outHeight = targetHeight;
                        } else {
                            item.outWidth = targetHeight;
                            item.outHeight = otherSide;
                        }
                    }
                    // Cancel is checked only after this item's size is stored. The probe chain
                    // stops here and the spinner is hidden; mState is left as the exit dialog set
                    // it.
                    if (mCancelled) {
                        mCancelled = false;
                        hideProgressBar();
                        return false;
                    }
                    Message message;
                    Bundle bundle;
                    // After the last item is probed, output names for the whole queue are built in
                    // one pass. Otherwise the else branch probes the next item.
                    if (mCurrentTranscodeItemIndex + 1 >= taskItems.size()) {//全部分析完毕，生成输出文件名
                        hideProgressBar();
                        boolean outFileExists = false;
                        for (int i = 0; i < taskItems.size(); i++) {
                            String fileIn = taskItems.get(i).fileIn;
                            Uri uriIn = taskItems.get(i).uriIn;
                            Log.v(TAG, "index is " + i + ",fileIn is " + fileIn);
                            // An item imported from a content URI has no path, so its base name is
                            // taken from the URI path.
                            if (fileIn == null) {
                                fileIn = FileUtil.getUriFileName(uriIn.getPath());
                            }
                            // Output root: the app's own Movies folder when running above API 29
                            // with isSupportAndroidR on; otherwise the external storage root.
                            File rootDir = Build.VERSION.SDK_INT > 29 && mSupportAndroidR
                                    ? getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                                    : Environment.getExternalStorageDirectory();
                            DocumentFile documentFile = CalviTec.outputTree;
                            String fileOut;
                            // This is re-read from CalviTec for every item. onCreate resets
                            // CalviTec.useDocumentTree to false, so the tree branch is taken only
                            // after something else sets it.
                            mUseDocumentTree = CalviTec.useDocumentTree;
                            // Tree-mode names are only base name, suffix and .mp4, with no
                            // uniqueness step; an existing document with that name is deleted when
                            // its transcode starts. The suffix is the first six characters of
                            // crcTag, or _MIO when no crcTag was set.
                            if (mUseDocumentTree && documentFile != null) {
                                mOutputDirName = documentFile.getName();
                                documentFile.getUri();
                                String baseName = FileUtil.getFileNameWithoutExtension(fileIn);
                                String crcTag = taskItems.get(i).crcTag;
                                fileOut = (crcTag != null && crcTag.length() > 0
                                        ? baseName + "_" + crcTag.substring(0, 6)
                                        : baseName + "_MIO") + ".mp4";
                            } else {
                                String voutPath = CalviTecUtils.getVoutPath(BatchActivity.this);
                                File outDir;
                                // The vout setting value default selects cn.calvitec/vout under
                                // the root chosen above; any other value is used as the directory
                                // path. The folder is created when missing.
                                if ("default".equals(voutPath)) {
                                    outDir = new File(rootDir, "cn.calvitec/vout/");
                                } else {
                                    outDir = new File(voutPath);
                                }
                                if (!outDir.exists()) {
                                    outDir.mkdirs();
                                }
                                String baseName = FileUtil.getFileNameWithoutExtension(fileIn);
                                String outPath = outDir + "/" + baseName;
                                String crcTag = taskItems.get(i).crcTag;
                                // The full candidate, for example
                                // <root>/cn.calvitec/vout/clip_123456.mp4 for a tag starting
                                // 123456, goes through FileUtil.getUniquePath, and the result
                                // becomes fileOut.
                                fileOut = FileUtil.getUniquePath((crcTag != null && crcTag.length() > 0
                                        ? outPath + "_" + crcTag.substring(0, 6)
                                        : outPath + "_MIO") + ".mp4");
                                Log.v(TAG, "outfileName is " + fileOut);
                            }
                            Log.v(TAG, "index is " + i + ",fileOut is " + fileOut);
                            taskItems.get(i).fileOut = fileOut;
                            // Only the first clash matters. Once one output is found to exist, the
                            // remaining items are still named but no longer checked. In tree mode
                            // the lookup is done in CalviTec.outputTree.
                            if (!outFileExists) {//检查输出文件是否已存在
                                if (mUseDocumentTree) {
                                    DocumentFile existing = CalviTec.outputTree.findFile(fileOut);
                                    if (existing != null && existing.exists()) {
                                        outFileExists = true;
                                    }
                                } else if (new File(fileOut).exists()) {
                                    outFileExists = true;
                                }
                            }
                            // Every row icon goes back to pending, because the probe phase is over
                            // and transcoding starts again from item 0.
                            mMapData.get(i).put("batch_list_progress_icon",
                                    BitmapFactory.decodeResource(getResources(), R.drawable.batch_list_pending));
                        }
                        mAdapter.notifyDataSetChanged();
                        // When any output already exists, the batch waits for the user. The button
                        // bound to the cancel id ends the batch by setting mState to 102; the one
                        // bound to the confirm id calls startFirstTask. Back and outside touches
                        // cannot dismiss the dialog, so one of the two must be chosen.
                        if (outFileExists) {//输出文件已存在，询问是否继续
                            final MyDialog mMyDialog = new MyDialog(BatchActivity.this);
                            mMyDialog.show();
                            mMyDialog.setCancelable(false);
                            mMyDialog.setCanceledOnTouchOutside(false);
                            TextView title = (TextView)mMyDialog.findViewById(R.id.custom_dialog_title_text_view_id);
                            TextView mesage = (TextView)mMyDialog.findViewById(R.id.custom_dialog_message_text_view_id);
                            Button btnOk = (Button)mMyDialog.findViewById(R.id.custom_dialog_cancel_button_id);
                            Button btnCancel = (Button)mMyDialog.findViewById(R.id.custom_dialog_confirm_button_id);
                            title.setText(getString(R.string.exit_dialog_title));
                            mesage.setText(getString(2131689595));
                            btnOk.setText(getString(2131690155));
                            btnCancel.setText(getString(2131690156));
                            btnOk.setOnClickListener(new View.OnClickListener(){ public void onClick(View v1){
                                mMyDialog.dismiss();
                                mState = 102;
                            }});
                            btnCancel.setOnClickListener(new View.OnClickListener(){ public void onClick(View v1){
                                mMyDialog.dismiss();
                                startFirstTask();
                            }});
                            return false;
                        }
                        // Same steps as startFirstTask. Item 0 enters state 13 and mLastProgress
                        // is cleared, so that item's first 100 counts as completion.
                        taskItems.get(0).state = 13;
                        mLastProgress = 0;
                        mCurrentTranscodeItemIndex = 0;
                        message = new Message();
                        message.what = 2;
                        bundle = new Bundle();
                        bundle.putInt("index", 0);
                        bundle.putString("fileIn", taskItems.get(0).fileIn);
                        bundle.putString("fileOut", taskItems.get(0).fileOut);
                        bundle.putParcelable("uriIn", taskItems.get(0).uriIn);
                    } else {//分析下一个任务
                        // Stops before stepping past the end. The increment that follows selects
                        // the item whose probe is sent.
                        if (mCurrentTranscodeItemIndex >= taskItems.size()) return false;
                        mCurrentTranscodeItemIndex++;
                        taskItems.get(mCurrentTranscodeItemIndex).state = 11;
                        message = new Message();
                        message.what = 1;
                        bundle = new Bundle();
                        bundle.putString("fileIn", taskItems.get(mCurrentTranscodeItemIndex).fileIn);
                        bundle.putParcelable("uriIn", taskItems.get(mCurrentTranscodeItemIndex).uriIn);
                    }
                    message.setData(bundle);
                    // joinFFmpegTranscodeThread is called on the binder before each dispatch, so
                    // the previous command's thread is dealt with before the next command is
                    // queued. The message then reaches ffmpegHandler on this same thread in a
                    // later loop turn.
                    joinTranscode(BatchActivity.this);
                    ffmpegHandler.sendMessage(message);
                    break;
                }
                case 5:
                case 6: {//转码完成或失败
                    // Only an item in state 13 accepts a transcode result. The error path and the
                    // completion path therefore cannot both advance the queue for the same item.
                    if (taskItems.get(mCurrentTranscodeItemIndex).state != 13) return false;
                    taskItems.get(mCurrentTranscodeItemIndex).state = 14;
                    if (msg.what == 5) {
                        // With the source-modify-time setting on, the output's modification time
                        // becomes the source file's time plus the item's timeOffset. Items known
                        // only by URI have no file and are skipped.
                        if (CalviTecUtils.isSourceModifyTime(BatchActivity.this)) {
                            String fileIn = taskItems.get(mCurrentTranscodeItemIndex).fileIn;
                            if (fileIn != null) {
                                File myTempFile = new File(fileIn);
                                String fileOut = taskItems.get(mCurrentTranscodeItemIndex).fileOut;
                                long timeTmp = myTempFile.lastModified();
                                FileUtil.setLastModified(fileOut, taskItems.get(mCurrentTranscodeItemIndex).timeOffset + timeTmp);
                            }
                        }
                        String fileOut = taskItems.get(mCurrentTranscodeItemIndex).fileOut;
                        // The media scan runs only when output goes to shared storage (API 29 and
                        // below, or isSupportAndroidR off), and only when fileOut exists as a
                        // File.
                        if (Build.VERSION.SDK_INT <= 29 || !mSupportAndroidR) {//刷新图库
                            File file = new File(fileOut);
                            if (file.exists()) {
                                MediaScanner scanner = new MediaScanner(BatchActivity.this);
                                scanner.file = file;
                                scanner.mimeType = "video/*";
                                scanner.connection.connect();
                            }
                        }
                        mMapData.get(mCurrentTranscodeItemIndex).put("batch_list_progress_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.batch_list_finished));
                        mAdapter.notifyDataSetChanged();
                    } else if (msg.what == 6) {
                        // A failed item gets the icon whose resource id is given here, and its
                        // partial output is removed through FileUtil.deleteFile.
                        mMapData.get(mCurrentTranscodeItemIndex).put("batch_list_progress_icon",
                                BitmapFactory.decodeResource(getResources(), 2131165538));
                        mAdapter.notifyDataSetChanged();
                        FileUtil.deleteFile(BatchActivity.this, taskItems.get(mCurrentTranscodeItemIndex).fileOut);
                    }
                    // A cancel or the last item ends the batch. The final join runs, mState
                    // becomes 102, and the device vibrates for 1000 ms when isVibrator is on
                    // (default true). The keep-screen-on flag set in onCreate is cleared only when
                    // isKeepScreenOn is off.
                    if (mCancelled || (mCurrentTranscodeItemIndex + 1) >= taskItems.size()) {//全部任务完成
                        mCancelled = false;
                        if (mTranscodeBinder != null) {
                            mTranscodeBinder.joinFFmpegTranscodeThread();
                        }
                        mState = 102;
                        SharedPreferences menupreference = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                        boolean isVibrator = menupreference.getBoolean("isVibrator", true);
                        boolean isKeepScreenOn = menupreference.getBoolean("isKeepScreenOn", true);
                        if (isVibrator) {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(1000L);
                        }
                        if (!isKeepScreenOn) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        // The banner service starts only when ads are enabled, the all-ad flag is
                        // 1 and config 1 is not 0. It is also skipped when the banner was closed
                        // while adMode is 0; && binds tighter than ||, so those last two tests
                        // form one term. It starts 100 ms later, and mBannerClosed is set first.
                        if (!CalviTec.adEnabled || !"1".equals(CalviTec.getAllAdFlag()) || "0".equals(CalviTec.getConfig(1))
                                || mBannerClosed && "0".equals(CalviTec.adMode)) {
                            return false;
                        }
                        mBannerClosed = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                startService(new Intent(BatchActivity.this, CalviTecBannerService.class));
                            }
                        }, 100L);
                        return false;
                    }
                    // Moves on to the next item for transcoding. Its output name was fixed during
                    // the naming pass, so only the dispatch is needed.
                    if (mCurrentTranscodeItemIndex >= taskItems.size()) return false;
                    mCurrentTranscodeItemIndex++;
                    // Keeps the running row visible. A row at or past the last visible one is
                    // placed 2*round(125*density) pixels below the top, e.g. 500 px at density
                    // 2.0. A row above the first visible one is scrolled to the top.
                    if (mCurrentTranscodeItemIndex >= mVideoListView.getLastVisiblePosition()) {//移动到可视区域
                        float density = getResources().getDisplayMetrics().density;
                        mVideoListView.smoothScrollToPositionFromTop(mCurrentTranscodeItemIndex, Math.round(125 * density) * 2);
                    } else if (mCurrentTranscodeItemIndex < mVideoListView.getFirstVisiblePosition()) {
                        mVideoListView.smoothScrollToPositionFromTop(mCurrentTranscodeItemIndex, 0);
                    }
                    taskItems.get(mCurrentTranscodeItemIndex).state = 13;
                    Message mesgCodec = new Message();
                    mesgCodec.what = 2;
                    Bundle dataCodec = new Bundle();
                    dataCodec.putInt("index", mCurrentTranscodeItemIndex);
                    dataCodec.putString("fileIn", taskItems.get(mCurrentTranscodeItemIndex).fileIn);
                    dataCodec.putString("fileOut", taskItems.get(mCurrentTranscodeItemIndex).fileOut);
                    dataCodec.putParcelable("uriIn", taskItems.get(mCurrentTranscodeItemIndex).uriIn);
                    mesgCodec.setData(dataCodec);
                    joinTranscode(BatchActivity.this);
                    ffmpegHandler.sendMessage(mesgCodec);
                    break;
                }
                default: break;
            }
            return false;
        }
    });

    /**
     * Also runs on the main thread. Code 1 builds and starts an ffprobe run; code 2 an ffmpeg run.
     * A command is issued only when the binder is present, so Start must come after
     * onServiceConnected for any result to arrive.
     */
    public Handler ffmpegHandler = new Handler( new Handler.Callback() {
        @Override public boolean handleMessage(Message msg){
            switch (msg.what){
                case 1: {//Probe 分析输入视频
                    String fileIn = msg.getData().getString("fileIn");
                    Uri uriIn = (Uri) msg.getData().getParcelable("uriIn");
                    if ((fileIn != null) && (fileIn.length() > 0)) {
                        argIndex = 0;
                        mTranscodeArgv2[argIndex++] = "ffprobe";
                        mTranscodeArgv2[argIndex++] = "-threads";
                        mTranscodeArgv2[argIndex++] = String.valueOf(threadCount);
                        mTranscodeArgv2[argIndex++] = "-show_format";
                        mTranscodeArgv2[argIndex++] = "-show_streams";
                        mTranscodeArgv2[argIndex++] = "-i";
                        mTranscodeArgv2[argIndex++] = fileIn;//输入视频路径
                        if (mTranscodeBinder != null) {
                            mTranscodeBinder.setMediaInfoCallback(BatchActivity.this);
                            mTranscodeBinder.doFFmpegProbeAttach(mTranscodeArgv2, argIndex);
                        }
                    } else if (uriIn != null) {
                        Log.v(TAG, "doProbeMedia : uriIn is " + uriIn);
                        int fdIn;
                        try {
                            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uriIn, "r");
                            // A null ParcelFileDescriptor gives 0 as the descriptor number passed
                            // on.
                            fdIn = pfd != null ? pfd.detachFd() : 0;
                        } catch (FileNotFoundException e) {
                            Log.v(TAG, "doProbeMedia uri failure.");
                            // An input that cannot be opened ends the probe request here and is
                            // reported to controlHandler as a failed probe.
                            controlHandler.sendEmptyMessage(3);
                            return false;
                        }
                        argIndex = 0;
                        mTranscodeArgv2[argIndex++] = "ffprobe";
                        mTranscodeArgv2[argIndex++] = "-threads";
                        mTranscodeArgv2[argIndex++] = String.valueOf(threadCount);
                        mTranscodeArgv2[argIndex++] = "-show_format";
                        mTranscodeArgv2[argIndex++] = "-show_streams";
                        mTranscodeArgv2[argIndex++] = "-i";
                        mTranscodeArgv2[argIndex++] = "file://parcelFd:" + fdIn;
                        if (mTranscodeBinder != null) {
                            mTranscodeBinder.setMediaInfoCallback(BatchActivity.this);
                            mTranscodeBinder.doFFmpegProbeAttach(mTranscodeArgv2, argIndex);
                        }
                    }
                    break;
                }
                case 2: {//分析信息完毕 转码
                    // The bundle carries the index, file names and URI captured when the message
                    // was built, so this case reads them from the message instead of from
                    // taskItems.
                    int index = msg.getData().getInt("index");
                    String fileInt = msg.getData().getString("fileIn");
                    String fileOut = msg.getData().getString("fileOut");
                    Uri uriInt = (Uri) msg.getData().getParcelable("uriIn");

                    // Tree mode writes into a document in CalviTec.outputTree. An existing
                    // document with the same name is deleted first. A new one is then created with
                    // a MIME type taken from the name's extension, and its URI is saved as the
                    // item's uriOut for the row popup.
                    if (mUseDocumentTree) {
                        DocumentFile mDocumentFile = CalviTec.outputTree;
                        DocumentFile mFileOut = mDocumentFile.findFile(fileOut);
                        if ((mFileOut != null) && (mFileOut.exists())) {//已存在则删除
                            CalviTec.outputTree.findFile(fileOut).delete();
                        }
                        mOutputDirName = mDocumentFile.getName();
                        String extName = FileUtil.getFileExtension(fileOut);
                        DocumentFile dirDoc = CalviTec.outputTree.createFile(FileUtil.getMimeType(extName), fileOut);//新建输出文件
                        // The labelled block lets a failed open post code 6 and jump straight to
                        // the path display without building a command. When createFile returns
                        // null, no command is sent for this item.
                        transcode: {
                            if (dirDoc != null) {
                                taskItems.get(index).uriOut = dirDoc.getUri();
                                if ((fileInt != null) && (fileInt.length() > 0)) {
                                    Uri mOutUri = dirDoc.getUri();
                                    Log.v(TAG, "fileIn is " + fileInt + ", fileOut is " + mOutUri);
                                    int fdOut;
                                    try {
                                        // The output document is opened rw and detached like an
                                        // input. The -f argument below then names the container,
                                        // because a descriptor URL has no extension.
                                        ParcelFileDescriptor pfdOut = getContentResolver().openFileDescriptor(mOutUri, "rw");
                                        fdOut = pfdOut != null ? pfdOut.detachFd() : 0;
                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(BatchActivity.this, R.string.dir_root_error, Toast.LENGTH_LONG).show();
                                        controlHandler.sendEmptyMessage(6);
                                        break transcode;
                                    }
                                    argIndex = 0;
                                    // Command layout: ffmpeg -y -threads N -i <input>
                                    // -max_muxing_queue_size 1024, then -vf scale, -c:v libx264
                                    // -preset medium -crf, -c:a aac, an optional -r, and the
                                    // output last. -y lets ffmpeg overwrite an existing output
                                    // without asking.
                                    mTranscodeArgv2[argIndex++] = "ffmpeg";
                                    mTranscodeArgv2[argIndex++] = "-y";
                                    mTranscodeArgv2[argIndex++] = "-threads";
                                    mTranscodeArgv2[argIndex++] = String.valueOf(threadCount);
                                    mTranscodeArgv2[argIndex++] = "-i";
                                    mTranscodeArgv2[argIndex++] = fileInt;
                                    mTranscodeArgv2[argIndex++] = "-max_muxing_queue_size";
                                    mTranscodeArgv2[argIndex++] = "1024";
                                    addScaleArgs();
                                    addVideoCodecArgs();
                                    addAudioCodecArgs();
                                    addFrameRateArgs();
                                    mTranscodeArgv2[argIndex++] = "-f";
                                    mTranscodeArgv2[argIndex++] = mOutFileExt;
                                    mTranscodeArgv2[argIndex++] = "file://parcelFd:" + fdOut;//输出视频路径
                                    Log.v(TAG, "doTranscode : command line : " + Arrays.toString(mTranscodeArgv2));
                                    if (mTranscodeBinder != null) {
                                        mTranscodeBinder.setProgressCallback(BatchActivity.this);
                                        mTranscodeBinder.doFFmpegTranscodeAttach(mTranscodeArgv2, argIndex);
                                    }
                                } else {
                                    // Both ends are descriptors here. If either open fails, the
                                    // error toast is shown and the item is reported as failed
                                    // through code 6.
                                    Uri mOutUri = dirDoc.getUri();
                                    Log.v(TAG, "fileIn is " + uriInt + ", fileOut is " + mOutUri);
                                    int fdIn, fdOut;
                                    try {
                                        ParcelFileDescriptor pfdIn = getContentResolver().openFileDescriptor(uriInt, "r");
                                        fdIn = pfdIn != null ? pfdIn.detachFd() : 0;
                                        ParcelFileDescriptor pfdOut = getContentResolver().openFileDescriptor(mOutUri, "rw");
                                        fdOut = pfdOut != null ? pfdOut.detachFd() : 0;
                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(BatchActivity.this, R.string.dir_root_error, Toast.LENGTH_LONG).show();
                                        controlHandler.sendEmptyMessage(6);
                                        break transcode;
                                    }
                                    argIndex = 0;
                                    mTranscodeArgv2[argIndex++] = "ffmpeg";
                                    mTranscodeArgv2[argIndex++] = "-y";
                                    mTranscodeArgv2[argIndex++] = "-threads";
                                    mTranscodeArgv2[argIndex++] = String.valueOf(threadCount);
                                    mTranscodeArgv2[argIndex++] = "-i";
                                    mTranscodeArgv2[argIndex++] = "file://parcelFd:" + fdIn;
                                    mTranscodeArgv2[argIndex++] = "-max_muxing_queue_size";
                                    mTranscodeArgv2[argIndex++] = "1024";
                                    addScaleArgs();
                                    addVideoCodecArgs();
                                    addAudioCodecArgs();
                                    addFrameRateArgs();
                                    mTranscodeArgv2[argIndex++] = "-f";
                                    mTranscodeArgv2[argIndex++] = mOutFileExt;
                                    mTranscodeArgv2[argIndex++] = "file://parcelFd:" + fdOut;//输出视频路径
                                    Log.v(TAG, "doTranscode : command line : " + Arrays.toString(mTranscodeArgv2));
                                    if (mTranscodeBinder != null) {
                                        mTranscodeBinder.setProgressCallback(BatchActivity.this);
                                        mTranscodeBinder.doFFmpegTranscodeAttach(mTranscodeArgv2, argIndex);
                                    }
                                }
                            }
                        }
                        updateOutputPathText(mOutputDirName + "/" + fileOut);
                    } else {
                        transcode: {
                            // Path mode needs both a non-empty input path and a non-empty output
                            // path; otherwise the input comes from its content URI. ffmpeg takes
                            // the container from the .mp4 extension of fileOut, so no -f is added.
                            if ((fileInt != null) && (fileInt.length() > 0) && (fileOut != null) && (fileOut.length() > 0)) {
                                Log.d(TAG, "fileIn is " + fileInt + ", fileOut is " + fileOut);
                                argIndex = 0;
                                mTranscodeArgv2[argIndex++] = "ffmpeg";
                                mTranscodeArgv2[argIndex++] = "-y";
                                mTranscodeArgv2[argIndex++] = "-threads";
                                mTranscodeArgv2[argIndex++] = String.valueOf(threadCount);
                                mTranscodeArgv2[argIndex++] = "-i";
                                mTranscodeArgv2[argIndex++] = fileInt;
                                mTranscodeArgv2[argIndex++] = "-max_muxing_queue_size";
                                mTranscodeArgv2[argIndex++] = "1024";
                                addScaleArgs();
                                addVideoCodecArgs();
                                addAudioCodecArgs();
                                addFrameRateArgs();
                                mTranscodeArgv2[argIndex++] = fileOut;//输出视频路径
                                Log.v(TAG, "doTranscode : command line : " + Arrays.toString(mTranscodeArgv2));
                                if (mTranscodeBinder != null) {
                                    mTranscodeBinder.setProgressCallback(BatchActivity.this);
                                    mTranscodeBinder.doFFmpegTranscodeAttach(mTranscodeArgv2, argIndex);
                                }
                            } else {//Uri 模式 转码
                                Log.v(TAG, "doTranscode : uriIn is " + uriInt + ", fileOut is " + fileOut);
                                int fdIn;
                                try {
                                    ParcelFileDescriptor pfdIn = getContentResolver().openFileDescriptor(uriInt, "r");
                                    fdIn = pfdIn != null ? pfdIn.detachFd() : 0;
                                } catch (FileNotFoundException e) {
                                    Log.v(TAG, "doTranscode uri failure.");
                                    // A failed input open reports the item as failed through code
                                    // 6. controlHandler then moves on to the next item or ends the
                                    // batch.
                                    controlHandler.sendEmptyMessage(6);
                                    break transcode;
                                }
                                argIndex = 0;
                                mTranscodeArgv2[argIndex++] = "ffmpeg";
                                mTranscodeArgv2[argIndex++] = "-y";
                                mTranscodeArgv2[argIndex++] = "-threads";
                                mTranscodeArgv2[argIndex++] = String.valueOf(threadCount);
                                mTranscodeArgv2[argIndex++] = "-i";
                                mTranscodeArgv2[argIndex++] = "file://parcelFd:" + fdIn;
                                mTranscodeArgv2[argIndex++] = "-max_muxing_queue_size";
                                mTranscodeArgv2[argIndex++] = "1024";
                                addScaleArgs();
                                addVideoCodecArgs();
                                addAudioCodecArgs();
                                addFrameRateArgs();
                                mTranscodeArgv2[argIndex++] = fileOut;//输出视频路径
                                Log.v(TAG, "doTranscode : command line : " + Arrays.toString(mTranscodeArgv2));
                                if (mTranscodeBinder != null) {
                                    mTranscodeBinder.setProgressCallback(BatchActivity.this);
                                    mTranscodeBinder.doFFmpegTranscodeAttach(mTranscodeArgv2, argIndex);
                                }
                            }
                        }
                        updateOutputPathText(fileOut);
                    }
                    // The title shows the 1-based position; for example, index 2 of 5 rows is
                    // shown as (3/5).
                    mTitleText.setText(getString(R.string.batchprocessing_title) + "(" + (index + 1)
                            + "/" + mMapData.size() + ")");
                    // Reports the 0-based index and the row count to the binder for its own
                    // progress display.
                    mTranscodeBinder.setBatchNumProgress(index, mMapData.size());
                    break;
                }
                default: break;
            }
            return false;
        }
    });

    /**
     * Opens the system content picker for videos with multiple selection allowed. The result comes
     * back to onActivityResult under 31417, where a TaskRunnable processes it.
     */
    public static void launchVideoPicker(BatchActivity activity) {// 请求单个或多个视频
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, 31417);
        Toast.makeText(activity.getApplicationContext(), R.string.prompt_to_choose_method, Toast.LENGTH_LONG).show();
    }

    /**
     * Null-safe wrapper, so callers may run before the service has connected.
     */
    public static void joinTranscode(BatchActivity activity) {
        if (activity.mTranscodeBinder != null) {
            activity.mTranscodeBinder.joinFFmpegTranscodeThread();
        }
    }

    /**
     * Receives probe results one key at a time for the item at mCurrentTranscodeItemIndex. Keys
     * 14, 21, 22, 24 and 33 fill item fields; 100 and -200 end the probe by posting 2 or 3. The
     * field keys must arrive before 100, because controlHandler reads width, height and rotation
     * when it handles 2.
     */
    @Override public void onMediaInfo(int key, String value) {
        Log.v(TAG, "onListener probe key is " + key + ",mCurrentTranscodeItemIndex " + mCurrentTranscodeItemIndex
                + ",file url is " + taskItems.get(mCurrentTranscodeItemIndex).fileIn);
        switch (key) {
            case -200: {//分析失败
                Message message = new Message();
                message.what = 3;
                controlHandler.sendMessage(message);
                break;
            }
            case 100: {//分析完成
                Message message = new Message();
                message.what = 2;
                controlHandler.sendMessage(message);
                break;
            }
            case 14: {//时长
                if (value != null && value.length() > 0) {
                    // The value is stored in size. crcTag is the decimal CRC32 of a string
                    // resource, given by id, joined with FileUtil.formatFileSize of that value.
                    // The same probe value therefore always yields the same tag, and so the same
                    // output suffix.
                    long duration = Long.parseLong(value);
                    taskItems.get(mCurrentTranscodeItemIndex).size = duration;
                    String tagSource = getString(2131689893) + FileUtil.formatFileSize(duration);
                    CRC32 crc = new CRC32();
                    crc.update(tagSource.getBytes());
                    taskItems.get(mCurrentTranscodeItemIndex).crcTag = String.valueOf(crc.getValue());
                }
                break;
            }
            case 24: {//帧率
                if (value != null && value.length() > 0) {
                    taskItems.get(mCurrentTranscodeItemIndex).frameRate = value;
                }
                break;
            }
            case 33: {//旋转角度
                if (value != null && value.length() > 0) {
                    taskItems.get(mCurrentTranscodeItemIndex).rotation = value;
                }
                break;
            }
            case 21: {//宽度
                // When the probe gives no width, MediaMetadataRetriever reads it from the path or
                // URI. If extractMetadata returns null, Integer.parseInt throws
                // NumberFormatException; that is caught and leaves width as it was.
                if (value == null || value.length() == 0) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        String fileIn = taskItems.get(mCurrentTranscodeItemIndex).fileIn;
                        Uri uriIn = taskItems.get(mCurrentTranscodeItemIndex).uriIn;
                        if (fileIn != null) {
                            mmr.setDataSource(fileIn);
                        } else if (uriIn != null) {
                            mmr.setDataSource(this, uriIn);
                        }
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "handleMessage : 21 , mmr IllegalArgumentException" + e);
                    }
                    value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    ActivityUtil.releaseRetriever(mmr);
                }
                try {
                    taskItems.get(mCurrentTranscodeItemIndex).width = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "handleMessage : 21 , parseInt NumberFormatException" + e);
                }
                break;
            }
            case 22: {//高度
                // Same fallback as key 21, applied to the height.
                if (value == null || value.length() == 0) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        String fileIn = taskItems.get(mCurrentTranscodeItemIndex).fileIn;
                        Uri uriIn = taskItems.get(mCurrentTranscodeItemIndex).uriIn;
                        if (fileIn != null) {
                            mmr.setDataSource(fileIn);
                        } else if (uriIn != null) {
                            mmr.setDataSource(this, uriIn);
                        }
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "handleMessage : 22 , mmr IllegalArgumentException" + e);
                    }
                    value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    ActivityUtil.releaseRetriever(mmr);
                }
                try {
                    taskItems.get(mCurrentTranscodeItemIndex).height = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "handleMessage : 22 , parseInt NumberFormatException" + e);
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Handles per-item progress. -200 posts a failure. Values from 0 to 100 are stored on the item
     * and shown on its row's bar when that row has one. A value of 100 or more posts completion
     * unless the previous value was 100, so 98, 100, 100 sends code 5 once; controlHandler's state
     * 13 check drops any extra.
     */
    @Override public void onProgress(int value) {// 转码进度
        if (value == -200) {//转码出错
            Message listViewMsg = new Message();
            listViewMsg.what = 6;
            controlHandler.sendMessage(listViewMsg);
            return;
        }
        if ((value >= 0) && (value <= 100)) {
            int index = mCurrentTranscodeItemIndex;
            // The list's row count bounds the index, so -1 or an index past the list never reaches
            // taskItems here.
            if ((index >= 0) && (index < mVideoListView.getCount())) {
                taskItems.get(mCurrentTranscodeItemIndex).progress = value;// 存储列表任务进度
                ProgressBar bar = taskItems.get(mCurrentTranscodeItemIndex).progressBar;
                if (bar != null) {
                    bar.setProgress(value);
                }
            }
        }
        if ((value >= 100) && (mLastProgress != 100)) {// 完成
            Message listViewMsg = new Message();
            listViewMsg.what = 5;
            controlHandler.sendMessage(listViewMsg);
        }
        mLastProgress = value;// 记录上一值
    }

    /**
     * Maps the frame-rate text to 15, 24, 25, 30, 50 or 60 and appends -r with that number. Any
     * other text, including resolution6, which the frame-rate picker lists first, resolves to
     * mRateFrame. In that case no -r is added and ffmpeg chooses the rate.
     */
    public final void addFrameRateArgs() {
        int selectedRate;
        if (getString(R.string.frame_rate2).equals(mSelectedFrameRate)) {
            selectedRate = 15;
        } else if (getString(R.string.frame_rate3).equals(mSelectedFrameRate)) {
            selectedRate = 24;
        } else if (getString(R.string.frame_rate4).equals(mSelectedFrameRate)) {
            selectedRate = 25;
        } else if (getString(R.string.frame_rate5).equals(mSelectedFrameRate)) {
            selectedRate = 30;
        } else if (getString(R.string.frame_rate6).equals(mSelectedFrameRate)) {
            selectedRate = 50;
        } else if (getString(R.string.frame_rate7).equals(mSelectedFrameRate)) {
            selectedRate = 60;
        } else {
            selectedRate = mRateFrame;
        }

        if (selectedRate != mRateFrame) {//与默认帧率不一致时才设定帧率
            if (selectedRate == 15) {
                mTranscodeArgv2[argIndex++] = "-r";
                mTranscodeArgv2[argIndex++] = "15";
            } else if (selectedRate == 24) {
                mTranscodeArgv2[argIndex++] = "-r";
                mTranscodeArgv2[argIndex++] = "24";
            } else if (selectedRate == 25) {
                mTranscodeArgv2[argIndex++] = "-r";
                mTranscodeArgv2[argIndex++] = "25";
            } else if (selectedRate == 30) {
                mTranscodeArgv2[argIndex++] = "-r";
                mTranscodeArgv2[argIndex++] = "30";
            } else if (selectedRate == 50) {
                mTranscodeArgv2[argIndex++] = "-r";
                mTranscodeArgv2[argIndex++] = "50";
            } else if (selectedRate == 60) {
                mTranscodeArgv2[argIndex++] = "-r";
                mTranscodeArgv2[argIndex++] = "60";
            }
        }
    }

    /**
     * Appends -vf scale=W:H from the sizes computed in controlHandler. For a source whose rotation
     * text contains 90 or 270, the two values are written swapped: outWidth 852 and outHeight 480
     * give scale=480:852. Sizes of 0 become scale=0:0, which ffmpeg's scale filter reads as the
     * input size.
     */
    public final void addScaleArgs() {
        mTranscodeArgv2[argIndex++] = "-vf";
        String strTranscodeVfScale;
        boolean rotateTag = false;//是否旋转标记

        // With an empty queue or an index past the end, rotation is treated as absent and the
        // unswapped order is used.
        if ((taskItems != null) && (taskItems.size() > 0) && (mCurrentTranscodeItemIndex < taskItems.size())) {
            String rotation = taskItems.get(mCurrentTranscodeItemIndex).rotation;
            if ((rotation != null) && (rotation.length() > 0)) {
                if (rotation.contains("90") || rotation.contains("270")) {
                    rotateTag = true;
                }
            }
        }
        if (rotateTag) {
            strTranscodeVfScale = "scale=" + taskItems.get(mCurrentTranscodeItemIndex).outHeight + ":" + taskItems.get(mCurrentTranscodeItemIndex).outWidth;
        } else {
            strTranscodeVfScale = "scale=" + taskItems.get(mCurrentTranscodeItemIndex).outWidth + ":" + taskItems.get(mCurrentTranscodeItemIndex).outHeight;
        }
        mTranscodeArgv2[argIndex++] = strTranscodeVfScale;
    }

    /**
     * Always H.264 with the medium preset; the quality text picks the CRF. quality1 gives 40,
     * quality0 gives 31, and quality2 or any other text gives 23. A lower CRF keeps more detail
     * and gives larger files.
     */
    public final void addVideoCodecArgs() {
        mTranscodeArgv2[argIndex++] = "-c:v";
        mTranscodeArgv2[argIndex++] = "libx264";
        mTranscodeArgv2[argIndex++] = "-preset";
        mTranscodeArgv2[argIndex++] = "medium";
        int qualityIndex = 103;
        if (getString(R.string.quality1).equals(mSelectedQuality)) {
            qualityIndex = 101;
        } else if (getString(R.string.quality0).equals(mSelectedQuality)) {
            qualityIndex = 102;
        } else if (getString(R.string.quality2).equals(mSelectedQuality)) {
            qualityIndex = 103;
        }
        if (qualityIndex == 101) {
            mTranscodeArgv2[argIndex++] = "-crf";
            mTranscodeArgv2[argIndex++] = "40";
        } else if (qualityIndex == 102) {
            mTranscodeArgv2[argIndex++] = "-crf";
            mTranscodeArgv2[argIndex++] = "31";
        } else if (qualityIndex == 103) {
            mTranscodeArgv2[argIndex++] = "-crf";
            mTranscodeArgv2[argIndex++] = "23";
        }
    }

    /**
     * Audio is always re-encoded to AAC with no bitrate given, so ffmpeg's default applies.
     */
    public final void addAudioCodecArgs() {
        mTranscodeArgv2[argIndex++] = "-c:a";
        mTranscodeArgv2[argIndex++] = "aac";
    }

    //列出目录中的视频文件，需要时递归子目录
    public final List<DocumentFile> listVideoFiles(DocumentFile dir) {
        // Walks a document tree. With mScanSubDirs on, subfolders are walked recursively and their
        // results appended. Otherwise a folder is not added, because its type does not start with
        // video/. A non-folder argument gives an empty list.
        ArrayList<DocumentFile> list = new ArrayList<>();
        if (dir.isDirectory()) {
            for (DocumentFile child : dir.listFiles()) {
                if (mScanSubDirs && child.isDirectory()) {
                    list.addAll(listVideoFiles(child));
                } else {
                    String type = child.getType();
                    if (type != null && type.startsWith("video/")) {
                        list.add(child);
                    }
                }
            }
        }
        return list;
    }

    public final void loadBanner() {
        // Shows the banner only when ads are enabled, the all-ad flag is 1 and the user has not
        // closed it. Old views in the container are removed first. Called after a queue is
        // imported from the video list.
        if (!CalviTec.adEnabled) { return; }
        if ("1".equals(CalviTec.getAllAdFlag())) {
            if (mBannerClosed) {
                return;
            }
            if ("1".equals(CalviTec.getAllAdFlag())) {
                bannerView = new UnifiedBannerView(this, "BANNER_POS_ID", bannerListener);
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView);
                bannerView.loadAD();
            }
        }
    }

    /**
     * Shows an output path with the storage prefix removed. For example,
     * "/storage/emulated/0/cn.calvitec/vout/a_MIO.mp4" becomes "/cn.calvitec/vout/a_MIO.mp4". The
     * app's Movies folder is tested first because it lies under the storage root, and stripping
     * the root first would leave "/Android/data/..." in front. A null argument shows the
     * configured output folder, or "/<tree name>/" in magenta when a document tree is in use.
     */
    public final void updateOutputPathText(String dirName) {
        String ExternalStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String AndroidDataDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString();
        File mOutputFileDirFile = CalviTecUtils.getVoutDir(this);
        if (dirName != null) {
            // In tree mode the caller passes <tree>/<name>, which carries no storage prefix, so it
            // is shown as given.
            if (!mUseDocumentTree) {
                if (dirName.contains(AndroidDataDir)) {
                    dirName = dirName.replace(AndroidDataDir, "");
                } else if (dirName.contains(ExternalStorageDirectory)) {
                    dirName = dirName.replace(ExternalStorageDirectory, "");
                }
            }
        } else {
            if (mUseDocumentTree) {
                DocumentFile documentFile = CalviTec.outputTree;
                if (documentFile != null) {
                    mOutputPathText.setTextColor(ContextCompat.getColor(this, R.color.magenta));
                    mOutputDirName = documentFile.getName();
                    documentFile.getUri();
                    mOutputPathText.setText("/" + mOutputDirName + "/");
                }
                return;
            }
            mOutputPathText.setTextColor(ContextCompat.getColor(this, R.color.black));
            dirName = mOutputFileDirFile.toString();
            if (dirName.contains(AndroidDataDir)) {
                dirName = dirName.replace(AndroidDataDir, "");
            } else if (dirName.contains(ExternalStorageDirectory)) {
                dirName = dirName.replace(ExternalStorageDirectory, "");
            }
        }
        mOutputPathText.setText(dirName);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, final Intent data){
        Log.v(TAG, "requestCode is " + requestCode + ",resultCode is " + resultCode);
        switch (requestCode){
            // Rebuilds the queue from the paths returned by VideoListActivity. It replaces the
            // list rather than adding to it. A path with no match in CalviTec.videoGridItems
            // is dropped. mMapData and taskItems always grow together, keeping one index per row.
            case 31416://从视频列表返回的多个视频
                if (data != null) {
                    ArrayList<String> mVideoListUrl = data.getStringArrayListExtra("cn.calvitec.calvitec.batchedVideoList");
                    List<Map<String,Object>> backupVideosThumbnailList = CalviTec.videoGridItems;
                    if ((backupVideosThumbnailList != null) && (backupVideosThumbnailList.size() > 0)) {
                        Log.d(TAG, "onActivityResult : backupVideosThumbnailList.size() = " + backupVideosThumbnailList.size());
                        taskItems.clear();
                        mMapData.clear();
                        for (int i = 0; i < mVideoListUrl.size(); i++) {
                            boolean find = false;
                            int j;
                            // The inner loop stops with j at the first grid entry whose
                            // gridview_file_url equals the returned path. The thumbnail, URI, size
                            // and path all come from that entry.
                            for (j = 0; j < backupVideosThumbnailList.size(); j++) {
                                if (mVideoListUrl.get(i).equals(backupVideosThumbnailList.get(j).get("gridview_file_url"))) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {
                                Map<String, Object> map = new HashMap<>();
                                Bitmap bitmap = (Bitmap) backupVideosThumbnailList.get(j).get("gridview_thumb_nail");
                                if (bitmap == null) {
                                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.greedy);// 默认视频文件图标
                                }
                                // The grid thumbnail, or the default icon when there is none, is
                                // centre-cropped to a square for the row. The size shown is
                                // File.length of the matched path.
                                Bitmap croppedBitmap = cropBitmap(bitmap);//裁剪视频缩略图
                                if (croppedBitmap != null) {
                                    Log.d(TAG, "mVideoListUrl : " + mVideoListUrl.get(i) + ",width " + croppedBitmap.getWidth() + ",height " + croppedBitmap.getHeight());
                                    map.put("batch_list_icon", croppedBitmap);
                                    map.put("batch_list_file_name", FileUtil.getFileName(mVideoListUrl.get(i)));
                                    File videoFile = new File((String) backupVideosThumbnailList.get(j).get("gridview_file_url"));
                                    map.put("batch_list_file_size", FileUtil.formatFileSize(videoFile.length()));
                                    map.put("batch_list_progress_icon", BitmapFactory.decodeResource(getResources(), R.drawable.batch_list_pending));
                                    mMapData.add(map);
                                    LocalMediaItem localMediaItem = new LocalMediaItem();
                                    localMediaItem.fileIn = (String) backupVideosThumbnailList.get(j).get("gridview_file_url");
                                    localMediaItem.uriIn = (Uri) backupVideosThumbnailList.get(j).get("gridview_file_uri");
                                    taskItems.add(localMediaItem);//找到缩略图的视频文件加入队列
                                }
                            }
                        }

                        // A new adapter replaces the old one so the rebuilt lists are shown. The
                        // add button is hidden once a queue is loaded, and the title starts at
                        // (0/N).
                        mAdapter = new CustomSimpleAdapter(BatchActivity.this, mMapData, R.layout.item);
                        mAdapter.setViewBinder(new BatchBitmapBinder(BatchActivity.this));
                        mVideoListView.setAdapter(mAdapter);
                        mAddImageView.setVisibility(View.GONE);
                        //设置标题名称
                        mTitleText = (TextView) findViewById(R.id.title_text);
                        mTitleText.setText(getString(R.string.batchprocessing_title) + "(0/" + mMapData.size() + ")");
                        loadBanner();
                    }
                }
                break;
            case 31417://从系统选择器返回的视频
                if (data != null) {
                    showProgressBar();
                    // Picker results are processed off the main thread by a TaskRunnable while the
                    // spinner is visible.
                    new Thread(new TaskRunnable(this, data, 0)).start();
                }
                break;
            case 31418://选择的文件夹
                if (data != null && resultCode == Activity.RESULT_OK) {
                    new Thread(new Runnable() {
                        public void run() {
                            Uri uriImport = data.getData();
                            ContentResolver contentResolver = BatchActivity.this.getContentResolver();
                            // Keeps only the read and write grant bits of the returned intent's
                            // flags, the modes takePersistableUriPermission takes, so access to
                            // the chosen folder persists. The call runs on a worker thread.
                            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            contentResolver.takePersistableUriPermission(uriImport, takeFlags);
                        }
                    }).start();
                }
                break;
            default: break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the screen up in order: receiver and service binding, then the custom title, views,
     * pickers and listeners, and finally the idle state and banner flag. Ads load only later,
     * after a queue import.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0L;

        //注册结束广播接收者
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

        //绑定音视频转码 service
        mConn = new MyServiceConnection();
        // bindService connects asynchronously; mTranscodeBinder stays null until
        // MyServiceConnection.onServiceConnected runs.
        bindService(new Intent(this, Transcode.class), mConn, BIND_AUTO_CREATE);

        //添加自定义标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Android requires requestWindowFeature to come before setContentView, and the title
        // layout can be set only afterwards, so these three calls must stay in this order.
        setContentView(R.layout.activity_batch);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        mTitleText = (TextView)findViewById(R.id.title_text);

        // Stays set during the batch. The end-of-batch code clears it only when isKeepScreenOn is
        // off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        // Each new screen starts in path mode with no output tree. updateOutputPathText just below
        // relies on this to show the vout folder.
        CalviTec.useDocumentTree = false;
        CalviTec.outputTree = null;

        mOutputPathText = (TextView)findViewById(R.id.out_path_text);// 输出路径文本
        updateOutputPathText(null);

        mTopPanel = (LinearLayout)findViewById(R.id.top_panel);
        mBottomPanel = (LinearLayout)findViewById(R.id.bottom_panel);

        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        mChooseVidBtn = (Button)findViewById(R.id.choose_video_button);//打开图库按钮
        mMiddleBtn = (Button)findViewById(R.id.middle_button);//中间按钮
        mStartBtn = (Button)findViewById(R.id.start_button);//开始按钮
        // 文件夹选择按钮
        mAddDirBtn = (ImageView)findViewById(R.id.add_dir_button);
        // Below API 29 the folder button is made invisible but keeps its layout space.
        if (Build.VERSION.SDK_INT < 29){
            mAddDirBtn.setVisibility(View.INVISIBLE);
        }

        mBackImageView = (ImageView)findViewById(R.id.back_image_view);//返回按钮
        mMoreImageView = (ImageView)findViewById(R.id.more_image_view);//右上角菜单

        ImageView mOutPathImageView = (ImageView)findViewById(R.id.set_out_path_button);// 输出路径设置按钮
        // This icon opens a dialog with the delete-task texts. OkBtnClick empties the queue;
        // CancelBtnClick only closes the dialog.
        mOutPathImageView.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v){
                Log.v(TAG, "mOutPathImageView onClick");

                MyDialog mMyDialog = new MyDialog(BatchActivity.this);
                mMyDialog.show();
                TextView title = (TextView)mMyDialog.findViewById(R.id.custom_dialog_title_text_view_id);
                TextView mesage = (TextView)mMyDialog.findViewById(R.id.custom_dialog_message_text_view_id);
                Button btnOk = (Button)mMyDialog.findViewById(R.id.custom_dialog_cancel_button_id);
                Button btnCancel = (Button)mMyDialog.findViewById(R.id.custom_dialog_confirm_button_id);
                title.setText(getString(R.string.delete_task_title));
                mesage.setText(getString(R.string.delete_task_message));
                btnOk.setText(getString(R.string.btn_bk_videolistactivity));
                btnCancel.setText(getString(2131690261));
                btnOk.setOnClickListener(new OkBtnClick(mMyDialog));
                btnCancel.setOnClickListener(new CancelBtnClick(mMyDialog));
            }
        });

        //视频添加模式选择按钮
        mAddVideoModeImageView = (ImageView)findViewById(R.id.add_mode_image_view);

        // 返回上一级
        mBackImageView.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {
            Log.v(TAG, "mBackImageView onClick");
            if (mState == 101) {//状态为转码中时
                showExitDialog();
            } else {
                BatchActivity.this.finish();
            }
        }});
        //右上角菜单
        mMoreImageView.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            Log.v(TAG, "mMoreImageView onClick");
            new RightPopWindow(BatchActivity.this, mMoreImageView).showPopup();
        }});

        mAddVideoModeImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mAddVideoModeImageView onClick");
                final MyDialog mMyDialog = new MyDialog(BatchActivity.this);
                mMyDialog.show();
                TextView title = (TextView)mMyDialog.findViewById(R.id.custom_dialog_title_text_view_id);
                TextView mesage = (TextView)mMyDialog.findViewById(R.id.custom_dialog_message_text_view_id);
                Button btnOk = (Button)mMyDialog.findViewById(R.id.custom_dialog_cancel_button_id);
                Button btnCancel = (Button)mMyDialog.findViewById(R.id.custom_dialog_confirm_button_id);
                title.setText(getString(R.string.adding_mode_title));

                // The message reflects the current mode. The cancel-id button stores
                // isClassicAddVideoMode true, making the add buttons open VideoListActivity; the
                // confirm-id button stores false, making them open the system picker.
                SharedPreferences menupreference = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                boolean isClassicAddVideoMode = menupreference.getBoolean("isClassicAddVideoMode", false);//得到视频添加模式
                mesage.setText(getString(isClassicAddVideoMode ? R.string.adding_mode_message_chooseonly :
                            R.string.adding_mode_message_video));
                btnOk.setText(getString(R.string.btn_cancel_videolistactivity));
                btnCancel.setText(getString(R.string.btn_ok_videolistactivity));
                btnOk.setOnClickListener(new View.OnClickListener(){ public void onClick(View v1){
                    mMyDialog.dismiss();
                    SharedPreferences menupreference = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                    menupreference.edit().putBoolean("isClassicAddVideoMode", true).commit();
                }});
                btnCancel.setOnClickListener(new View.OnClickListener(){ public void onClick(View v1){
                    mMyDialog.dismiss();
                    SharedPreferences menupreference = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                    menupreference.edit().putBoolean("isClassicAddVideoMode", false).commit();
                }});
            }
        });

        //显示或隐藏界面面板
        mMiddleBtn.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            Log.v(TAG, "mMiddleBtn onClick");
            // Any visible state hides both panels with GONE. Otherwise both fade in over 500 ms
            // before showing.
            if ((mTopPanel.getVisibility() != View.INVISIBLE) && (mTopPanel.getVisibility() != View.GONE)) {
                mTopPanel.setVisibility(View.GONE);
                mBottomPanel.setVisibility(View.GONE);
            } else {
                mFadeAnimation = new AlphaAnimation(0.0F, 1.0F);//渐变动画
                mFadeAnimation.setDuration(500L);
                mTopPanel.startAnimation(mFadeAnimation);
                mBottomPanel.startAnimation(mFadeAnimation);
                mTopPanel.setVisibility(View.VISIBLE);
                mBottomPanel.setVisibility(View.VISIBLE);
            }
        }});
        //长按中间按钮，重置所有拾取器为默认值
        mMiddleBtn.setOnLongClickListener(new View.OnLongClickListener(){
            @Override public boolean onLongClick(View arg0) {
                // Resets the pickers to resolution3 (target 360), quality2 (CRF 23) and the
                // frame-rate picker's resolution6 entry (no -r). This handler itself writes
                // nothing to the saved batch preferences.
                Log.v(TAG, "mMiddleBtn onLongClick");
                mSelectedResolution = getString(R.string.resolution3);
                mResolutionPicker.setSelected(mSelectedResolution);
                mSelectedQuality = getString(R.string.quality2);
                mQualityPicker.setSelected(mSelectedQuality);
                mSelectedFrameRate = getString(R.string.resolution6);
                mRateFrmPicker.setSelected(mSelectedFrameRate);
                return true;
            }
        });
        // 添加视频图标按钮
        mAddImageView = (ImageView)findViewById(R.id.add_image_button);
        mAddImageView.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
            // Same choice of source as the choose button, but without the running-batch check.
            // This button is hidden once a queue is loaded.
            Log.v(TAG, "mAddImageView onClick");
            SharedPreferences menupreference = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
            boolean isClassicAddVideoMode = menupreference.getBoolean("isClassicAddVideoMode", false);//得到视频添加模式
            if (isClassicAddVideoMode) {
                Intent intent = new Intent(BatchActivity.this, VideoListActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                BatchActivity.this.startActivityForResult(intent, 31416);
            } else {
                launchVideoPicker(BatchActivity.this);
            }
        }});

        // 选择文件按钮
        mChooseVidBtn.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            Log.v(TAG, "mChooseVidBtn onClick");
            // Adding videos is refused while mState is 101, so the lists the running batch indexes
            // are not replaced.
            if (mState == 101) {//状态为转码中时
                Toast.makeText(getApplicationContext(), R.string.prompt_task_running, Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences menupreference = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
            boolean isClassicAddVideoMode = menupreference.getBoolean("isClassicAddVideoMode", false);//得到视频添加模式
            if (isClassicAddVideoMode) {
                Intent intent = new Intent(BatchActivity.this, VideoListActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                BatchActivity.this.startActivityForResult(intent, 31416);
            } else {
                launchVideoPicker(BatchActivity.this);
            }
        }});

        //文件夹选择按钮
        mAddDirBtn.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            Log.v(TAG, "mAddDirBtn onClick");
            if (mState == 101) {//状态为转码中时
                Toast.makeText(getApplicationContext(), R.string.prompt_task_running, Toast.LENGTH_SHORT).show();
                return;
            }
            final MyDialog mMyDialog = new MyDialog(BatchActivity.this);
            mMyDialog.show();
            // This dialog only decides whether listVideoFiles walks subfolders. mScanSubDirs is
            // reset to false each time the dialog opens, and only the cancel-id button sets it to
            // true.
            mScanSubDirs = false;
            TextView title = (TextView)mMyDialog.findViewById(R.id.custom_dialog_title_text_view_id);
            TextView mesage = (TextView)mMyDialog.findViewById(R.id.custom_dialog_message_text_view_id);
            Button btnOk = (Button)mMyDialog.findViewById(R.id.custom_dialog_cancel_button_id);
            Button btnCancel = (Button)mMyDialog.findViewById(R.id.custom_dialog_confirm_button_id);
            title.setText(getString(R.string.add_dir_dialog_title));
            mesage.setText(getString(R.string.add_dir_dialog_message));
            btnOk.setText(getString(R.string.add_dir_yes));
            btnCancel.setText(getString(R.string.add_dir_no));
            btnCancel.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v1){
                    mMyDialog.dismiss();
                    mScanSubDirs = false;
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v1){
                    mMyDialog.dismiss();
                    mScanSubDirs = true;
                }
            });
        }});
        //开始按钮
        mStartBtn.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            Log.v(TAG, "mStartBtn onClick");
            // Start needs at least one row. Every item is reset to state 10 with progress 0 before
            // code 1 is posted, so a finished batch can run again. The spinner stays up until the
            // probe phase ends.
            if ((mAdapter != null) && (mAdapter.getCount() > 0)) {
                if (mState == 101) {//状态为转码中时
                    Toast.makeText(getApplicationContext(), R.string.prompt_task_running, Toast.LENGTH_SHORT).show();
                    return;
                }
                mCurrentTranscodeItemIndex = 0;
                for (int i = 0; i < taskItems.size(); i++) {
                    taskItems.get(i).state = 10;//待转码
                    taskItems.get(i).progress = 0;//转码进度
                }
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                mState = 101;//开始转码
                Message listViewMsg = new Message();
                listViewMsg.what = 1;
                controlHandler.sendMessage(listViewMsg);
                //显示进度条
                showProgressBar();
            } else {//提示导入有效视频文件
                Toast.makeText(getApplicationContext(), getString(R.string.prompt_start), Toast.LENGTH_SHORT).show();
            }
        }});

        // isSaveBatchPara decides whether the pickers start from saved values. Each picker
        // listener re-reads it at selection time, so turning it on later starts saving from the
        // next selection.
        final SharedPreferences mPreferences = getSharedPreferences("CalviTecPreference", 0);
        boolean isSaveBatchPara = mPreferences.getBoolean("isSaveBatchPara", false);//是否保存批量处理选项
        mSupportAndroidR = mPreferences.getBoolean("isSupportAndroidR", false);

        mResolutionPicker = (PickerView)findViewById(R.id.resolution_picker);
        mQualityPicker = (PickerView)findViewById(R.id.quality_picker);
        mRateFrmPicker = (PickerView)findViewById(R.id.rate_frm_picker);

        ArrayList<String> data1 = new ArrayList<>();
        data1.clear();
        // Listed from the smallest target to the largest (240, 360, 480, 576, 720, 1080), then the
        // keep-source entry.
        data1.add(getString(R.string.resolution4));
        data1.add(getString(R.string.resolution3));
        data1.add(getString(R.string.resolution2));
        data1.add(getString(R.string.resolution1));
        data1.add(getString(R.string.resolution0));
        data1.add(getString(R.string.resolution5));
        data1.add(getString(R.string.resolution6));
        mResolutionPicker.setData(data1);
        mSelectedResolution = getString(R.string.resolution3);
        if (isSaveBatchPara) {
            mSelectedResolution = mPreferences.getString("BatchParaResolution", mSelectedResolution);
        }
        mResolutionPicker.setSelected(mSelectedResolution);
        mResolutionPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override public void onSelect(String text) {
            mSelectedResolution = text;
            if (mPreferences.getBoolean("isSaveBatchPara", false)) {
                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putString("BatchParaResolution", text);
                edit.commit();
            }
        }});

        ArrayList<String> data2 = new ArrayList<>();
        data2.clear();
        // Listed from CRF 40 through CRF 31 to CRF 23; quality2 is the default.
        data2.add(getString(R.string.quality1));
        data2.add(getString(R.string.quality0));
        data2.add(getString(R.string.quality2));
        mQualityPicker.setData(data2);
        mSelectedQuality = getString(R.string.quality2);
        if (isSaveBatchPara) {
            mSelectedQuality = mPreferences.getString("BatchParaQuality", mSelectedQuality);
        }
        mQualityPicker.setSelected(mSelectedQuality);
        mQualityPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override public void onSelect(String text) {
            mSelectedQuality = text;
            if (mPreferences.getBoolean("isSaveBatchPara", false)) {
                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putString("BatchParaQuality", text);
                edit.commit();
            }
        }});

        ArrayList<String> data3 = new ArrayList<>();
        data3.clear();
        // resolution6 doubles as the keep-source entry here. addFrameRateArgs adds no -r for it,
        // and a row popup then shows the probed rate.
        data3.add(getString(R.string.resolution6));
        data3.add(getString(R.string.frame_rate2));
        data3.add(getString(R.string.frame_rate3));
        data3.add(getString(R.string.frame_rate4));
        data3.add(getString(R.string.frame_rate5));
        mRateFrmPicker.setData(data3);
        if (isSaveBatchPara) {
            mSelectedFrameRate = mPreferences.getString("BatchParaRmFrameRate", getString(R.string.resolution6));
        } else {
            mSelectedFrameRate = getString(R.string.resolution6);
        }
        mRateFrmPicker.setSelected(mSelectedFrameRate);
        mRateFrmPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override public void onSelect(String text) {
            mSelectedFrameRate = text;
            if (mPreferences.getBoolean("isSaveBatchPara", false)) {
                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putString("BatchParaRmFrameRate", text);
                edit.commit();
            }
        }});

        mVideoListView = (ListView)findViewById(R.id.videoList);
        mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            // While idle, a tap opens BatchPopWindow for that row. It gets the output, its URI,
            // the size, the value stored by probe key 14, and a frame rate: the probed one when
            // the keep entry is chosen, otherwise the picker text. The row view is found by
            // subtracting the first visible position.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mState == 101) {//状态为转码中时
                    Toast.makeText(getApplicationContext(), R.string.prompt_task_running, Toast.LENGTH_SHORT).show();
                    return;
                }

                final String fileOut = taskItems.get(position).fileOut;
                final Uri uri = taskItems.get(position).uriOut;
                final long duration = taskItems.get(position).size;
                final String selectedFrmRate = getString(R.string.resolution6).equals(mSelectedFrameRate) ?
                                                    taskItems.get(position).frameRate : mSelectedFrameRate;
                ListView lv = mVideoListView;
                View childV = lv.getChildAt(position - lv.getFirstVisiblePosition());
                int width = taskItems.get(position).outWidth, height = taskItems.get(position).outHeight;
                if (uri != null) Log.v(TAG, "fileOut " + fileOut + ",uri " + uri.getPath());
                BatchPopWindow mBatchPopWindow = new BatchPopWindow(BatchActivity.this, childV,
                        fileOut, uri, width, height, duration, selectedFrmRate);
                mBatchPopWindow.show();
            }
        });
        // Idle state. Start sets 101, and the end of a batch or a confirmed exit sets 102.
        mState = 100;
        mBannerClosed = false;
    }

    //从第一个任务开始转码
    private void startFirstTask() {
        // Runs after the user accepts overwriting. It expects output names already built and
        // taskItems not empty, and repeats the dispatch at the end of controlHandler's probe
        // branch.
        taskItems.get(0).state = 13;
        mLastProgress = 0;
        mCurrentTranscodeItemIndex = 0;
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("fileIn", taskItems.get(0).fileIn);
        bundle.putString("fileOut", taskItems.get(0).fileOut);
        bundle.putParcelable("uriIn", taskItems.get(0).uriIn);
        message.setData(bundle);
        joinTranscode(this);
        ffmpegHandler.sendMessage(message);
    }

    /**
     * Centre-crops to a square of the short side. For example, 160x90 gives the 90x90 region
     * starting at x=35. A square bitmap is returned as is, not copied.
     */
    public final Bitmap cropBitmap(Bitmap sourceBitmap){
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        if (w == h) {
            return sourceBitmap;
        }
        if (w > h) {//水平裁剪为正方形
            return Bitmap.createBitmap(sourceBitmap, (w - h) / 2, 0, h, h, null, false);
        }
        //垂直裁剪为正方形
        return Bitmap.createBitmap(sourceBitmap, 0, (h - w) / 2, w, w, null, false);
    }

    /**
     * Can be called before showProgressBar, which looks the bar up on first use; until then the
     * field is null and nothing happens.
     */
    public final void hideProgressBar() {
        try {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Prefers the embedded cover image, otherwise a frame from getFrameAtTime. Any exception gives
     * null, and the retriever is released in every case.
     */
    public Bitmap extractThumbnail(Context context, Uri uri)
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null && art.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
            } else {
                bitmap = retriever.getFrameAtTime();//默认取第一帧图片
            }
        } catch (Exception ex) {
            bitmap = null;
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Confirming sets mCancelled before stopping ffmpeg. Whichever result controlHandler handles
     * next then ends the batch instead of starting another item. mState becomes 102 only when a
     * binder exists.
     */
    public final void showExitDialog() {
        final MyDialog mDialog = new MyDialog(this);
        mDialog.show();
        TextView title = (TextView)mDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView mesage = (TextView)mDialog.findViewById(R.id.custom_dialog_message_text_view_id);
        Button button1 = (Button)mDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button button2 = (Button)mDialog.findViewById(R.id.custom_dialog_confirm_button_id);
        title.setText(getString(R.string.exit_dialog_title));
        mesage.setText(getString(R.string.exit_dialog_message));
        button1.setText(getString(R.string.btn_cancel_videolistactivity));
        button2.setText(getString(R.string.btn_ok_videolistactivity));
        button1.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {
            Log.v(TAG, "mDialogButtonCancel onClick");
            mDialog.dismiss();
        }});
        button2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Log.v(TAG, "mDialogButtonConfirm onClick");
                //转码中确认退出，终止现有任务
                mCancelled = true;
                if (mTranscodeBinder != null) {
                    mTranscodeBinder.exitFFmpegTranscode();
                    mTranscodeBinder.joinFFmpegTranscodeThread();
                    mState = 102;
                }
                mDialog.dismiss();
            }
        });
    }

    @Override public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        // While a batch runs, back asks for confirmation instead of leaving.
        if (mState == 101) {//状态为转码中时
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override public void onDestroy() {
        // Undoes the service binding and the receiver registration made in onCreate.
        super.onDestroy();
        if (mConn != null) {
            unbindService(mConn);
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override public void onPause(){
        super.onPause();
        // A running batch asks the service to go foreground, passing this class, while the screen
        // is paused; onResume asks it to stop.
        if (mState == 101) {
            if (mTranscodeBinder != null) {
                mTranscodeBinder.startServiceForeground(BatchActivity.class);
            }
        }
    }

    @Override public void onResume(){
        super.onResume();
        CalviTec.onActivityResumed(this);
        if (mTranscodeBinder != null) {
            mTranscodeBinder.stopServiceForeground();
        }
    }

    public final ProgressBar showProgressBar() {
        // Looks up the spinner on first use, makes it visible and returns it.
        if (mProgressBar == null) {
            mProgressBar = (ProgressBar)findViewById(R.id.VideoProcessed);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        return mProgressBar;
    }

    /**
     * Outside a running batch, clears the whole queue, resets the current row's bar, and shows the
     * add button again.
     */
    private class OkBtnClick implements View.OnClickListener{
        private MyDialog mMyDialog;
        public OkBtnClick(MyDialog dialog){
            mMyDialog = dialog;
        }
        public void onClick(View v) {
            if (mState == 101) {//状态为转码中时
                Toast.makeText(getApplicationContext(), R.string.prompt_task_running, Toast.LENGTH_SHORT).show();
                mMyDialog.dismiss();
                return;
            }
            // The index may still be -1 or left over from a larger queue, so it is range-checked
            // before the bar is cleared.
            if (mCurrentTranscodeItemIndex >= 0 && mCurrentTranscodeItemIndex < taskItems.size()
                    && taskItems.get(mCurrentTranscodeItemIndex).progressBar != null) {
                taskItems.get(mCurrentTranscodeItemIndex).progressBar.setProgress(0);// 重置当前进度
            }
            taskItems.clear();
            mMapData.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mAddImageView.setVisibility(View.VISIBLE);
            mMyDialog.dismiss();
        }
    }

    /**
     * Closes the dialog and leaves the queue unchanged.
     */
    private class CancelBtnClick implements View.OnClickListener{
        private MyDialog mMyDialog;
        public CancelBtnClick(MyDialog dialog){mMyDialog = dialog;}
        public void onClick(View v) {
            mMyDialog.dismiss();
        }
    }

    /**
     * Binds each row by hand from four map keys. The parent receives null from and to lists, so
     * all binding happens in getView.
     */
    public class CustomSimpleAdapter extends SimpleAdapter {
        private int mResource;
        private List<? extends Map<String, ?>> mData;

        @Override
        public View getView(int position, View converview, ViewGroup viewGroup){
            // A fresh row is inflated on every call, ignoring the recycled view. Its progress bar
            // is stored on the item so onProgress can update it, and it starts at the item's saved
            // progress.
            View view = BatchActivity.this.getLayoutInflater().inflate(mResource, null);
            //获取自定义视图中的控件
            ImageView ItemLeftImg = (ImageView)view.findViewById(R.id.ItemLeftImg);
            TextView ItemLeftTitle = (TextView) view.findViewById(R.id.ItemLeftTitle);
            TextView ItemLeftContent = (TextView)view.findViewById(R.id.ItemLeftContent);
            ImageView ItemImageTag = (ImageView)view.findViewById(R.id.ItemImageTag);

            //绑定数据以及视图
            ItemLeftImg.setImageBitmap((Bitmap)mData.get(position).get("batch_list_icon"));
            ItemLeftTitle.setText(mData.get(position).get("batch_list_file_name").toString());
            ItemLeftContent.setText(mData.get(position).get("batch_list_file_size").toString());
            ItemImageTag.setImageBitmap((Bitmap)mData.get(position).get("batch_list_progress_icon"));
            ProgressBar ItemProgressBar = (ProgressBar)view.findViewById(R.id.ItemProgressBar);
            taskItems.get(position).progressBar = ItemProgressBar;//当前进度条
            ItemProgressBar.setProgress(taskItems.get(position).progress);//当前转码进度
            return view;
        }

        public CustomSimpleAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource) {
            super(context, data, resource, null, null);
            mResource = resource;
            mData = data;
        }
    }

    public class MyServiceConnection implements ServiceConnection {
        private MyServiceConnection() {}

        @Override public void onServiceConnected(ComponentName name, IBinder binder) {
            // From this point on, ffmpegHandler can issue commands, and the pause and resume hooks
            // can reach the service.
            mTranscodeBinder = (TranscodeBinderInterface) binder;
            Log.d(TAG, "onServiceConnected , mTranscodeBinder is " + mTranscodeBinder);
        }

        @Override public void onServiceDisconnected(ComponentName name) {}
    }
}

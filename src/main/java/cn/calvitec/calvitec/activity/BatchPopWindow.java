/*
 * Shows a per-file popup menu under a list item and fills a details dialog from a handler. show()
 * inflates the menu, gives each of the play, share, details and output-folder listeners this
 * object, and places the popup from the anchor's position. The handler's message -100 reads a
 * local path through File and a file descriptor, and -101 reads a content Uri through
 * DocumentFile. Both branches then run MediaMetadataRetriever and write size, loaded fraction,
 * modified time, duration, resolution and bitrate into the bound text views. Constructor values
 * and retriever results live in shared public fields that the handler reads and overwrites.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.DensityUtil;
import cn.calvitec.calvitec.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Popup menu for one file in the batch list, and the filler for the details dialog.
 * BatchDetailListener binds the dialog's views into the text view fields before the handler runs. The
 * handler writes into them and assumes none is null.
 */
public class BatchPopWindow {
    public Context context;
    public String filePath;//目标文件路径
    public Uri fileUri;//目标文件Uri
    public View anchorView;
    public PopupWindow popupWindow;
    /**
     * Divided by the file length to give a fraction, not a percentage: 500 of 1000 bytes prints as
     * 0.50. With a zero-length file the double division gives NaN or Infinity rather than
     * throwing.
     */
    public long loadedBytes = 0;//已下载大小

    //以下为分析结果
    public int videoWidth = 0, videoHeight = 0;//视频宽高
    /**
     * Holds the raw millisecond string from the retriever until the handler replaces it with the
     * labelled hh:mm:ss text, so it only holds milliseconds partway through a run.
     */
    public String durationText = "0";
    /**
     * Kept as the retriever's string and parsed only when displayed; null is shown as 0.
     */
    public String bitrate = "0";

    public TextView titleText;
    public TextView sizeText;
    public TextView modifiedText;
    public TextView durationLabel;//显示时长
    public TextView bitrateText;//显示码率
    public TextView codecLabel;//显示宽高
    public TextView infoText;//显示解码器信息
    public TextView percentText;//显示已下载占比
    public TextView filePathText;
    public String extraText = "";

    /**
     * Built during field initialisation with no explicit Looper, so it binds to the constructing
     * thread's Looper, and that thread must have one.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Local-path branch: the File calls and the retriever's descriptor source both
                // need filePath to name a readable file.
                case -100: {
                    String left = context.getString(R.string.fileName);
                    titleText.setText(new StringBuilder().append(left).append(filePath).toString());
                    File file = new File(filePath);//用File来进行分析
                    // When the file is missing, the size, loaded-fraction and modified-time views
                    // keep whatever text they already had.
                    if (file.exists()) {
                        String sizeString = ActivityUtil.appendStringResource(context, R.string.fileSize, new StringBuilder(), FileUtil.formatFileSize(file.length()));
                        sizeText.setText(sizeString);
                        double percent = (double) loadedBytes / file.length();
                        String percentString = ActivityUtil.appendFormatted("%.2f", new Object[]{percent}, new StringBuilder().append(context.getString(R.string.loadedPercent)));
                        percentText.setText(percentString);
                        String modifyText = ActivityUtil.formatDate(file.lastModified(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        modifiedText.setText(ActivityUtil.appendStringResource(context, R.string.fileModifyTime, new StringBuilder(), modifyText));
                    }
                    String addressText = context.getString(R.string.fileAddress) + filePath;
                    filePathText.setText(addressText);
                    //获取长度，码率，宽高等信息
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // The stream only supplies a descriptor to the retriever; try-with-resources
                    // closes it before the finally block releases the retriever.
                    try (FileInputStream in = new FileInputStream(new File(filePath).getAbsolutePath())) {
                        // A file that cannot be opened or read as media gives duration "0", which
                        // prints as 00:00:00, and width, height and bitrate keep their earlier
                        // values.
                        retriever.setDataSource(in.getFD());
                        durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        Log.v("BatchPopWindow", android.support.v4.media.OutlinedHelpers.builder("getVidInfoDuration 1 :", width, ",", height, ", bps ")
                                .append(bitrate).toString());
                        // Size fields change only when both values are present, so a file with no
                        // video track keeps the sizes passed to the constructor. A non-numeric
                        // value throws NumberFormatException, which the catch treats as a read
                        // failure.
                        if (width != null && height != null) {
                            videoWidth = Integer.parseInt(width);
                            videoHeight = Integer.parseInt(height);
                        }
                    } catch (IOException | RuntimeException e) {
                        durationText = "0";
                    } finally {
                        ActivityUtil.releaseRetriever(retriever);
                    }
                    //设置文件的长度，宽高，码率，解码器等文本信息
                    if (durationText == null || durationText.length() <= 0) {
                        durationText = "00:00:00";
                    } else {
                        //秒数
                        int du = Integer.parseInt(durationText);
                        du = du / 1000;
                        int day = du / (3600 * 24);
                        long h = (du - day * (3600 * 24)) / 3600;
                        long m = (du - day * (3600 * 24) - 3600 * h) / 60;
                        int s = (int) ((du - day * 3600 * 24 - 3600 * h - 60 * m) % 60);
                        StringBuilder dux = new StringBuilder();
                        ActivityUtil.appendFormatAndSuffix("%02d", new Object[]{h}, dux, ":");
                        ActivityUtil.appendFormatAndSuffix("%02d", new Object[]{m}, dux, ":");
                        durationText = ActivityUtil.appendFormatted("%02d", new Object[]{s}, dux);
                    }
                    // From here on durationText is display text with the duration label prefix,
                    // not a number.
                    durationText = ActivityUtil.appendStringResource(context, R.string.duration, new StringBuilder(), durationText);
                    // The resolution prints as width, "x", height, for example 1920x1080, or 0x0
                    // when neither the constructor nor the retriever gave sizes.
                    String infoCurrent = ActivityUtil.setTextAndNewBuilder(durationLabel, durationText).append(context.getString(R.string.videoFrameWidth)).append(videoWidth)
                            .append("x").append(videoHeight).toString();
                    infoCurrent = ActivityUtil.setTextAndNewBuilder(codecLabel, infoCurrent).append(context.getString(R.string.videoCodecText)).append(extraText).toString();
                    infoText.setText(infoCurrent);
                    // %,d groups digits by the default locale, so 4000000 shows as 4,000,000 in
                    // English. This parse sits outside the try, so a value that does not fit in an
                    // int throws out of the handler.
                    String bitText = String.format("%,d", Integer.parseInt(bitrate == null ? "0" : bitrate));
                    String bitrateValue = context.getString(R.string.bitrate) + bitText + " bps";
                    bitrateText.setText(bitrateValue);
                    break;
                }
                // Content-Uri branch for files reached only through a Uri; filePath is still used
                // for the title text.
                case -101: {
                    String fileName = context.getString(R.string.fileName) + filePath;
                    titleText.setText(fileName);
                    DocumentFile file = DocumentFile.fromSingleUri(context, fileUri);//用Uri来进行分析
                    // As in the local branch, a missing document leaves the size, fraction and
                    // time views untouched.
                    if (file.exists()) {
                        String sizeString = ActivityUtil.appendStringResource(context, R.string.fileSize, new StringBuilder(), FileUtil.formatFileSize(file.length()));
                        sizeText.setText(sizeString);
                        double percent = (double) loadedBytes / file.length();
                        String percentString = ActivityUtil.appendFormatted("%.2f", new Object[]{percent}, new StringBuilder().append(context.getString(R.string.loadedPercent)));
                        percentText.setText(percentString);
                        String modifyText = ActivityUtil.formatDate(file.lastModified(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        modifiedText.setText(ActivityUtil.appendStringResource(context, R.string.fileModifyTime, new StringBuilder(), modifyText));
                    }
                    //获取长度，码率，宽高等信息
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String width = null, height = null;
                    // Only RuntimeException is caught, because setDataSource(Context, Uri) reports
                    // unreadable or inaccessible sources with unchecked exceptions.
                    try {
                        retriever.setDataSource(context, fileUri);
                        durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    } catch (RuntimeException e) {
                        durationText = "0";
                    } finally {
                        ActivityUtil.releaseRetriever(retriever);
                    }
                    // Logged after release from the locals, so width and height print as null when
                    // the read failed.
                    android.support.v4.media.OutlinedHelpers.appendAndLogDebug(android.support.v4.media.OutlinedHelpers.builder("getVidInfoDuration 1 :", width, ",", height,
                            ", bps "), bitrate, "BatchPopWindow");
                    // Unlike the local branch, these parses sit outside the try, so a non-numeric
                    // width or height throws out of the handler instead of being absorbed.
                    if (width != null && height != null) {
                        videoWidth = Integer.parseInt(width);
                        videoHeight = Integer.parseInt(height);
                    }
                    //设置文件的长度，宽高，码率，解码器等文本信息
                    if (durationText == null || durationText.length() <= 0) {
                        durationText = "00:00:00";
                    } else {
                        //秒数
                        int du = Integer.parseInt(durationText);
                        du = du / 1000;
                        int day = du / (3600 * 24);
                        long h = (du - day * (3600 * 24)) / 3600;
                        long m = (du - day * (3600 * 24) - 3600 * h) / 60;
                        int s = (int) ((du - day * 3600 * 24 - 3600 * h - 60 * m) % 60);
                        StringBuilder dux = new StringBuilder();
                        ActivityUtil.appendFormatAndSuffix("%02d", new Object[]{h}, dux, ":");
                        ActivityUtil.appendFormatAndSuffix("%02d", new Object[]{m}, dux, ":");
                        durationText = ActivityUtil.appendFormatted("%02d", new Object[]{s}, dux);
                    }
                    durationText = ActivityUtil.appendStringResource(context, R.string.duration, new StringBuilder(), durationText);
                    String infoCurrent = ActivityUtil.setTextAndNewBuilder(durationLabel, durationText).append(context.getString(R.string.videoFrameWidth)).append(videoWidth)
                            .append("x").append(videoHeight).toString();
                    infoCurrent = ActivityUtil.setTextAndNewBuilder(codecLabel, infoCurrent).append(context.getString(R.string.videoCodecText)).append(extraText).toString();
                    infoText.setText(infoCurrent);
                    String bitText = String.format("%,d", Integer.parseInt(bitrate == null ? "0" : bitrate));
                    String bitrateValue = context.getString(R.string.bitrate) + bitText + " bit/s";
                    bitrateText.setText(bitrateValue);
                    break;
                }
            }
            // Returning false lets the Handler go on to call its own handleMessage. The base
            // Handler leaves that empty, so nothing more happens.
            return false;
        }
    });


    /**
     * Nothing here chooses between the -100 and -101 branches; the sender picks one, and a null
     * fileUri leaves the Uri field null.
     */
    public BatchPopWindow(Context context, View anchorView, String filePath, Uri fileUri, int videoWidth, int videoHeight, long loadedBytes, String extraText) {
        this.context = context;
        this.anchorView = anchorView;
        this.filePath = filePath;
        if (fileUri != null) {
            this.fileUri = fileUri;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.loadedBytes = loadedBytes;
        this.extraText = extraText;
    }

    /**
     * Each call inflates a new layout and replaces popupWindow, so listeners that read the field
     * see the newest window.
     */
    public void show() {
        View v = LayoutInflater.from(context).inflate(R.layout.popwindow_saved_info, null);
        popupWindow = new PopupWindow(v,//加载布局
                ViewGroup.LayoutParams.WRAP_CONTENT, //宽
                ViewGroup.LayoutParams.WRAP_CONTENT,//高
                true);//设置可获取焦点
        popupWindow.setContentView(v);
        // With clipping disabled the window is not pushed back inside the screen, which is why the
        // bottom edge is corrected by hand below.
        popupWindow.setClippingEnabled(false);
        popupWindow.setTouchable(true);//可以点击
        popupWindow.setOutsideTouchable(true);

        TextView playItem, shareItem, deleteItem, videoInfoItem, setPathItem;
        playItem = (TextView) ActivityUtil.setPopupBackgroundAndFind(popupWindow, v, R.id.play_item);
        shareItem = ((TextView) v.findViewById(R.id.share_item));
        deleteItem = ((TextView) v.findViewById(R.id.delete_item));
        setPathItem = v.findViewById(R.id.set_path_item);
        videoInfoItem = v.findViewById(R.id.video_info_item);
        // The output-folder item is shown explicitly because this menu serves the batch list,
        // where the download path can be changed.
        setPathItem.setVisibility(View.VISIBLE);//批量下载时，可选择更改下载路径
        //播放文件
        playItem.setOnClickListener(new BatchPlayListener(this));
        //分享文件
        shareItem.setOnClickListener(new BatchShareListener(this));
        //文件详细信息
        videoInfoItem.setOnClickListener(new BatchDetailListener(this));
        //选择下载路径
        setPathItem.setOnClickListener(new BatchOutputFolderListener(this));

        //弹窗左上角出现的位置
        int y = (int) anchorView.getY() + DensityUtil.dip2px(60);
        Log.v("BatchPopWindow", "y is " + y);
        // An anchor near or above the top edge would give a small or negative y, so y is raised to
        // at least 60dp.
        if (y < DensityUtil.dip2px(60)) {
            y = DensityUtil.dip2px(60);
        }
        //获取屏幕高度，判断是否会被底部导航遮挡

        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;//获取屏幕高度
        // The popup is taken to be 200dp tall rather than measured. Continuing the example, 1680 +
        // 600 = 2280 on a 1920-pixel screen moves y up by 360 to 1320.
        int popHeight = DensityUtil.dip2px(200) + y;
        if (popHeight > deviceHeight) {
            y = y - (popHeight - deviceHeight);
        }
        // The horizontal offset is a fixed 125dp from the left. The anchor view only supplies the
        // window token, and the position comes from the computed x and y.
        popupWindow.showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT, DensityUtil.dip2px(125), y);//第一个参数是要依赖的控件
    }
}

/*
 * Keeps a file's path, a byte count and extra text for a row popup menu, and fills the profile
 * dialog when its handler receives message -100. DetailClickListener shows that dialog, stores its
 * text views in the public TextView fields and then posts -100, so the views must be set before
 * the handler runs. The handler reads size, ratio and date from the file on disk, and duration,
 * frame size and bit rate through MediaMetadataRetriever. mPopWindow is not assigned in this class
 * and must be set before end or the menu entries are used.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConcatPopWindow {

    public PopupWindow mPopWindow;
    public Context mContext;
    public View mAnchorView;
    public String mFilePath;
    /**
     * Compared with the file's current length in the profile: 200 MB here against a 50 MB file
     * shows a ratio of 4.00.
     */
    public long progressBytes = 0;
    public int video_width = 0, video_height = 0;
    /**
     * durationText holds, in turn, the raw millisecond string, the HH:mm:ss text and the labelled
     * text; bps keeps the retriever's raw string, or its earlier value if the open fails.
     */
    public String durationText = "0", bps = "0", extraInfo = "";


    public ConcatPopWindow(Context context, View anchorView, String filePath, long size, String info) {
        mContext = context;
        mAnchorView = anchorView;
        mFilePath = filePath;
        progressBytes = size;
        extraInfo = info;
    }

    // The row menu's hidden entries (open dir: the output manager, end) and its share entry
    // (delete).
    public void openDir() {
        new ManageClickListener(this).onClick(mAnchorView);
    }

    public void end() {
        mPopWindow.dismiss();
    }

    public void delete() {
        new ShareClickListener(this).onClick(mAnchorView);
    }

    public TextView titlev;
    public TextView sizev;
    public TextView ratiov;
    public TextView typev;
    public TextView detailv;
    public TextView durv;
    public TextView bpsv;
    public TextView datev;
    public TextView pathv;


    /**
     * Handler(Callback) binds to the looper of the constructing thread, so a ConcatPopWindow must
     * be built on a thread that has one, such as the main thread.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -100: {
                    titlev.setText(mContext.getString(R.string.profile) + mFilePath);
                    File f = new File(mFilePath);
                    // For a missing file the size, ratio and date views keep their layout text;
                    // the title and path are still written.
                    if (f.exists()) {
                        String fsize = FileUtil.formatFileSize(f.length());
                        sizev.setText(mContext.getString(R.string.filesize) + fsize);
                        // Both sides are doubles, so an empty file gives Infinity or NaN instead
                        // of throwing.
                        double ratio = (double) progressBytes / (double) f.length();
                        ratiov.setText(mContext.getString(R.string.etc) + String.format("%.2f", ratio));
                        datev.setText(mContext.getString(R.string.date) + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())));
                    }
                    pathv.setText(mContext.getString(R.string.path) + mFilePath);

                    // A failed open leaves this labelled block early. The extraction is skipped,
                    // but the finally close and the formatting below still run, with durationText
                    // set to 0.
                    readMetadata:
                    {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(new File(mFilePath).getAbsolutePath());
                            // The stream is closed in finally before the extract calls, which
                            // relies on setDataSource being done with the descriptor when it
                            // returns.
                            media.setDataSource(in.getFD());
                        }catch (IOException | RuntimeException ioex){
                            durationText = "0";
                            ActivityUtil.releaseRetriever(media);
                            break readMetadata;
                        }finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        durationText = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String wid = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String high = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        bps = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        Log.v("ConcatPopWindow", "getVidInfoDuration 1 :" + wid + "," + high + ", bps " + bps);

                        ActivityUtil.releaseRetriever(media);

                        // A null width or height becomes 0, shown as 0x0 in the format line.
                        video_width = wid != null ? Integer.parseInt(wid) : 0;
                        video_height = high != null ? Integer.parseInt(high) : 0;
                    }

                    // Example: 125000 ms gives 125 s, 0 h, 2 min and 5 s, shown as 00:02:05. Hours
                    // come from the remainder after whole days, so 90000 s shows 01:00:00.
                    if (durationText != null && durationText.length() > 0) {
                        // milliseconds -> HH:mm:ss
                        int totalSeconds = Integer.parseInt(durationText) / 1000;
                        int days = totalSeconds / 86400;
                        int rest = totalSeconds % 86400;
                        long hours = rest / 3600;
                        rest = rest % 3600;
                        long minutes = rest / 60;
                        int seconds = rest % 60;
                        durationText = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    }else{
                        durationText = "00:00:00";
                    }
                    durationText = mContext.getString(R.string.duration) + durationText;
                    durv.setText(durationText);
                    typev.setText(mContext.getString(R.string.format) + video_width + "x" + video_height);
                    detailv.setText(mContext.getString(R.string.ext) + extraInfo);

                    // %,d inserts the locale's grouping separator, so 1500000 shows as 1,500,000
                    // in an English locale; a null rate shows 0.
                    String bps_format = String.format("%,d", bps != null ? Integer.parseInt(bps) : 0);
                    bpsv.setText(mContext.getString(R.string.bps) + bps_format + " bps");

                    break;
                }
            }

            return false;
        }
    });

}

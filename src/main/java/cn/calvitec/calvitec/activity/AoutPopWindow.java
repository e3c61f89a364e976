/*
 * Builds the per-file action menu for a file in ManageAoutActivity's grid and holds the state its
 * listeners share: the file path, the context, the popup itself and the detail text views. show()
 * inflates the menu and wires play, share, info, rename and delete, and each listener dismisses
 * the popup before acting. The info path fills its text views through the handler below, which
 * reads size, date, duration and bitrate and formats them for display.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AoutPopWindow {

    /**
     * Null until show() runs; the menu listeners dismiss it through this reference.
     */
    public PopupWindow                 popupWindow;
    public View                        anchorView;
    public Context                     context;
    public String                      filePath;
    /**
     * The six text views stay null until AoutInfoListener assigns them from the details dialog.
     */
    public TextView                    nameText;
    public TextView                    timeText;
    public TextView                    pathText;
    public TextView                    sizeText;
    public TextView                    durationText;
    public TextView                    bitrateText;
    /**
     * Raw metadata strings from getMediaInfo; the handler replaces duration with its formatted,
     * labelled text.
     */
    public String                      duration  = "";
    public String                      bitrate   = "";
    /**
     * Refreshed from preferences by AoutConfirmListener before it picks the output folder.
     */
    public boolean                     supportsAndroidR = false; // default is false for Android R

    public AoutPopWindow(Context context, View anchorView, String path) {
        this.context = context;
        this.anchorView = anchorView;
        this.filePath = path;
    }

    /** Shows the file's menu below its row. */
    public void show() {
        View v = LayoutInflater.from(context).inflate(R.layout.popwindow_aout, null);
        // The last argument makes the popup focusable, so together with outside-touchable a tap
        // elsewhere closes it.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        v.findViewById(R.id.aout_play_item).setOnClickListener(new AoutPlayListener(this));
        v.findViewById(R.id.aout_share_item).setOnClickListener(new AoutShareListener(this));
        v.findViewById(R.id.aout_info_item).setOnClickListener(new AoutInfoListener(this));
        v.findViewById(R.id.aout_rename_item).setOnClickListener(new AoutRenameListener(this));
        v.findViewById(R.id.aout_delete_item).setOnClickListener(view -> {
            popupWindow.dismiss();
            final MyDialog dialog = new MyDialog(context);
            dialog.show();
            ((TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id)).setText(R.string.dialog_title);
            ((TextView) dialog.findViewById(R.id.custom_dialog_message_text_view_id))
                    .setText(R.string.manage_aout_activity_dialog_delete_vid);
            dialog.findViewById(R.id.custom_dialog_confirm_button_id).setOnClickListener(button -> {
                dialog.dismiss();
                // The grid is reloaded only after the delete, and only from the confirm button;
                // the context must be a ManageAoutActivity for this cast.
                FileUtil.deleteFile(context, filePath);
                ((ManageAoutActivity) context).new GridviewThumbnailTask().execute();
            });
        });
        popupWindow.showAsDropDown(anchorView);
    }

    // fills the info dialog's text views with the file's details
    public Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == -100) {
                String name = context.getString(R.string.detail_name) + filePath;
                nameText.setText(name);

                File file = new File(filePath);
                // A missing file leaves the size and date views unchanged, while name, path,
                // duration and bitrate are still set.
                if (file.exists()) {
                    String size = context.getString(R.string.detail_size);
                    size += FileUtil.formatFileSize(file.length());
                    sizeText.setText(size);

                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = context.getString(R.string.detail_create_date);
                    // The last-modified time is shown under the detail_create_date label.
                    time += mSimpleDateFormat.format(new Date(file.lastModified()));
                    timeText.setText(time);
                }
                pathText.setText(context.getString(R.string.detail_path) + filePath);

                // getting media duration & bitrate
                getMediaInfo(filePath);

                if (duration == null || duration.length() <= 0) {
                    duration = "00:00:00";
                } else {
                    // Duration metadata is in milliseconds; for example 3725000 gives frms 3725,
                    // hour 1, minutes 125, know 2 and andro 5, shown as 01:02:05.
                    int frms = Integer.parseInt(duration)/1000;
                    int days=frms/86400;

                    frms=frms%86400;
                    long hour = (frms)/3600;

                    int minutes= frms%3600;
                    long know = (minutes)/60;

                    int andro = minutes%60;

                    StringBuilder ts = new StringBuilder();
                    ts.append(String.format("%02d", hour)).append(":");
                    ts.append(String.format("%02d", know)).append(":");
                    ts.append(String.format("%02d", andro));

                    duration = ts.toString();
                }
                duration = context.getString(R.string.detail_duration) + duration;
                durationText.setText(duration);

                String s = (bitrate == null || bitrate.length() <= 0) ? "0"
                        : String.format("%,d", Integer.parseInt(bitrate));
                String bitrateLabel = context.getString(R.string.detail_bitrate) + s + " bps";
                bitrateText.setText(bitrateLabel);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    // reads the video's duration and bitrate
    private void getMediaInfo(String filePath) {
        // If the file cannot be opened or read, this returns without touching duration or bitrate, so
        // their earlier values stay. extractMetadata gives null for a key the file lacks.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            try{
                String filePath_new = new File(filePath).getAbsolutePath();
                FileInputStream inputStream = new FileInputStream(filePath_new);
                try {
                    retr.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
            } catch (IOException | RuntimeException e) {
                return;
            }

            duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            // This outer finally runs on every exit, including the early return above, so the
            // retriever is always released.
            ActivityUtil.releaseRetriever(retr);
        }
    }
}

/*
 * Drives the home screen. onCreate wires the buttons and binds the Transcode service, whose binder
 * arrives later through the connection callback. A picked video comes back in onActivityResult,
 * which opens it as a descriptor and asks the service to probe it. The probe's results return key
 * by key through onMediaInfo and move to the main thread, where they are written both to the info
 * views and to CalviTec's shared static source fields. startMode then reads those fields and the
 * mode radio group to choose the next screen, so it refuses to run until a video has been opened.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;
import cn.calvitec.calvitec.util.FileUtil;

import callback.MediaInfoCallback;

import java.io.FileNotFoundException;

/**
 * The main screen: the first-start guide, the "more" popup and the tools menu that opens the
 * other screens.
 */
public class MainActivity extends Activity implements MediaInfoCallback {
    public static int sRequestFlag;
    /** Request code of the video picker. */
    static final int OPEN_VIDEO_REQUEST = 31415;

    private SharedPreferences prefs;
    /**
     * Kept in a field because each entry's click handler must dismiss the menu it belongs to;
     * every showToolsMenu call replaces it with a new popup.
     */
    private PopupWindow toolsMenu;
    private TranscodeBinderInterface mTranscodeBinder;
    /**
     * Bound to the main looper so probe results from the engine's thread can be handed to the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * mTranscodeBinder stays null until the service connects, and onActivityResult treats a null
     * binder as a failed pick.
     */
    private final TranscodeConnection connection = new TranscodeConnection(binder -> mTranscodeBinder = binder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);

        findViewById(R.id.main_activity_more_image_view).setOnClickListener(
                v -> new RightPopWindow(this, v).showPopup());
        findViewById(R.id.main_activity_vout_image_view).setOnClickListener(
                v -> new LeftPopWindow(this, v).show());
        findViewById(R.id.main_activity_advance_btn_id).setOnClickListener(this::showToolsMenu);
        findViewById(R.id.main_activity_next_btn_id).setOnClickListener(v -> startMode());
        findViewById(R.id.main_activity_open_btn_id).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, OPEN_VIDEO_REQUEST);
        });
        connection.bind(this);

        // The key defaults to true, so the guide shows on every start until it is accepted.
        if (prefs.getBoolean("isAppFirstGuide", true)) {
            showFirstGuide();
        }
    }

    /** Accepting is remembered, so the next start takes the splash's ad path; denying leaves. */
    private void showFirstGuide() {
        Dialog guide = new Dialog(this);
        guide.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guide.setContentView(R.layout.first_guide_dialog);
        // Not cancelable, so back or an outside tap can't close it and one of the two buttons must
        // be chosen.
        guide.setCancelable(false);
        guide.findViewById(R.id.main_activity_fist_guide_accept_btn_id).setOnClickListener(v -> {
            prefs.edit().putBoolean("isAppFirstGuide", false).apply();
            guide.dismiss();
        });
        guide.findViewById(R.id.main_activity_fist_guide_deny_btn_id).setOnClickListener(v -> {
            guide.dismiss();
            finish();
        });
        guide.show();
    }

    /**
     * Next: pro opens the wizard's first step, shortcut its size screen, auto the convert screen,
     * whose button starts the work as in the other modes. The screens show the opened video's name
     * and path and the mode as their title.
     */
    private void startMode() {
        if (CalviTec.inUri == null) {
            Toast.makeText(this, R.string.main_activity_open_file_first_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // A file: URI has a real path; for any other URI its string form is used instead.
        CalviTec.mediaPath = CalviTec.inFilePath != null ? CalviTec.inFilePath : CalviTec.inUri.toString();
        CalviTec.fileName = FileUtil.getFileName(CalviTec.mediaPath);
        // A container code the steps don't name (webm) is checked as the opened video's own.
        CalviTec.defaultContainer = FileUtil.getFileExtension(CalviTec.fileName);
        int checked = ((RadioGroup) findViewById(R.id.main_activity_radiogroup_id)).getCheckedRadioButtonId();
        // The checked button's own label becomes the next screen's title, so renaming the button
        // renames the title.
        CalviTec.activityTitle = ((TextView) findViewById(checked)).getText().toString();
        // Maps the choice to a mode number: pro is 1, shortcut is 2, and any other checked button
        // is 0, the auto mode whose screen is TranscodeActivity.
        CalviTec.workMode = checked == R.id.main_activity_pro_radiobutton_id ? 1
                : checked == R.id.main_activity_shortcut_radiobutton_id ? 2 : 0;
        Class<?> screen = CalviTec.workMode == 1 ? FunctionActivity.class
                : CalviTec.workMode == 2 ? ShortcutActivity.class : TranscodeActivity.class;
        startActivity(new Intent(this, screen));
    }

    private void showToolsMenu(View anchor) {
        View menu = LayoutInflater.from(this).inflate(R.layout.menu_popup_window, null);
        toolsMenu = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        toolsMenu.setOutsideTouchable(true);
        addMenuEntry(menu, R.id.menu_popup_window_batch_btn_id, BatchActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_vid_concat_btn_id, ConcatActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_smb_btn_id, SambaActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_nfs_btn_id, NfsActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_webdav_btn_id, WebDAVActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_mp3_btn_id, ExtractAudioActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_reduce_duration_btn_id, ReduceDurationActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_editor_btn_id, EditorActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_gif_btn_id, GifActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_vid_trans_btn_id, VidTransActivity.class);
        toolsMenu.showAsDropDown(anchor);
    }

    /** A tools-menu entry that opens a screen. */
    private void addMenuEntry(View menu, int entryId, Class<?> screen) {
        menu.findViewById(entryId).setOnClickListener(v -> {
            toolsMenu.dismiss();
            startActivity(new Intent(this, screen));
        });
    }

    /** Probes the picked video; its info comes back through onMediaInfo. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != OPEN_VIDEO_REQUEST) return;
        // A cancelled picker may return no Intent, so data is checked before getData is called.
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null || mTranscodeBinder == null) {
            Toast.makeText(this, R.string.main_activity_open_file_first_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        int inFd;
        try {
            ParcelFileDescriptor p = getContentResolver().openFileDescriptor(uri, "r");
            // detachFd takes the raw descriptor out of the ParcelFileDescriptor, so it stays open
            // after p is dropped and the probe can read it by number; a null p yields 0.
            inFd = p != null ? p.detachFd() : 0;
        } catch (FileNotFoundException e) {
            Toast.makeText(this, R.string.main_activity_open_video_failure_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        CalviTec.inUri = uri;
        // Only file: URIs have a usable path. Content URIs leave inFilePath null, so startMode
        // falls back to the URI string.
        CalviTec.inFilePath = "file".equals(uri.getScheme()) ? uri.getPath() : null;
        // Cleared because key 33 may not arrive for this video, and the previous video's rotation
        // must not carry over.
        CalviTec.srcVideoRotation = "";
        ((TextView) findViewById(R.id.main_activity_fileformat_text_view_id)).setText(R.string.main_activity_parsing_video_text);
        // The input is named by the detached descriptor's number rather than by the URI.
        String[] args = {"ffprobe", "-threads", "4", "-show_format", "-show_streams", "-i", "file://parcelFd:" + inFd};
        // The callback is set before the probe is started, so results have a receiver from the
        // first key.
        mTranscodeBinder.setMediaInfoCallback(this);
        mTranscodeBinder.doFFmpegProbe(args, args.length);
    }

    /** Called on the engine's thread: the views and CalviTec's source fields change on the main thread. */
    @Override
    public void onMediaInfo(int key, String value) {
        handler.post(() -> showMediaInfo(key, value));
    }

    private void showMediaInfo(int key, String value) {
        // Each listed key fills one field; any other key is ignored.
        switch (key) {
            case 13:
                setInfo(R.id.main_activity_duration_text_view_id, R.string.main_activity_duration_text, value);
                break;
            case 14:
                // The raw byte count is kept for later screens, while the view shows it in MiB.
                // For example, 5242880 bytes / 1048576 gives "5.00 MB".
                CalviTec.sourceFileSize = Long.parseLong(value);
                setInfo(R.id.main_activity_filesize_text_view_id, R.string.main_activity_filesize_text,
                        String.format("%.2f MB", CalviTec.sourceFileSize / 1048576.0));
                break;
            case 20:
                CalviTec.formatName = value;
                setInfo(R.id.main_activity_fileformat_text_view_id, R.string.main_activity_fileformat_text, value);
                break;
            case 21:
                // The width is only stored. The resolution line is written when the height
                // arrives, so the width key is expected first; for example, 1920 then 1080 gives
                // "1920x1080".
                CalviTec.srcVideoWidth = Integer.parseInt(value);
                break;
            case 22:
                CalviTec.srcVideoHeight = Integer.parseInt(value);
                setInfo(R.id.main_activity_resolution_text_view_id, R.string.main_activity_resolution_text,
                        CalviTec.srcVideoWidth + "x" + CalviTec.srcVideoHeight);
                break;
            case 24:
                CalviTec.sourceFrameRate = value;
                setInfo(R.id.main_activity_framerate_text_view_id, R.string.main_activity_framerate_text, value);
                break;
            case 30:
                CalviTec.codecName = value;
                setInfo(R.id.main_activity_videoformat_text_view_id, R.string.main_activity_videoformat_text, value);
                break;
            case 33:
                CalviTec.srcVideoRotation = value;
                break;
            case -200:
                // On failure the source is cleared, so startMode refuses again until another video
                // is opened, and every info line is emptied.
                CalviTec.inUri = null;
                CalviTec.inFilePath = null;
                for (int id : new int[] {R.id.main_activity_fileformat_text_view_id, R.id.main_activity_resolution_text_view_id,
                        R.id.main_activity_duration_text_view_id, R.id.main_activity_filesize_text_view_id,
                        R.id.main_activity_framerate_text_view_id, R.id.main_activity_videoformat_text_view_id}) {
                    ((TextView) findViewById(id)).setText("");
                }
                Toast.makeText(this, R.string.main_activity_parse_failure_toast, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * The value is appended directly after the label text, with nothing inserted between them.
     */
    private void setInfo(int viewId, int labelId, String value) {
        ((TextView) findViewById(viewId)).setText(getString(labelId) + value);
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the activity is torn down, pairing the bind in onCreate.
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }
}

/*
 * Lets the user pick a video, shows its first frame, offers a size popup and then turns the video
 * into a GIF by handing an ffmpeg argument list to a bound transcode service. openVideo stores the
 * source size in CalviTec's static fields and sets inputPath and outputPrefix. A size listener
 * then sets the output size and calls showOutputOrStart, which picks outputPath directly or
 * through the overwrite or keep-both dialog. onProgress reports back on the UI thread. The state
 * field keeps a second conversion from starting while one runs, and transcodeBinder must already
 * be set by the service connection before startGifConvert is reached.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;

import callback.ProgressCallback;

import java.io.File;

/**
 * Makes a GIF of a picked video at a chosen size through the Transcode engine. The GIFs go to
 * cn.calvitec/gifout, which the outputs menu lists. States: 100 ready, 101 making.
 */
public class GifActivity extends Activity implements ProgressCallback {
    public TextView statusView;
    /**
     * Set to 101 by whichever path starts a conversion, and set back to 100 by onProgress on
     * failure or completion.
     */
    public int state = 100;
    /**
     * outputPrefix is the gifout folder path plus the video's base name with no extension.
     * outputPath adds ".gif" or a numbered suffix to it.
     */
    public String outputPrefix, outputPath, inputPath;
    public ExoPlayer exoPlayer;
    public View playerView;
    public ImageView thumbView;
    public ProgressBar progressBar;
    /**
     * Stays null until the connection callback below runs. Binding is asynchronous, so it is not
     * set at the moment onCreate returns.
     */
    public TranscodeBinderInterface transcodeBinder;

    private final TranscodeConnection serviceConnection = new TranscodeConnection(binder -> transcodeBinder = binder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        serviceConnection.bind(this);
        statusView = findViewById(R.id.gif_activity_trascode_text_view);
        playerView = findViewById(R.id.gif_activity_player_view);
        thumbView = findViewById(R.id.gif_activity_video_image_view_id);
        progressBar = findViewById(R.id.gif_activity_progressbar_id);
        findViewById(R.id.gif_activity_back_image_view).setOnClickListener(v -> finish());
        findViewById(R.id.main_activity_open_btn_id).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("video/*");
            // The same request code is checked in onActivityResult to recognise this pick.
            startActivityForResult(pick, 31416);
        });
        thumbView.setOnClickListener(v -> playInput());
        findViewById(R.id.main_activity_do_transcode_btn_id).setOnClickListener(this::showSizePopup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with no data or no Uri and is ignored. Otherwise the Uri is
        // turned into a file path by FileUtil before opening.
        if (requestCode == 31416 && data != null && data.getData() != null) {
            openVideo(FileUtil.getPathFromUri(this, data.getData()));
        }
    }

    @Override
    protected void onDestroy() {
        // The player only exists after the first playInput call, hence the null check.
        if (exoPlayer != null) exoPlayer.release();
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /** Reads the size; the first frame is shown as a still (GifShowFrameRunnable). */
    public void openVideo(final String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata can return null, and then parseInt throws a NumberFormatException.
            // setDataSource throws on unreadable paths. Both are RuntimeExceptions, so either case
            // shows the toast and returns.
            CalviTec.srcVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            CalviTec.srcVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.media_not_supported, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Runs on both the success and the error path, so the retriever is released even when
            // the method returns early.
            ActivityUtil.releaseRetriever(retriever);
        }
        // Only reached after both dimensions parsed, so a failed open leaves the previous input
        // and prefix untouched.
        inputPath = path;
        File folder = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/gifout");
        folder.mkdirs();
        // For example, if the base name of the picked file is clip, the prefix becomes the gifout
        // folder path ending in /clip.
        outputPrefix = new File(folder, FileUtil.getFileNameWithoutExtension(path)).getPath();
        statusView.setText("");
        // Decoding a frame can be slow, so it happens off the UI thread. Only the resulting bitmap
        // is posted back for display.
        new Thread(() -> {
            MediaMetadataRetriever frames = new MediaMetadataRetriever();
            try {
                frames.setDataSource(path);
                // The time is in microseconds, so 0 asks for a frame at the start. A null result
                // simply leaves the old still in place.
                Bitmap frame = frames.getFrameAtTime(0);
                if (frame != null) runOnUiThread(new GifShowFrameRunnable(this, frame));
            } finally {
                ActivityUtil.releaseRetriever(frames);
            }
        }).start();
    }

    /** Plays the picked video over its still. */
    private void playInput() {
        // Nothing has been opened yet, so there is nothing to play.
        if (inputPath == null) return;
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(this).build();
            ((PlayerView) playerView).setPlayer(exoPlayer);
        }
        // The media item is set on every call, so a newly opened video replaces the one the reused
        // player had.
        exoPlayer.setMediaItem(MediaItem.fromUri(inputPath));
        exoPlayer.prepare();
        playerView.setVisibility(View.VISIBLE);
        exoPlayer.play();
    }

    private void showSizePopup(View anchor) {
        View view = getLayoutInflater().inflate(R.layout.gif_resolution_popup, null);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.gif_popup_window_160p_text_view_id).setOnClickListener(new GifResolutionListener160(this, popup));
        view.findViewById(R.id.gif_popup_window_200p_text_view_id).setOnClickListener(new GifResolutionListener200(this, popup));
        view.findViewById(R.id.gif_popup_window_240p_text_view_id).setOnClickListener(new GifResolutionListener240(this, popup));
        view.findViewById(R.id.gif_popup_window_280p_text_view_id).setOnClickListener(new GifResolutionListener280(this, popup));
        view.findViewById(R.id.gif_popup_window_320p_text_view_id).setOnClickListener(new GifResolutionListener320(this, popup));
        view.findViewById(R.id.gif_popup_window_360p_text_view_id).setOnClickListener(new GifResolutionListener360(this, popup));
        view.findViewById(R.id.gif_popup_window_480p_text_view_id).setOnClickListener(new GifResolutionListener480(this, popup));
        view.findViewById(R.id.gif_popup_576p_text_view_id).setOnClickListener(new GifResolutionListener576(this, popup));
        view.findViewById(R.id.gif_popup_window_720p_text_view_id).setOnClickListener(new GifResolutionListener720(this, popup));
        view.findViewById(R.id.gif_popup_window_960p_text_view_id).setOnClickListener(new GifResolutionListener960(this, popup));
        view.findViewById(R.id.gif_popup_window_1080p_text_view_id).setOnClickListener(new GifResolutionListener1080(this, popup));
        view.findViewById(R.id.gif_popup_window_original_text_view_id).setOnClickListener(new GifOriginalResolutionListener(this, popup));
        popup.showAsDropDown(anchor);
    }

    /**
     * Every numbered popup choice passes through here. startGifConvert later reads
     * CalviTec.outVideoWidth and outVideoHeight.
     */
    static void updateOutputSize(GifActivity activity, int size) {
        CalviTec.fitOutputToShortSide(size);
    }

    /** Makes the GIF at once, or asks first when it exists (keep both / overwrite). */
    static void showOutputOrStart(GifActivity activity) {
        if (activity.inputPath == null) {
            Toast.makeText(activity, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // A click while a conversion is running is silently ignored.
        if (activity.state == 101) return;
        // The default name is the prefix plus ".gif", for example .../gifout/clip.gif.
        activity.outputPath = activity.outputPrefix + ".gif";
        // With no existing file there is no dialog, and the conversion starts straight away.
        if (!new File(activity.outputPath).exists()) {
            activity.statusView.setText(R.string.status_working);
            activity.state = 101;
            activity.startGifConvert(activity.inputPath, activity.outputPath);
            return;
        }
        // The dialog's cancel button keeps both files by picking a numbered name. Its confirm
        // button overwrites the existing file.
        MyDialog dialog = MyDialog.showFileExists(activity);
        dialog.findViewById(R.id.custom_dialog_cancel_button_id).setOnClickListener(new GifKeepBothListener(activity, dialog));
        dialog.findViewById(R.id.custom_dialog_confirm_button_id).setOnClickListener(new GifOverwriteListener(activity, dialog));
    }

    /** ffmpeg writes the GIF, scaled to the chosen size. */
    public void startGifConvert(String input, String output) {
        // "-y" lets ffmpeg replace an existing file without asking, which the overwrite path
        // depends on. With an output size of 320 by 180, the filter reads "scale=320:180".
        String[] args = {"ffmpeg", "-y", "-i", input, "-vf",
                "scale=" + CalviTec.outVideoWidth + ":" + CalviTec.outVideoHeight, output};
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        // The callback is registered before the transcode call so that progress from the run
        // reaches onProgress.
        transcodeBinder.setProgressCallback(this);
        transcodeBinder.doFFmpegTranscode(args, args.length);
    }

    @Override
    public void onProgress(final int progress) {
        // Progress can arrive on a service thread, so all view and state changes are moved onto
        // the UI thread.
        runOnUiThread(() -> {
            // -200 signals failure. The partly written GIF is deleted and the activity becomes
            // ready again.
            if (progress == -200) {
                progressBar.setVisibility(View.GONE);
                statusView.setText(R.string.gif_activity_transcode_failure_text);
                new File(outputPath).delete();
                state = 100;
            } else if (progress >= 100) {
                progressBar.setVisibility(View.GONE);
                statusView.setText(R.string.gif_activity_done_transcoding_text);
                FileUtil.scanMediaFile(this, outputPath);
                state = 100;
                new GifFinishRunnable(this).run();
            } else {
                // Values from 0 to 99 just move the bar, whose maximum was set to 100 in
                // startGifConvert.
                progressBar.setProgress(progress);
            }
        });
    }
}

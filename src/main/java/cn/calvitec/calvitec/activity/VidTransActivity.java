/*
 * Lets the user pick a video, choose its codecs and have the bound transcode service convert it
 * with an ffmpeg argument list. onCreate binds the service, restores the last radio choices from
 * preferences and wires the listeners that save new ones. onActivityResult stores the chosen Uri,
 * and startTranscode checks its preconditions, resolves the input and output, builds the arguments
 * and starts the job. The transcoding flag is shared by startTranscode, onProgress and onDestroy:
 * it blocks a second start, makes late progress calls do nothing, and decides whether onDestroy
 * cancels a running job.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ProgressCallback;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;

/**
 * Changes a video's codecs: a video is chosen, then its video codec and its audio codec or no audio
 * (the TRANS_PARAM_* preferences, kept for the next visit), and the Transcode service converts it
 * into cn.calvitec/vout as an mp4.
 */
public class VidTransActivity extends Activity implements ProgressCallback {
    /**
     * The request code that onActivityResult matches, so results from other requests are ignored.
     */
    static final int CHOOSE_VIDEO_REQUEST = 1;

    public SharedPreferences prefs;
    public RadioButton h264Radio, h265Radio, mpeg2Radio, mpeg4Radio;
    public RadioButton aacRadio, mp3Radio, mp2Radio, vorbisRadio;
    public RadioButton noAudioRadio;
    public Uri inputUri;
    public String outputPath;
    public boolean transcoding;
    public TranscodeBinderInterface transcodeBinder;
    private TextView statusView;
    private ProgressBar progressBar;

    /**
     * transcodeBinder stays null until the service connects, so until then startTranscode returns
     * without doing anything.
     */
    private final TranscodeConnection connection = new TranscodeConnection(binder -> transcodeBinder = binder);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vid_trans);
        prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
        // The binding made here is undone by unbindService in onDestroy.
        connection.bind(this);

        statusView = findViewById(R.id.vid_trans_activity_transcoding_text_view_id);
        progressBar = findViewById(R.id.vid_trans_activity_progressbar);
        h264Radio = findViewById(R.id.vid_trans_activity_h264_radiobutton_id);
        h265Radio = findViewById(R.id.vid_trans_activity_h265_radiobutton_id);
        mpeg2Radio = findViewById(R.id.vid_trans_activity_mpeg2_radiobutton_id);
        mpeg4Radio = findViewById(R.id.vid_trans_activity_mpeg4_radiobutton_id);
        aacRadio = findViewById(R.id.vid_trans_activity_aac_radiobutton_id);
        mp3Radio = findViewById(R.id.vid_trans_activity_mp3_radiobutton_id);
        mp2Radio = findViewById(R.id.vid_trans_activity_mp2_radiobutton_id);
        vorbisRadio = findViewById(R.id.vid_trans_activity_ogg_radiobutton_id);
        noAudioRadio = findViewById(R.id.vid_trans_activity_noaudio_radiobutton_id);
        // The last choices, checked before the listeners store new ones.
        new RadioButton[]{h264Radio, h265Radio, mpeg2Radio, mpeg4Radio}[prefs.getInt("TRANS_PARAM_VCODEC_KEY", 101) - 101]
                .setChecked(true);
        // The stored code minus 101 is the array index, so 101 to 104 map to aac, mp3, mp2 and
        // vorbis, and the default 101 checks aac; a stored value outside 101 to 104 has no button.
        new RadioButton[]{aacRadio, mp3Radio, mp2Radio, vorbisRadio}[prefs.getInt("TRANS_PARAM_ACODEC_KEY", 101) - 101]
                .setChecked(true);
        RadioGroup audioGroup = findViewById(R.id.vid_trans_activity_noaudio_radiogroup_id);
        // A true flag checks the no-audio button and false checks the has-audio button of the same
        // group.
        audioGroup.check(prefs.getBoolean("TRANS_PARAM_NOAUDIO_KEY", false)
                ? R.id.vid_trans_activity_noaudio_radiobutton_id : R.id.vid_trans_activity_hasaudio_radiobutton_id);
        ((RadioGroup) findViewById(R.id.vid_trans_activity_vcodec_radiogroup_id))
                .setOnCheckedChangeListener(new VideoCodecListener(this));
        ((RadioGroup) findViewById(R.id.vid_trans_activity_acodec_radiogroup_id))
                .setOnCheckedChangeListener(new AudioCodecListener(this));
        audioGroup.setOnCheckedChangeListener(new NoAudioListener(this));

        findViewById(R.id.vid_trans_activity_back_image_view).setOnClickListener(v -> finish());
        // Opens a content chooser limited to video MIME types; the pick comes back to
        // onActivityResult under CHOOSE_VIDEO_REQUEST.
        findViewById(R.id.vid_trans_activity_wenjian_text_view_id).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), CHOOSE_VIDEO_REQUEST));
        findViewById(R.id.vid_trans_activity_do_transcode_btn_id).setOnClickListener(v -> startTranscode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps any earlier inputUri.
        if (requestCode == CHOOSE_VIDEO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            inputUri = data.getData();
            statusView.setText(inputUri.getLastPathSegment());
        }
    }

    /** ffmpeg's command: the chosen video codec, and the chosen audio codec unless "no audio" is. */
    public List<String> buildArgs(String input) {
        // Preferences are read at build time, so the latest listener writes apply; e.g. a video
        // code of 102 with audio on gives ffmpeg -y -i input -c:v VIDEO_CODECS[1] -c:a
        // AUDIO_CODECS[0] outputPath, and -y lets ffmpeg overwrite an existing output.
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", input, "-c:v",
                TranscodeActivity.VIDEO_CODECS[prefs.getInt("TRANS_PARAM_VCODEC_KEY", 101) - 101]));
        if (prefs.getBoolean("TRANS_PARAM_NOAUDIO_KEY", false)) {
            args.add("-an");
        } else {
            args.add("-c:a");
            args.add(TranscodeActivity.AUDIO_CODECS[prefs.getInt("TRANS_PARAM_ACODEC_KEY", 101) - 101]);
        }
        // outputPath must already be set; startTranscode assigns it before calling this.
        args.add(outputPath);
        return args;
    }

    public void startTranscode() {
        if (inputUri == null) {
            Toast.makeText(this, R.string.choose_video, Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap while a job runs, or before the service is bound, does nothing and shows no
        // message.
        if (transcoding || transcodeBinder == null) {
            return;
        }
        String input = TranscodeActivity.openInput(this,
                "file".equals(inputUri.getScheme()) ? inputUri.getPath() : null, inputUri);
        if (input == null) {
            Toast.makeText(this, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        outputPath = TranscodeActivity.buildOutputPath(this, inputUri.getLastPathSegment(), "mp4");
        ((TextView) findViewById(R.id.vid_trans_activity_outfile_path_text_view_id)).setText(outputPath);
        List<String> args = buildArgs(input);
        Log.d("VidTransActivity", "doTranscode : command line : " + args);
        // Set before the job starts so that the first progress call is not dropped and a repeated
        // tap is refused.
        transcoding = true;
        statusView.setText(R.string.vid_trans_activity_transcoding_text);
        progressBar.setProgress(0);
        // The callback is registered before the job starts so that no early progress is lost.
        transcodeBinder.setProgressCallback(this);
        transcodeBinder.doFFmpegTranscode(args.toArray(new String[0]), args.size());
    }

    /** From the service's worker thread: 0..100 and one 100 when done, or -200 on failure. */
    @Override
    public void onProgress(int progress) {
        // Progress arrives on a worker thread, while the views may only be changed on the UI
        // thread.
        runOnUiThread(() -> {
            if (!transcoding) {
                return;
            }
            if (progress == -200) {
                transcoding = false;
                statusView.setText(R.string.transcode_failed);
                return;
            }
            progressBar.setProgress(progress);
            // Clearing the flag before the finish work makes any further 100 fall into the early
            // return above.
            if (progress >= 100) {
                transcoding = false;
                statusView.setText(R.string.transcode_finished);
                new TranscodeFinishRunnable(this).run();
            }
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
        // The service is told to stop only while a job is running; otherwise the activity just
        // unbinds.
        if (transcoding && transcodeBinder != null) {
            transcodeBinder.exitFFmpegTranscode();
        }
        unbindService(connection);
    }
}

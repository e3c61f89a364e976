/*
 * Drives the conversion screens under Robolectric in two ways: clicking through from the main
 * screen with a real generated clip, or starting one screen on its own with CalviTec's static
 * fields set by hand. The screens pass their choices to each other only through those statics, so
 * each test starts from the state the @Before method writes, and later screens read what earlier
 * clicks stored. A move to the next screen is followed by reading the intent the current screen
 * started and building that activity afresh. A finished conversion is checked by probing the
 * output file's streams and format.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Converting one video in each mode from the main screen, and the rules the wizard rests on: step
 * order, the upscale warning, impossible combinations, the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * Holds the generated source clips; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test, so a test that starts a single screen sees a 640x480 source, no step
     * ticked and container code 101, unless it sets its own values.
     */
    @Before
    public void openedVideo() {
        // What opening a 640x480 video and pressing next on the main screen store.
        CalviTec.inFilePath = "/sdcard/in.mp4";
        CalviTec.fileName = "in.mp4";
        CalviTec.srcVideoWidth = 640;
        CalviTec.srcVideoHeight = 480;
        CalviTec.sourceFrameRate = "25";
        // The statics outlive a test: start each from nothing ticked.
        CalviTec.resolutionSelected = CalviTec.videoQualitySelected = CalviTec.frameRateSelected = false;
        CalviTec.formatSelected = CalviTec.vcodecSelected = CalviTec.acodecSelected = false;
        CalviTec.transcodeSelected = false;
        CalviTec.containerFormat = 101;
    }

    /**
     * setup() takes the activity through create, start and resume, and the empty intent means the
     * screen reads only the statics.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as a started activity or a
     * toast, before the caller checks the result.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the click started, started in turn; null when none was. */
    private static Activity clickNext(Activity screen, int id) throws Exception {
        click(screen, id);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A null result means the screen stayed where it was, as in the hint and warning tests
        // below.
        if (next == null) return null;
        // Robolectric only records the started intent, so the class it names is loaded by name and
        // built as a new, fully set up activity.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
    }

    /** Opens a made 640x480 video on the main screen through its picker and picks a mode. */
    private MainActivity openAndPick(int modeRadio) {
        File video = TestMedia.video(folder.getRoot(), "clip.mp4", 640, 480, 2, true);
        TestMedia.registerTranscode();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.pick(main, R.id.main_activity_open_btn_id, video);
        // The resolution label fills only once the picked file has been read, so the mode is
        // picked after that, waiting at most 20 s.
        TestMedia.waitFor(() -> text(main, R.id.main_activity_resolution_text_view_id).length() > 0, 20000);
        click(main, modeRadio);
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Presses convert and waits for the result; gives the output file. */
    private static File convert(Activity screen) {
        // Callers pass whatever clickNext returned, so a wrong next screen fails here with a cast
        // error.
        TranscodeActivity transcode = (TranscodeActivity) screen;
        click(transcode, R.id.transcode_activity_do_transcode_btn_id);
        // Waits up to 60 s for the transcoding flag to clear; the progress and result checks then
        // confirm that the run succeeded.
        TestMedia.waitFor(() -> !transcode.transcoding, 60000);
        assertEquals("100%", text(transcode, R.id.transcode_activity_progress_text_view_id));
        assertEquals(View.VISIBLE, transcode.findViewById(R.id.transcode_activity_result_id).getVisibility());
        return new File(transcode.outputPath);
    }

    @Test
    public void proModeConvertsWithTheChosenSteps() throws Exception {
        // Pro mode leads to the function screen, where the five ticked boxes decide which screens
        // follow.
        Activity step = clickNext(openAndPick(R.id.main_activity_pro_radiobutton_id), R.id.main_activity_next_btn_id);
        for (int box : new int[]{R.id.function_check_box_resolution, R.id.function_check_box_video_quality,
                R.id.function_check_box_format, R.id.function_check_box_vcodec, R.id.function_check_box_acodec}) {
            click(step, box);
        }
        step = clickNext(step, R.id.function_next_step_button);
        // On the 640x480 source the 360 option keeps the 4:3 shape, 360 × 640 / 480 = 480, so the
        // probe below expects 480,360.
        click(step, R.id.radio_360w);
        // The resolution screen leads to the quality screen, which is passed with its default
        // choice.
        step = clickNext(clickNext(step, R.id.right_button), R.id.btn_next_step);
        click(step, R.id.format_radio_button_mkv);
        step = clickNext(step, R.id.format_next_step_button);
        click(step, R.id.activity_vcodec_vcodecRadioButtonH264);
        step = clickNext(step, R.id.activity_vcodec_nextStepBtn);
        click(step, R.id.acodec_radio_aac);
        File out = convert(clickNext(step, R.id.btn_acodec_next_step));

        // The mkv container replaces the source extension, so clip.mp4 becomes clip.mkv.
        assertEquals("clip.mkv", out.getName());
        // The probe prints width and height on separate lines, and joining them with a comma gives
        // one string to compare.
        assertEquals("480,360", TestMedia.probe(out, "stream=width,height", "v:0").replace('\n', ','));
        assertTrue(TestMedia.probe(out, "format=format_name", null).startsWith("matroska"));
        assertEquals("h264", TestMedia.probe(out, "stream=codec_name", "v:0"));
        assertEquals("aac", TestMedia.probe(out, "stream=codec_name", "a:0"));
    }

    @Test
    public void shortcutModeConvertsToTheChosenSize() throws Exception {
        Activity shortcut = clickNext(openAndPick(R.id.main_activity_shortcut_radiobutton_id),
                R.id.main_activity_next_btn_id);
        // 240 keeps the source shape too: 240 × 640 / 480 = 320.
        click(shortcut, R.id.shortcutbar_rbtn240_id);
        File out = convert(clickNext(shortcut, R.id.next_step_btn_id));
        assertEquals("clip.mp4", out.getName());
        assertEquals("320,240", TestMedia.probe(out, "stream=width,height", "v:0").replace('\n', ','));
    }

    /** Auto converts at once; the result can be played, shared, inspected, and left for the main screen. */
    @Test
    public void autoModeConvertsAndOffersTheResult() throws Exception {
        MainActivity main = openAndPick(R.id.main_activity_auto_radiobutton_id);
        // Auto mode goes from the main screen straight to conversion, with no wizard steps.
        TranscodeActivity transcode = (TranscodeActivity) clickNext(main, R.id.main_activity_next_btn_id);
        File out = convert(transcode);
        assertEquals("640,480", TestMedia.probe(out, "stream=width,height", "v:0").replace('\n', ','));

        click(transcode, R.id.transcode_activity_result_play_video_btn_id);
        Intent play = shadowOf(transcode).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(TestMedia.providerUri(out), play.getData());
        // Reading the URI through the content resolver yields as many bytes as the file holds, so
        // the provider serves this very output.
        try (InputStream played = transcode.getContentResolver().openInputStream(play.getData())) {
            assertEquals(out.length(), played.readAllBytes().length);
        }
        click(transcode, R.id.transcode_activity_result_share_btn_id);
        // Sharing goes through a chooser whose EXTRA_INTENT carries the send intent, with the
        // file's URI as its stream.
        Intent share = shadowOf(transcode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TestMedia.providerUri(out), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(transcode, R.id.transcode_activity_result_video_info_btn_id);
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog fills its fields after reading the file, so the test waits up to 20 s
        // for the resolution text.
        TestMedia.waitFor(() -> ((TextView) info.findViewById(R.id.video_info_popup_resolution_text_view_id))
                .getText().length() > 0, 20000);
        assertEquals("Resolution: 640x480",
                ((TextView) info.findViewById(R.id.video_info_popup_resolution_text_view_id)).getText().toString());
        assertEquals("Name: clip.mp4",
                ((TextView) info.findViewById(R.id.video_info_popup_file_name_text_view_id)).getText().toString());

        // Going back ends only the conversion screen; the main activity built in openAndPick stays
        // open.
        click(transcode, R.id.transcode_activity_result_back_main_activity_btn_id);
        assertTrue(transcode.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void untickedStepsAreSkippedInTheCodesOrder() throws Exception {
        // Started on its own, the function screen reads the statics the @Before method set, with
        // every box unticked.
        FunctionActivity function = start(FunctionActivity.class);
        click(function, R.id.function_check_box_format);
        click(function, R.id.function_check_box_acodec);
        Activity format = clickNext(function, R.id.function_next_step_button);
        assertTrue(format instanceof FormatActivity);
        click(format, R.id.format_radio_button_ts);
        // With only format and audio codec ticked, the screen after format skips the video codec
        // step.
        Activity acodec = clickNext(format, R.id.format_next_step_button);
        assertTrue("the video codec step is skipped", acodec instanceof AcodecActivity);
        // Picking ts stored 103 in place of the 101 set before the test.
        assertEquals(103, CalviTec.containerFormat);
        assertTrue(clickNext(acodec, R.id.btn_acodec_next_step) instanceof TranscodeActivity);
    }

    @Test
    public void nothingTickedStaysWithAHint() throws Exception {
        FunctionActivity function = start(FunctionActivity.class);
        assertNull(clickNext(function, R.id.function_next_step_button));
        assertEquals(function.getString(R.string.function_selsect_function_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upscaleWarnsAndOnlyContinueGoesOn() throws Exception {
        // Resolution is the only step ticked, so the screen after it is the conversion screen.
        CalviTec.resolutionSelected = true;
        ResolutionActivity resolution = start(ResolutionActivity.class);
        // The 720 option gives a width of 720 × 640 / 480 = 960, wider than the 640 source, so
        // pressing next shows a warning instead of moving on.
        click(resolution, R.id.radio_720w);
        assertEquals(105, CalviTec.resolutionCode);
        assertEquals(960, CalviTec.outVideoWidth);
        assertNull(clickNext(resolution, R.id.right_button));
        Dialog warning = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing, so the user stays on the resolution step.
        warning.findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertFalse(warning.isShowing());
        assertNull(shadowOf(resolution).getNextStartedActivity());

        click(resolution, R.id.right_button);
        // Confirm starts the conversion screen directly, because no later step is ticked.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(TranscodeActivity.class.getName(),
                shadowOf(resolution).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void impossibleCombinationsWarnAndStay() throws Exception {
        // The video codec is checked against the container chosen earlier: container 102 with MP2
        // video is refused with an unsupported-file toast.
        CalviTec.containerFormat = 102;
        VcodecActivity vcodec = start(VcodecActivity.class);
        click(vcodec, R.id.activity_vcodec_vcodecRadioButtonMP2);
        assertNull(clickNext(vcodec, R.id.activity_vcodec_nextStepBtn));
        assertEquals(vcodec.getString(R.string.str_unknown_supported_file), ShadowToast.getTextOfLatestToast());

        // The audio step runs a similar check: container 104 with mp3 audio gets its own error
        // toast.
        CalviTec.containerFormat = 104;
        AcodecActivity acodec = start(AcodecActivity.class);
        click(acodec, R.id.acodec_radio_mp3);
        assertNull(clickNext(acodec, R.id.btn_acodec_next_step));
        assertEquals(acodec.getString(R.string.format_or_audio_encoder_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pressing convert fills ffmpegArgs, and only the first argCount entries count. The fixed
     * parts are checked here: ffmpeg, -y and -threads at 0 to 2, the thread count at 3 left
     * unchecked, input and muxing queue at 4 to 7, and the output path last. Only the options
     * between them are returned.
     */
    private static String[] command(TranscodeActivity transcode) {
        click(transcode, R.id.transcode_activity_do_transcode_btn_id);
        String[] args = Arrays.copyOf(transcode.ffmpegArgs, transcode.argCount);
        assertArrayEquals(new String[]{"ffmpeg", "-y", "-threads"}, Arrays.copyOf(args, 3));
        assertArrayEquals(new String[]{"-i", "/sdcard/in.mp4", "-max_muxing_queue_size", "1024"},
                Arrays.copyOfRange(args, 4, 8));
        assertEquals(transcode.outputPath, args[args.length - 1]);
        return Arrays.copyOfRange(args, 8, args.length - 1);
    }

    @Test
    public void codesBecomeFfmpegArguments() {
        // Work mode 1 with these codes gives scaling to 480x360, x264 baseline, CRF 40, MP3 audio
        // and 30 fps, and container 105 gives an output path ending in .mkv.
        CalviTec.workMode = 1;
        CalviTec.resolutionCode = 102;
        CalviTec.outVideoWidth = 480;
        CalviTec.outVideoHeight = 360;
        CalviTec.videoCodec = 101;
        CalviTec.videoProfile = 1;
        CalviTec.videoQuality = 101;
        CalviTec.audioCodec = 102;
        CalviTec.frameRate = 104;
        CalviTec.containerFormat = 105;
        TranscodeActivity pro = start(TranscodeActivity.class);
        // Output goes to cn.calvitec/vout under the input's base name.
        assertTrue(pro.outputPath.endsWith("cn.calvitec/vout/in.mkv"));
        assertArrayEquals(new String[]{"-vf", "scale=480:360", "-c:v", "libx264", "-profile:v", "baseline",
                "-preset", "medium", "-crf", "40", "-c:a", "libmp3lame", "-r", "30"}, command(pro));

        // Codes 100 for frame rate and resolution add no -r or -vf option, and quality 103 gives
        // -q:v 2 in place of preset and CRF, with no profile even though videoProfile is still 1.
        CalviTec.videoCodec = 103;
        CalviTec.videoQuality = 103;
        CalviTec.audioCodec = 104;
        CalviTec.frameRate = 100;
        CalviTec.resolutionCode = 100;
        assertArrayEquals(new String[]{"-c:v", "mpeg2video", "-q:v", "2", "-c:a", "libvorbis"},
                command(start(TranscodeActivity.class)));

        // The shortcut mode scales to its own size and leaves the wizard's codes alone.
        CalviTec.workMode = 2;
        // The scale 480:360 below equals the outVideo values still set above, and the shortcut
        // uses CRF 31 with AAC and an .mp4 name whatever the wizard codes hold.
        TranscodeActivity shortcut = start(TranscodeActivity.class);
        assertTrue(shortcut.outputPath.endsWith("cn.calvitec/vout/in.mp4"));
        assertArrayEquals(new String[]{"-vf", "scale=480:360", "-c:v", "libx264", "-preset", "medium", "-crf", "31",
                "-c:a", "aac"}, command(shortcut));

        // Work mode 0 gets x264 at CRF 23 with AAC and no scaling.
        CalviTec.workMode = 0;
        assertArrayEquals(new String[]{"-c:v", "libx264", "-preset", "medium", "-crf", "23", "-c:a", "aac"},
                command(start(TranscodeActivity.class)));
    }
}

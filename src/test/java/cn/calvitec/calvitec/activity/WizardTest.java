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

import cn.calvitec.calvitec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules the wizard rests on: step order, the upscale warning, impossible combinations, the command. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    @Before
    public void openedVideo() {
        // What opening a 640x480 video on the main screen stores.
        CalviTec.inFilePath = "/sdcard/in.mp4";
        CalviTec.srcVideoWidth = 640;
        CalviTec.srcVideoHeight = 480;
        CalviTec.sourceFrameRate = "25";
        // The statics outlive a test: start each from nothing ticked.
        CalviTec.resolutionSelected = CalviTec.videoQualitySelected = CalviTec.frameRateSelected = false;
        CalviTec.formatSelected = CalviTec.vcodecSelected = CalviTec.acodecSelected = false;
        CalviTec.transcodeSelected = false;
        CalviTec.containerFormat = 101;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the click started, started in turn; null when none was. */
    private static Activity clickNext(Activity screen, int id) throws Exception {
        click(screen, id);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) return null;
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
    }

    @Test
    public void untickedStepsAreSkippedInTheCodesOrder() throws Exception {
        FunctionActivity function = start(FunctionActivity.class);
        click(function, R.id.function_check_box_format);
        click(function, R.id.function_check_box_acodec);
        Activity format = clickNext(function, R.id.function_next_step_button);
        assertTrue(format instanceof FormatActivity);
        click(format, R.id.format_radio_button_ts);
        Activity acodec = clickNext(format, R.id.format_next_step_button);
        assertTrue("the video codec step is skipped", acodec instanceof AcodecActivity);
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
        CalviTec.resolutionSelected = true;
        ResolutionActivity resolution = start(ResolutionActivity.class);
        click(resolution, R.id.radio_720w);
        assertEquals(105, CalviTec.resolutionCode);
        assertEquals(960, CalviTec.outVideoWidth);
        assertNull(clickNext(resolution, R.id.right_button));
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertFalse(warning.isShowing());
        assertNull(shadowOf(resolution).getNextStartedActivity());

        click(resolution, R.id.right_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(TranscodeActivity.class.getName(),
                shadowOf(resolution).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void impossibleCombinationsWarnAndStay() throws Exception {
        CalviTec.containerFormat = 102;
        VcodecActivity vcodec = start(VcodecActivity.class);
        click(vcodec, R.id.activity_vcodec_vcodecRadioButtonMP2);
        assertNull(clickNext(vcodec, R.id.activity_vcodec_nextStepBtn));
        assertEquals(vcodec.getString(R.string.str_unknown_supported_file), ShadowToast.getTextOfLatestToast());

        CalviTec.containerFormat = 104;
        AcodecActivity acodec = start(AcodecActivity.class);
        click(acodec, R.id.acodec_radio_mp3);
        assertNull(clickNext(acodec, R.id.btn_acodec_next_step));
        assertEquals(acodec.getString(R.string.format_or_audio_encoder_error), ShadowToast.getTextOfLatestToast());
    }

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
        assertTrue(pro.outputPath.endsWith("cn.calvitec/vout/in.mkv"));
        assertArrayEquals(new String[]{"-vf", "scale=480:360", "-c:v", "libx264", "-profile:v", "baseline",
                "-preset", "medium", "-crf", "40", "-c:a", "libmp3lame", "-r", "30"}, command(pro));

        CalviTec.videoCodec = 103;
        CalviTec.videoQuality = 103;
        CalviTec.audioCodec = 104;
        CalviTec.frameRate = 100;
        CalviTec.resolutionCode = 100;
        assertArrayEquals(new String[]{"-c:v", "mpeg2video", "-q:v", "2", "-c:a", "libvorbis"},
                command(start(TranscodeActivity.class)));

        // The shortcut mode scales to its own size and leaves the wizard's codes alone.
        CalviTec.workMode = 2;
        TranscodeActivity shortcut = start(TranscodeActivity.class);
        assertTrue(shortcut.outputPath.endsWith("cn.calvitec/vout/in.mp4"));
        assertArrayEquals(new String[]{"-vf", "scale=480:360", "-c:v", "libx264", "-preset", "medium", "-crf", "31",
                "-c:a", "aac"}, command(shortcut));

        CalviTec.workMode = 0;
        assertArrayEquals(new String[]{"-c:v", "libx264", "-preset", "medium", "-crf", "23", "-c:a", "aac"},
                command(start(TranscodeActivity.class)));
    }
}

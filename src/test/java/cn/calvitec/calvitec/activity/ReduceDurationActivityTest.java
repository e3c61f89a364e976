/*
 * Runs ReduceDurationActivity against the transcoder registered by TestMedia, on clips generated
 * into a temporary folder. The helpers act as a person would: pick chooses a file and waits for
 * its probe, and drag moves the rate bar and reports it as a user change. startAndWait presses
 * convert and waits for the finished status, and command reads back the arguments the screen
 * built. The tests check how the bar maps to speed, new duration, setpts and atempo, along with
 * muting, the refusal of rate 1 and the overwrite prompt with its free-name choice. Screen state
 * is read through its fields and the static CalviTec values, which @Before clears.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReduceDurationActivityTest {
    /**
     * Each test's generated clips are created here and removed with the folder afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by each test before any helper runs; every helper reads it.
     */
    private ReduceDurationActivity screen;

    @Before
    public void engine() {
        // Transcoding is registered, and the static input path and URI are cleared so a test does
        // not open with a file left by an earlier one.
        TestMedia.registerTranscode();
        CalviTec.inFilePath = null;
        CalviTec.inUri = null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the file with the screen's chooser and waits for its probe's last key (30, the codec). */
    private void pick(File file) {
        // Cleared first so the wait below ends only once this file's probe has set it again.
        CalviTec.codecName = null;
        // The chooser must have been started for a result with request code 31415.
        assertEquals(31415, TestMedia.pick(screen, R.id.btn_choose_video, file).requestCode);
        TestMedia.waitFor(() -> CalviTec.codecName != null, 20000);
        assertEquals(screen.getString(R.string.src_read_complete), text(screen, R.id.tv_status));
    }

    /** Drags the rate bar as a person: 100 is 1x, 0 is 2x. */
    private void drag(int progress) {
        SeekBar bar = screen.findViewById(R.id.play_rate_seek_bar);
        bar.setProgress(progress);
        // setProgress alone reports the change as not from the user; calling the listener with
        // fromUser true is what a drag does. For example, 50 gives 1.5x and 0 gives 2.00x.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private void startAndWait() {
        screen.findViewById(R.id.btn_transcode).performClick();
        // Waits up to 60 seconds for the finished status; the output and command are read only
        // after that.
        TestMedia.waitFor(() -> text(screen, R.id.tv_status).equals(screen.getString(R.string.transcode_finished)), 60000);
    }

    private List<String> command() {
        // Only the first argIndex entries are the command the screen filled in, so the rest of
        // ffmpegArgs is left out.
        return Arrays.asList(screen.ffmpegArgs).subList(0, screen.argIndex);
    }

    @Test
    public void doublingTheRateOfTheOpenedVideoHalvesItAndItsSound() {
        File clip = TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 10, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file is opened on the main screen and the tools-menu entry passes it on, so no pick
        // happens on this screen.
        TestMedia.pick(main, R.id.main_activity_open_btn_id, clip);
        TestMedia.waitFor(() -> text(main, R.id.main_activity_videoformat_text_view_id).length() > 0, 20000);

        CalviTec.codecName = null;
        // Cleared before the screen opens so the wait covers its own probe; ffDuration 10 confirms
        // the 10-second clip was read.
        screen = TestMedia.openFromToolsMenu(main, R.id.menu_popup_window_reduce_duration_btn_id, ReduceDurationActivity.class);
        TestMedia.waitFor(() -> CalviTec.codecName != null, 20000);
        assertEquals(10, screen.ffDuration);
        assertTrue(text(screen, R.id.tv_file_size).startsWith(screen.getString(R.string.detail_size)));
        drag(0);
        assertEquals("Speed: 2.00x", text(screen, R.id.tv_play_rate));
        // 10 seconds at 2x: 10 / 2 = 5 seconds, shown as 0:00:05.
        assertEquals("New duration: 0:00:05", text(screen, R.id.tv_out_duration));
        startAndWait();

        File out = new File(screen.outFilePath);
        assertTrue(out.getName().startsWith("clip_"));
        float duration = Float.parseFloat(TestMedia.probe(out, "format=duration", null));
        // The output lasts about 5 seconds, within 0.3, and its first audio stream is AAC
        // shortened to the same length, so the sound is sped up with the picture.
        assertEquals(5.0, duration, 0.3);
        assertEquals("aac", TestMedia.probe(out, "stream=codec_name", "a:0"));
        assertEquals(5.0, Float.parseFloat(TestMedia.probe(out, "stream=duration", "a:0")), 0.3);
    }

    @Test
    public void setptsAndAtempoFollowTheRate() {
        screen = Robolectric.buildActivity(ReduceDurationActivity.class).setup().get();
        pick(TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 2, true));
        drag(50);
        startAndWait();
        // Progress 50 is 1.5x: setpts takes 1 / 1.5 = 0.666…, written as 0.67, while atempo takes
        // the rate 1.5 itself.
        assertTrue(command().contains("setpts=0.67*PTS"));
        assertTrue(command().contains("atempo=1.5"));

        // Mute is switched on before the second pick and stays on for it; at 2x setpts is 0.5.
        screen.findViewById(R.id.tv_mute_audio).performClick();
        pick(TestMedia.video(folder.getRoot(), "other.mp4", 320, 240, 2, true));
        drag(0);
        startAndWait();
        assertTrue(command().contains("setpts=0.5*PTS"));
        assertTrue(command().contains("-an"));
        // With sound muted the command drops audio with -an and builds no -af filter, and probing
        // the audio streams returns nothing.
        assertFalse(command().contains("-af"));
        assertEquals("", TestMedia.probe(new File(screen.outFilePath), "stream=codec_name", "a"));
    }

    @Test
    public void rateOneIsRefused() {
        screen = Robolectric.buildActivity(ReduceDurationActivity.class).setup().get();
        pick(TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 2, true));
        screen.findViewById(R.id.btn_transcode).performClick();
        // With the bar untouched the rate is 1x, so converting is refused with the not_support
        // toast and no output file is written, though pick already set its path.
        assertEquals(screen.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(screen.outFilePath).exists());
    }

    @Test
    public void anExistingOutputAsksToOverwriteAndTheNextPickGetsAFreeName() throws Exception {
        screen = Robolectric.buildActivity(ReduceDurationActivity.class).setup().get();
        File clip = TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 2, true);
        pick(clip);
        // pick sets outFilePath; creating an empty file there makes the next convert meet an
        // existing output.
        String first = screen.outFilePath;
        assertTrue(first.endsWith(".mp4"));
        assertTrue(new File(first).createNewFile());

        drag(0);
        screen.findViewById(R.id.btn_transcode).performClick();
        assertEquals(screen.getString(R.string.newFileExists), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_dialog_message_text_view_id)).getText().toString());
        // Cancelling the overwrite dialog leaves the empty file at length 0, so nothing was
        // converted.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertEquals(0, new File(first).length());

        pick(clip);
        // With the first name taken, picking the same clip again inserts (1) before the extension:
        // …/clip_….mp4 becomes …/clip_…(1).mp4.
        assertEquals(first.replace(".mp4", "(1).mp4"), screen.outFilePath);
    }
}

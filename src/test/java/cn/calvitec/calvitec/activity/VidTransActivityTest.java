/*
 * Tests VidTransActivity, which re-encodes a chosen video with the video and audio codec picked by
 * radio buttons. Each test opens it from the main screen's tools menu and clicks buttons. It then
 * either reads the ffmpeg argument list from buildArgs or runs a real conversion and probes the
 * result. convert picks a file with the screen's own chooser, taps convert, waits until the status
 * text equals the given end string, and returns the file at outputPath. screen holds the activity
 * opened last, and click, status and after all act on it, so openFromMenu must run first.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VidTransActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VidTransActivity screen;

    @Before
    public void engine() {
        // Runs before every test, since any of them may start a conversion.
        TestMedia.registerTranscode();
    }

    /** Main screen, tools menu, "change codecs": as a person opens the screen. */
    private VidTransActivity openFromMenu() {
        // Kept in a field so the helpers act on the screen opened last.
        screen = TestMedia.openFromToolsMenu(R.id.menu_popup_window_vid_trans_btn_id, VidTransActivity.class);
        return screen;
    }

    private void click(int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.vid_trans_activity_transcoding_text_view_id)).getText().toString();
    }

    /** Chooses the file with the screen's chooser, converts it and waits for the status that ends it. */
    private File convert(File file, int endStatus) {
        TestMedia.pick(screen, R.id.vid_trans_activity_wenjian_text_view_id, file);
        click(R.id.vid_trans_activity_do_transcode_btn_id);
        // Waits up to 60 seconds; a status that never matches fails the wait.
        TestMedia.waitFor(() -> status().equals(screen.getString(endStatus)), 60000);
        // outputPath is read even after a failure, so tests can check whether the file exists.
        return new File(screen.outputPath);
    }

    private File convert(File clip) {
        return convert(clip, R.string.transcode_finished);
    }

    /** The argument after the given option in the command the screen would run now. */
    private String after(String option) {
        List<String> args = screen.buildArgs("in.mp4");
        // For example, ["-c:v", "libx265", ...] gives "libx265". An option that is absent, such as
        // "-c:a" after choosing no audio, gives null.
        return args.contains(option) ? args.get(args.indexOf(option) + 1) : null;
    }

    @Test
    public void convertsAChosenVideoToH265AndMp3() {
        openFromMenu();
        click(R.id.vid_trans_activity_h265_radiobutton_id, R.id.vid_trans_activity_mp3_radiobutton_id);
        File out = convert(TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 2, true));
        // The output goes into the app's vout folder under the input's name.
        assertTrue(out.getPath().endsWith("cn.calvitec/vout/clip.mp4"));
        assertEquals("hevc", TestMedia.probe(out, "stream=codec_name", "v:0"));
        assertEquals("mp3", TestMedia.probe(out, "stream=codec_name", "a:0"));
    }

    @Test
    public void eachChoiceGivesItsEncoderAndNoAudioDropsTheSound() {
        openFromMenu();
        int[] video = {R.id.vid_trans_activity_h264_radiobutton_id, R.id.vid_trans_activity_h265_radiobutton_id,
                R.id.vid_trans_activity_mpeg2_radiobutton_id, R.id.vid_trans_activity_mpeg4_radiobutton_id};
        // Listed in the same order as the radio ids, so the i-th button must give the i-th
        // encoder.
        String[] videoEncoders = {"libx264", "libx265", "mpeg2video", "mpeg4"};
        for (int i = 0; i < video.length; i++) {
            click(video[i]);
            assertEquals(videoEncoders[i], after("-c:v"));
        }
        int[] audio = {R.id.vid_trans_activity_aac_radiobutton_id, R.id.vid_trans_activity_mp3_radiobutton_id,
                R.id.vid_trans_activity_mp2_radiobutton_id, R.id.vid_trans_activity_ogg_radiobutton_id};
        String[] audioEncoders = {"aac", "libmp3lame", "mp2", "libvorbis"};
        for (int i = 0; i < audio.length; i++) {
            click(audio[i]);
            assertEquals(audioEncoders[i], after("-c:a"));
        }
        // Choosing no audio drops the audio codec option and adds "-an".
        click(R.id.vid_trans_activity_noaudio_radiobutton_id);
        assertNull(after("-c:a"));
        assertTrue(screen.buildArgs("in.mp4").contains("-an"));

        File clip = TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 2, true);
        // mpeg4, the last video choice made in the loop, is still checked, so the output is probed
        // for it.
        File out = convert(clip);
        assertEquals("mpeg4", TestMedia.probe(out, "stream=codec_name", "v:0"));
        // An empty probe result for "a" means the output has no audio stream.
        assertEquals("", TestMedia.probe(out, "stream=codec_name", "a"));
        // a second conversion of the same video keeps the first output
        assertEquals(out.getPath().replace(".mp4", "(1).mp4"), convert(clip).getPath());
        assertTrue(out.exists());
    }

    @Test
    public void theChoicesAreStillCheckedOnTheNextVisit() {
        openFromMenu();
        click(R.id.vid_trans_activity_mpeg2_radiobutton_id, R.id.vid_trans_activity_ogg_radiobutton_id,
                R.id.vid_trans_activity_noaudio_radiobutton_id);
        // The back button finishes the screen, so the choices must outlast the activity.
        click(R.id.vid_trans_activity_back_image_view);
        assertTrue(screen.isFinishing());

        openFromMenu();
        for (int id : new int[]{R.id.vid_trans_activity_mpeg2_radiobutton_id, R.id.vid_trans_activity_ogg_radiobutton_id,
                R.id.vid_trans_activity_noaudio_radiobutton_id}) {
            // A new activity shows the previous visit's choices checked.
            assertTrue(((RadioButton) screen.findViewById(id)).isChecked());
        }
        assertEquals("mpeg2video", after("-c:v"));
        assertTrue(screen.buildArgs("in.mp4").contains("-an"));
    }

    @Test
    public void aFileThatIsNotAVideoEndsInFailure() throws Exception {
        openFromMenu();
        File notes = folder.newFile("notes.mp4");
        // The .mp4 name lets the chooser accept the file, while its text content makes the encoder
        // fail.
        Files.writeString(notes.toPath(), "not a video");
        // Waits for the failed status, then checks that no output file is left and that
        // transcoding is cleared.
        assertFalse(convert(notes, R.string.transcode_failed).exists());
        assertFalse(screen.transcoding);
    }

    @Test
    public void convertingWithNoVideoChosenSaysSo() {
        openFromMenu();
        click(R.id.vid_trans_activity_do_transcode_btn_id);
        // With no file chosen, tapping convert only shows a toast, and no conversion starts.
        assertEquals(screen.getString(R.string.choose_video), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.transcoding);
    }
}

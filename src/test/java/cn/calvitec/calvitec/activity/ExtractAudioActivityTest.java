/*
 * Extracts the sound track of a generated clip on the audio tool screen, opened from the tools
 * menu, and checks the written file's codec, folder and name along with the status line. Each run
 * is started with the start button and waited on until mState reaches 102, which happens on
 * failure as well as success. outputPath then names the file the run was meant to write.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExtractAudioActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ExtractAudioActivity screen;

    @Before
    public void openFromMenu() {
        TestMedia.registerTranscode();
        screen = TestMedia.openFromToolsMenu(R.id.menu_popup_window_mp3_btn_id, ExtractAudioActivity.class);
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.text_status_audio)).getText().toString();
    }

    private void pick(File file) {
        // TestMedia.pick returns the picker intent the screen launched, and its request code must
        // be 31415.
        assertEquals(31415, TestMedia.pick(screen, R.id.btn_open_file, file).requestCode);
    }

    /** Starts and waits for the end: "Done" or "Failed". */
    private File extract() {
        screen.findViewById(R.id.btn_start_action).performClick();
        TestMedia.waitFor(() -> screen.mState == 102, 60000);
        return new File(screen.outputPath);
    }

    @Test
    public void extractsTheSoundToMp3AndToFlac() {
        // With no radio button pressed, the result is MP3.
        pick(TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 3, true));
        File mp3 = extract();
        assertEquals(screen.getString(R.string.msg_task_complete_hint), status());
        assertTrue(mp3.getPath().contains("/cn.calvitec/aout/clip") && mp3.getName().endsWith(".mp3"));
        assertEquals("mp3", TestMedia.probe(mp3, "stream=codec_name", null));

        // Choosing FLAC and starting again writes a second file with the .flac extension.
        screen.findViewById(R.id.radio_btn_flac).performClick();
        File flac = extract();
        assertTrue(flac.getName().endsWith(".flac"));
        assertEquals("flac", TestMedia.probe(flac, "stream=codec_name", null));
    }

    @Test
    public void aFailureIsNotShownAsComplete() throws Exception {
        File broken = folder.newFile("broken.mp4");
        // A file of plain text fails to convert, so the status must read failed rather than
        // complete, and nothing is left at outputPath.
        Files.write(broken.toPath(), "not a video".getBytes());
        pick(broken);
        File out = extract();
        assertEquals(screen.getString(R.string.transcode_failed), status());
        assertFalse(out.exists());
    }
}

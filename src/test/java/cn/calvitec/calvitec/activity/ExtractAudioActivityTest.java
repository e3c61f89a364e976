package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_advance_btn_id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_popup_window_mp3_btn_id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(ExtractAudioActivity.class, next).setup().get();
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.text_status_audio)).getText().toString();
    }

    private void pick(File file) {
        screen.findViewById(R.id.btn_open_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(31415, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Starts and waits for the end: "Done" or "Failed". */
    private File extract() {
        screen.findViewById(R.id.btn_start_action).performClick();
        TestMedia.waitFor(() -> screen.mState == 102, 60000);
        return new File(screen.outputPath);
    }

    @Test
    public void extractsTheSoundToMp3AndToFlac() {
        pick(TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 3, true));
        File mp3 = extract();
        assertEquals(screen.getString(R.string.msg_task_complete_hint), status());
        assertTrue(mp3.getPath().contains("/cn.calvitec/aout/clip") && mp3.getName().endsWith(".mp3"));
        assertEquals("mp3", TestMedia.probe(mp3, "stream=codec_name", null));

        screen.findViewById(R.id.radio_btn_flac).performClick();
        File flac = extract();
        assertTrue(flac.getName().endsWith(".flac"));
        assertEquals("flac", TestMedia.probe(flac, "stream=codec_name", null));
    }

    @Test
    public void aFailureIsNotShownAsComplete() throws Exception {
        File broken = folder.newFile("broken.mp4");
        Files.write(broken.toPath(), "not a video".getBytes());
        pick(broken);
        File out = extract();
        assertEquals(screen.getString(R.string.transcode_failed), status());
        assertFalse(out.exists());
    }
}

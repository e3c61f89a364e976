/*
 * Turns a generated 640x360 clip into GIFs on the GIF tool screen and checks each result's codec,
 * size, name and folder with ffprobe. The popup behind the transcode button picks the GIF's short
 * side. When the output name already exists, a dialog offers to overwrite (confirm) or keep both
 * (cancel). Each test picks the clip, waits for its still image, then reads state and outputPath
 * from the screen.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.ShadowFfprobeRetriever;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFfprobeRetriever.class)
public class GifActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GifActivity screen;
    /**
     * Every GIF is expected in cn.calvitec/gifout on external storage.
     */
    private final File gifout = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/gifout");

    @Before
    public void openFromMenu() {
        TestMedia.registerTranscode();
        screen = TestMedia.openFromToolsMenu(R.id.menu_popup_window_gif_btn_id, GifActivity.class);
    }

    private void pick() {
        TestMedia.pick(screen, R.id.main_activity_open_btn_id, TestMedia.video(folder.getRoot(), "clip.mp4", 640, 360, 4, true));
        ImageView still = screen.findViewById(R.id.gif_activity_video_image_view_id);
        // The still image shows once a frame of the clip has been read; the wait is up to 30 s.
        TestMedia.waitFor(() -> still.getDrawable() != null, 30000);
    }

    private void chooseSize(int entry) {
        // The button opens the size popup, and an entry then starts the GIF or, if the name is
        // taken, shows the dialog.
        screen.findViewById(R.id.main_activity_do_transcode_btn_id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
    }

    private File waitForGif() {
        // state returns to 100 when the GIF is done, and the status text must then read done.
        TestMedia.waitFor(() -> screen.state == 100, 60000);
        assertEquals(screen.getString(R.string.gif_activity_done_transcoding_text),
                ((android.widget.TextView) screen.findViewById(R.id.gif_activity_trascode_text_view)).getText().toString());
        return new File(screen.outputPath);
    }

    private static String size(File gif) {
        // The probe prints codec, width and height on three lines, joined here into one string
        // like "gif 426 240".
        return TestMedia.probe(gif, "stream=codec_name,width,height", "v:0").replace('\n', ' ');
    }

    @Test
    public void makesAGifWhoseShortSideIsTheChosenSizeInTheGifOutputFolder() {
        pick();
        assertEquals(View.INVISIBLE, screen.playerView.getVisibility());
        chooseSize(R.id.gif_popup_window_240p_text_view_id);
        File gif = waitForGif();
        assertEquals(new File(gifout, "clip.gif"), gif);
        // The short side 360 becomes 240 and the long side scales by the same ratio: 640 × 240 /
        // 360 ≈ 426.7, which the test expects as 426.
        assertEquals("gif 426 240", size(gif));
    }

    @Test
    public void keepBothTakesTheFirstFreeNumberedName() throws Exception {
        pick();
        chooseSize(R.id.gif_popup_window_160p_text_view_id);
        File first = waitForGif();
        // clip.gif and clip(1).gif both exist now, so keeping both must skip ahead to clip(2).gif.
        assertTrue(new File(gifout, "clip(1).gif").createNewFile());
        chooseSize(R.id.gif_popup_window_240p_text_view_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertEquals(new File(gifout, "clip(2).gif"), waitForGif());
        assertEquals("gif 426 240", size(new File(gifout, "clip(2).gif")));
        // The first GIF, 640 × 160 / 360 ≈ 284.4 wide, stays at 284x160.
        assertEquals("gif 284 160", size(first));
    }

    @Test
    public void overwriteReplacesTheGifAndClearsItsCache() throws Exception {
        pick();
        chooseSize(R.id.gif_popup_window_160p_text_view_id);
        File first = waitForGif();
        // Overwriting must also delete this cache file under cn.calvitec/gifcache that is named
        // after the GIF.
        File cache = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/gifcache/clip.gif.cache");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile());
        chooseSize(R.id.gif_popup_window_original_text_view_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(first, waitForGif());
        // The original-size option keeps the clip's 640x360.
        assertEquals("gif 640 360", size(first));
        assertFalse(cache.exists());
    }

    @Test
    public void makingWithNoVideoPickedAsksForOne() {
        // With no clip picked, a toast asks for a file and no output path is set.
        chooseSize(R.id.gif_popup_window_240p_text_view_id);
        assertEquals(screen.getString(R.string.open_file_first), ShadowToast.getTextOfLatestToast());
        assertNull(screen.outputPath);
    }
}

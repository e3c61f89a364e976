/*
 * Drives the batch conversion screen end to end. Clips are made with ffmpeg and added through the
 * app's own video list or the system picker, and a size is chosen with the resolution picker. A
 * real Transcode service, bound before the screen is built, converts them, and ffprobe checks the
 * outputs. Each test waits for mState to reach 102 before it reads taskItems, whose fileOut paths
 * are the outputs. The tests also cover refusals while idle or running, name clashes, unreadable
 * input, leaving mid-batch and the row popup.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.DeviceMedia;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.ShadowFfprobeRetriever;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.LocalMediaItem;
import cn.calvitec.calvitec.util.PickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFfprobeRetriever.class)
public class BatchActivityTest {
    /**
     * Source clips go in Movies on external storage, and outputs are expected in cn.calvitec/vout
     * under the same root.
     */
    private File movies;
    private File vout;
    private BatchActivity batch;

    @Before
    public void openBatch() {
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        vout = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout");
        // Cleared before each test so that no grid list held in this static from an earlier test
        // is reused.
        CalviTec.videoGridItems = null;
        DeviceMedia.install();
        // This must run before the screen is built, so that the screen's bindService call receives
        // the real binder.
        TestMedia.registerTranscode();
        batch = Robolectric.buildActivity(BatchActivity.class).setup().get();
        // Runs the work the screen posted to the main looper during setup, before any test taps
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stored flag chooses what the add button opens. True gives the in-app VideoListActivity,
     * opened for a result; false gives a system ACTION_GET_CONTENT picker, as the two add helpers
     * assert.
     */
    private void setAddMode(boolean fromList) {
        batch.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("isClassicAddVideoMode", fromList).commit();
    }

    /** Add, tick the videos in the app's list and confirm. */
    private void addFromList(File... videos) {
        setAddMode(true);
        batch.findViewById(R.id.choose_video_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(batch).getNextStartedActivityForResult();
        assertEquals(31416, request.requestCode);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, request.intent).setup().get();
        // The list loads on another thread, so the grid is read only once mLoadState reads 2.
        TestMedia.waitFor(() -> list.mLoadState == 2, 30000);
        for (File video : videos) {
            // Each wanted path is matched against every grid entry's gridview_file_url, so the
            // grid's own order doesn't matter.
            for (int i = 0; i < list.mGridItems.size(); i++) {
                if (video.getPath().equals(list.mGridItems.get(i).get("gridview_file_url"))) {
                    list.mGridView.performItemClick(null, i, i);
                }
            }
        }
        list.findViewById(R.id.confirm_button).performClick();
        // The list's result is handed back to the batch screen by hand, since no real activity
        // stack carries it.
        shadowOf(batch).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Add, and answer the system picker with the videos. */
    private void addFromPicker(File... videos) {
        setAddMode(false);
        assertEquals(Intent.ACTION_GET_CONTENT, TestMedia.pick(batch, R.id.choose_video_button, videos).intent.getAction());
        // Picked files are read in asynchronously, so the helper waits until the list shows one
        // row per file.
        TestMedia.waitFor(() -> batch.mVideoListView.getCount() == videos.length, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags a picker down by whole entries, so the entries above come to the middle. */
    private void swipeDown(PickerView picker, int entries) {
        // One entry is taken as 2.8 times the picker's smallest text size. Moves land at 0.6, 1.6
        // and so on spacings, and the lift comes at entries − 0.4 spacings. For one entry the drag
        // ends at 0.6 spacing, past half an entry; for two entries it ends at 1.6.
        float spacing = 2.8f * picker.minTextSize;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int i = 0; i < entries; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, spacing * (i + 0.6f), 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, spacing * (entries - 0.4f), 0));
    }

    private void startAndWait() {
        batch.findViewById(R.id.start_button).performClick();
        // Waits up to two minutes for mState to reach 102, the value after which every test reads
        // results.
        TestMedia.waitFor(() -> batch.mState == 102, 120000);
    }

    private static String size(File video) {
        // ffprobe prints width and height on two lines; joining them gives a size such as
        // "320x240".
        return TestMedia.probe(video, "stream=width,height", "v:0").replace('\n', 'x');
    }

    private List<File> outputs() {
        List<File> files = new ArrayList<>();
        // Every task's fileOut is listed whether or not a file was written, so tests where a task
        // may fail check existence.
        for (LocalMediaItem item : batch.taskItems) files.add(new File(item.fileOut));
        return files;
    }

    @Test
    public void convertsVideosPickedFromTheDeviceListAtTheChosenSize() {
        File a = TestMedia.video(movies, "a.mp4", 320, 240, 1, true);
        File b = TestMedia.video(movies, "b.mp4", 640, 480, 1, true);
        File c = TestMedia.video(movies, "c.mp4", 480, 360, 2, false);
        for (File video : Arrays.asList(a, b, c)) DeviceMedia.add(video);
        addFromList(a, b, c);
        assertEquals(3, batch.mVideoListView.getCount());
        // One entry down selects resolution4, a 240 short side. So 320x240, 640x480 and 480x360
        // all come out at 320x240.
        swipeDown(batch.mResolutionPicker, 1);
        TestMedia.waitFor(() -> batch.getString(R.string.resolution4).equals(batch.mSelectedResolution), 5000);

        startAndWait();
        for (File out : outputs()) {
            assertEquals(vout, out.getParentFile());
            assertEquals("320x240", size(out));
        }
        // The title counts finished tasks over all tasks, here (3/3).
        assertEquals(batch.getString(R.string.batchprocessing_title) + "(3/3)", batch.mTitleText.getText().toString());
    }

    @Test
    public void convertsVideosFromThePicker() {
        File a = TestMedia.video(movies, "wide.mp4", 480, 270, 1, true);
        File b = TestMedia.video(movies, "hd.mp4", 640, 360, 1, true);
        addFromPicker(a, b);
        startAndWait();
        // With the picker untouched, the default applies: 480x270 and 640x360 both come out at
        // 640x360, a 360 short side.
        assertEquals(Arrays.asList("640x360", "640x360"), Arrays.asList(size(outputs().get(0)), size(outputs().get(1))));
    }

    @Test
    public void startingWithNoVideosSaysSo() {
        batch.findViewById(R.id.start_button).performClick();
        assertEquals(batch.getString(R.string.prompt_start), ShadowToast.getTextOfLatestToast());
        // With an empty queue, start only shows the prompt, and the state stays at 100.
        assertEquals(100, batch.mState);
    }

    @Test
    public void sizeFollowsTheShortSideAndTheRotationOrStaysOriginal() throws Exception {
        File portrait = TestMedia.video(movies, "portrait.mp4", 270, 480, 1, false);
        File turned = new File(movies, "turned.mp4");
        File flat = TestMedia.video(movies, "flat.mp4", 480, 270, 1, false);
        // The copy keeps the 480x270 pixels but adds rotate=90 metadata, so the clip is shown as
        // 270x480.
        Process rotate = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", flat.getPath(), "-c", "copy",
                "-metadata:s:v", "rotate=90", turned.getPath()).inheritIO().start();
        assertEquals(0, rotate.waitFor());
        addFromPicker(portrait, turned);
        swipeDown(batch.mResolutionPicker, 1);
        TestMedia.waitFor(() -> batch.getString(R.string.resolution4).equals(batch.mSelectedResolution), 5000);
        startAndWait();
        // For the 270x480 portrait clip at a 240 short side, 480 × 240 / 270 ≈ 426.7, which is
        // kept as 426. The turned clip's task holds 426x240, its stored orientation, yet both
        // files probe as 240x426.
        assertEquals(240, batch.taskItems.get(0).outWidth);
        assertEquals(426, batch.taskItems.get(0).outHeight);
        assertEquals(426, batch.taskItems.get(1).outWidth);
        assertEquals(240, batch.taskItems.get(1).outHeight);
        assertEquals(Arrays.asList("240x426", "240x426"), Arrays.asList(size(outputs().get(0)), size(outputs().get(1))));

        // A second one-entry drag moves on to resolution6, under which the first output keeps the
        // source's 270x480.
        swipeDown(batch.mResolutionPicker, 1);
        TestMedia.waitFor(() -> batch.getString(R.string.resolution6).equals(batch.mSelectedResolution), 5000);
        startAndWait();
        assertEquals("270x480", size(outputs().get(0)));
    }

    @Test
    public void anExistingOutputKeepsItsNameAndTheNewOneIsNumbered() {
        File clip = TestMedia.video(movies, "clip.mp4", 320, 240, 1, true);
        addFromPicker(clip);
        startAndWait();
        File first = outputs().get(0);
        CRC32 crc = new CRC32();
        // The expected name is the source's base name, an underscore, the first six digits of the
        // CRC32 of the file-size label plus the formatted size, and then .mp4.
        crc.update((batch.getString(R.string.main_activity_filesize_text) + FileUtil.formatFileSize(clip.length())).getBytes());
        assertEquals("clip_" + String.valueOf(crc.getValue()).substring(0, 6) + ".mp4", first.getName());
        long made = first.lastModified();

        // A second run over the same queue meets the existing file. The new file gets (1) before
        // its extension, and the old file's unchanged modification time shows it was not
        // rewritten.
        startAndWait();
        File second = outputs().get(0);
        assertEquals(first.getName().replace(".mp4", "(1).mp4"), second.getName());
        assertTrue(second.length() > 0);
        assertEquals(made, first.lastModified());
    }

    @Test
    public void aVideoThatCannotBeReadFailsAloneAndLeavesNoOutput() throws Exception {
        File bad = new File(movies, "bad.mp4");
        // This is plain text under a .mp4 name, so reading this task fails.
        Files.writeString(bad.toPath(), "not a video");
        File good = TestMedia.video(movies, "good.mp4", 320, 240, 1, true);
        addFromPicker(bad, good);
        startAndWait();
        assertFalse(outputs().get(0).exists());
        // The good clip still converts at the default 360 short side, so 320x240 becomes 480x360.
        assertEquals("480x360", size(outputs().get(1)));
    }

    /** Clearing the queue while a batch runs is refused, and the batch goes on to its end. */
    @Test
    public void theQueueStaysWhileTheBatchRuns() {
        File a = TestMedia.video(movies, "a.mp4", 320, 240, 1, true);
        File b = TestMedia.video(movies, "b.mp4", 320, 240, 1, true);
        addFromPicker(a, b);
        batch.findViewById(R.id.start_button).performClick();
        // The start is not awaited, so the batch is still running when this button's dialog is
        // answered with its cancel-id button.
        batch.findViewById(R.id.set_out_path_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        assertEquals(batch.getString(R.string.prompt_task_running), ShadowToast.getTextOfLatestToast());
        TestMedia.waitFor(() -> batch.mState == 102, 120000);
        assertEquals("480x360", size(outputs().get(1)));
    }

    @Test
    public void leavingMidBatchStopsItAndLeavesNoPartialOutput() {
        // The 30-second source keeps the first task busy long enough to leave while it runs.
        File longer = TestMedia.video(movies, "longer.mp4", 640, 360, 30, true);
        File next = TestMedia.video(movies, "next.mp4", 320, 240, 1, true);
        addFromPicker(longer, next);
        batch.findViewById(R.id.start_button).performClick();
        TestMedia.waitFor(() -> batch.taskItems.get(0).progress > 0, 60000);
        batch.findViewById(R.id.back_image_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        // After the leave dialog is confirmed, the first task reaches state 14 and the batch
        // reaches 102, but the screen is not finishing.
        TestMedia.waitFor(() -> batch.taskItems.get(0).state == 14, 30000);
        assertEquals(102, batch.mState);
        assertFalse(batch.isFinishing());
        assertFalse(outputs().get(0).exists());
        // The queued second task is left in state 12 and has written nothing.
        assertEquals(12, batch.taskItems.get(1).state);
        assertFalse(outputs().get(1).exists());
    }

    @Test
    public void aRowsPopupPlaysSharesAndShowsTheDetails() {
        File clip = TestMedia.video(movies, "show.mp4", 320, 240, 2, true);
        addFromPicker(clip);
        startAndWait();
        File out = outputs().get(0);
        Uri outUri = TestMedia.providerUri(out);

        ListView rows = batch.mVideoListView;
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.video_info_item).performClick();
        // The details dialog appears only after posted work runs, hence the 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(batch.getString(R.string.fileSize) + FileUtil.formatFileSize(out.length()),
                ((TextView) details.findViewById(R.id.video_info_popup_file_size_text_view_id)).getText().toString());
        assertEquals(batch.getString(R.string.duration) + "00:00:02",
                ((TextView) details.findViewById(R.id.video_info_popup_duration_text_view_id)).getText().toString());
        details.dismiss();

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(outUri, "video/*");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "a.player";
        player.activityInfo.name = "Player";
        shadowOf(batch.getPackageManager()).addResolveInfoForIntent(view, player);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.play_item).performClick();
        Intent played = shadowOf(batch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(outUri, played.getData());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_item).performClick();
        // Share starts a chooser. The ACTION_SEND intent travels inside it as EXTRA_INTENT, with
        // the output's provider URI as its stream.
        Intent shared = shadowOf(batch).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(outUri, shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

/*
 * Exercises the video editor, opened from the tools menu, on a generated 320x240 clip of 20 s. The
 * tests cover reading thumbnails, cutting the clip into segments, leaving out, deleting and
 * playing segments, and exporting the kept ranges. Frame reading goes through the
 * ShadowFfprobeRetriever shadow. Cuts are made by moving the time seek bar and pressing cut, and
 * segment actions by clicking a row and then an entry in the popup it opens. Results are read from
 * the screen's segmentData maps, cut-point lists and player, and each export is checked by probing
 * the written file.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.ShadowFfprobeRetriever;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.util.BitmapSaver;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFfprobeRetriever.class)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opened afresh before each test and shared by all the helpers.
     */
    private EditorActivity screen;

    @Before
    public void openFromMenu() {
        TestMedia.registerTranscode();
        screen = TestMedia.openFromToolsMenu(R.id.menu_popup_window_editor_btn_id, EditorActivity.class);
        TestMedia.pick(screen, R.id.main_activity_open_btn_id, TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 20, true));
        // Waits up to 60 s for state 100, the same value waitForExport waits for after an export.
        TestMedia.waitFor(() -> screen.state == 100, 60000);
    }

    private void cutAt(int ms) {
        ((SeekBar) screen.findViewById(R.id.main_activity_video_time_seekbar_id)).setProgress(ms);
        screen.findViewById(R.id.main_activity_tools_cut_text_view_id).performClick();
    }

    /** Taps the segment's row and then the popup's entry. */
    private void segmentAction(int position, int entry) {
        ListView list = screen.findViewById(R.id.main_activity_list_view_id);
        // The row is made from the adapter and clicked through performItemClick, so the list needs
        // no layout.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        // The row click opens a popup, and the latest popup holds the entry to press.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
    }

    private File export() {
        screen.findViewById(R.id.main_activity_do_transcode_btn_id).performClick();
        // The original-size entry exports without a dialog when no output exists yet, as in a
        // fresh test.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.resolution_popup_window_original_text_view_id).performClick();
        return waitForExport();
    }

    private File waitForExport() {
        // An export may take up to 120 s, and state returns to 100 when it ends.
        TestMedia.waitFor(() -> screen.state == 100, 120000);
        return new File(screen.outputFilePath);
    }

    private static double seconds(File file) {
        return Double.parseDouble(TestMedia.probe(file, "format=duration", null));
    }

    @Test
    public void framesAreReadAndOneSegmentCoversTheClip() {
        // Ten times from 0 to the end; the retriever gives no frame at the very end.
        assertEquals(9, ((android.view.ViewGroup) screen.findViewById(R.id.editor_thumbnail_layout)).getChildCount());
        // Frames are cached as files under BitmapSaver's parent path, and the one named 8.cache
        // must not be empty.
        assertTrue(new File(BitmapSaver.getSdCardParentPath(), "8.cache").length() > 0);
        assertEquals(1, screen.segmentData.size());
        // The single segment spans the whole clip, ending within 100 ms of 20 s.
        assertEquals(20000, screen.segmentData.get(0).get("list_end_time"), 100);
    }

    @Test
    public void cuttingAndLeavingOutTheMiddleExportsFifteenSecondsThenKeepsBoth() {
        cutAt(5000);
        cutAt(10000);
        // Cuts at 5 s and 10 s give three segments: 0 to 5, 5 to 10 and 10 to 20 s.
        assertEquals(3, screen.segmentData.size());
        // Cancel leaves the middle segment out of the export, so 20 − 5 = 15 s remain.
        segmentAction(1, R.id.fragment_popup_window_cancel_text_view_id);
        File first = export();
        assertEquals(screen.getString(R.string.msg_task_complete_hint),
                ((android.widget.TextView) screen.findViewById(R.id.main_activity_transcoding_text_view_id)).getText().toString());
        assertEquals(15.0, seconds(first), 0.5);
        // the folder the left popup's "Cut videos" lists
        assertEquals(new File(Environment.getExternalStorageDirectory(), "cn.calvitec/cutout"), first.getParentFile());

        screen.findViewById(R.id.main_activity_do_transcode_btn_id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.resolution_popup_window_360p_text_view_id).performClick();
        // The output file exists now, so a dialog asks; cancel keeps both files and writes a
        // numbered name.
        Dialog exists = ShadowDialog.getLatestDialog();
        exists.findViewById(R.id.custom_dialog_cancel_button_id).performClick();
        File second = waitForExport();
        assertEquals(first.getPath().replace("_cut.mp4", "_cut(1).mp4"), second.getPath());
        assertEquals("360", TestMedia.probe(second, "stream=height", "v:0"));
        assertEquals(15.0, seconds(second), 0.5);
        // The first export is left untouched by the second.
        assertEquals(15.0, seconds(first), 0.5);
    }

    @Test
    public void overwriteReplacesTheOutputWithAFastCopy() {
        File first = export();
        cutAt(10000);
        // Leaving out segment 0, which runs from 0 to 10 s, keeps 10 to 20 s.
        segmentAction(0, R.id.fragment_popup_window_cancel_text_view_id);
        screen.findViewById(R.id.main_activity_do_transcode_btn_id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.resolution_popup_window_original_fast_copy_text_view_id).performClick();
        // Confirm overwrites, so the same path comes back, now holding only 10 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertEquals(first, waitForExport());
        assertEquals(10.0, seconds(first), 0.5);
    }

    @Test
    public void deletingTheOnlySegmentIsRefused() {
        // With only one segment, delete is refused with a toast and the list is unchanged.
        segmentAction(0, R.id.fragment_popup_window_delete_text_view_id);
        assertEquals(screen.getString(R.string.can_not_remove_segment), ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.segmentData.size());
    }

    @Test
    public void deletingASegmentMergesItWithTheNeighbourItWasCutFrom() {
        cutAt(5000);
        cutAt(10000);
        // The middle part was cut from the right one at 10 s: deleting it takes that cut back.
        segmentAction(1, R.id.fragment_popup_window_delete_text_view_id);
        assertEquals(2, screen.segmentData.size());
        assertEquals(5000, (int) screen.segmentData.get(1).get("list_start_time"));
        assertEquals(20000, screen.segmentData.get(1).get("list_end_time"), 100);
        // The drawn cut marks and the cut manager both keep a single entry, the one for the 5 s
        // cut.
        assertEquals(List.of(25), screen.cutPointView.points);
        assertEquals(List.of(25), screen.cutPointManager.points);
        // The first part merges into the second.
        segmentAction(0, R.id.fragment_popup_window_delete_text_view_id);
        assertEquals(1, screen.segmentData.size());
        // The merged segment starts its cut range at 0 again, and no cut mark is left.
        assertEquals(0, (int) screen.segmentData.get(0).get("list_cut_start_time"));
        assertTrue(screen.cutPointView.points.isEmpty());
    }

    @Test
    public void mergedRangesJoinTouchingPartsAndSkipLeftOutOnes() {
        cutAt(5000);
        cutAt(10000);
        // All three segments are kept and each touches the next, so they join into one range
        // starting at 0.
        List<IntPair> all = screen.getMergedRanges();
        assertEquals(1, all.size());
        assertEquals(0, all.get(0).first);
        segmentAction(1, R.id.fragment_popup_window_cancel_text_view_id);
        // With the middle left out, the range splits into 0 to 5000 ms and 10000 ms onward.
        List<IntPair> kept = screen.getMergedRanges();
        assertEquals(2, kept.size());
        assertEquals(5000, kept.get(0).second);
        assertEquals(10000, kept.get(1).first);
    }

    @Test
    public void segmentsPlayOnTheSharedPlayerAndFastPlayIsMuted() {
        cutAt(5000);
        // Playing segment 1 clips the player's item to start at 5000 ms, with normal volume.
        segmentAction(1, R.id.fragment_popup_window_play_text_view_id);
        assertNotNull(screen.player);
        assertEquals(5000, screen.player.getCurrentMediaItem().clippingConfiguration.startPositionMs);
        assertEquals(1.0f, screen.player.getVolume(), 0);
        // Fast-forward on segment 0 reuses the same player at double speed with the sound off,
        // still holding one item.
        segmentAction(0, R.id.fragment_popup_window_fastforwardall_text_view_id);
        assertEquals(2.0f, screen.player.getPlaybackParameters().speed, 0);
        assertEquals(0.0f, screen.player.getVolume(), 0);
        assertEquals(1, screen.player.getMediaItemCount());
    }

    @Test
    public void helpAndPlayTools() {
        screen.findViewById(R.id.editor_activity_help_image_view).performClick();
        // The help icon opens the editor's help screen.
        assertEquals(EditorHelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.main_activity_tools_play_image_view_id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_window_play_edit_text_view_id).performClick();
        assertEquals(screen.getString(R.string.msg_fail_to_play_no_file), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}

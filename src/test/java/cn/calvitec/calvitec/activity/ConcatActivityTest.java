/*
 * Drives the join screen, opened from the main screen's tools menu, with a real Transcode service.
 * Clips made with ffmpeg are added through the system picker or the in-app video list and joined
 * with an entry from the options popup. The single file that appears in cn.calvitec/vout is then
 * probed for size and length. While the screen runs toward state 102 it writes fragments and a
 * list file under cn.calvitec/cutcache, and the tests check those are gone afterwards. Row menus,
 * row reordering and the per-clip filter from addVideoFilter are checked too.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.DeviceMedia;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.ShadowFfprobeRetriever;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.util.LocalMediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFfprobeRetriever.class)
public class ConcatActivityTest {
    /**
     * This is the external storage root. Sources are written here, and outputs land in
     * cn.calvitec/vout under it.
     */
    private File storage;

    @Before
    public void setUp() {
        storage = Environment.getExternalStorageDirectory();
        // Cleared so that no grid list held in this static from another test is reused.
        CalviTec.videoGridItems = null;
        TestMedia.registerTranscode();
    }

    /** Main screen, tools menu, "Join videos". */
    private ConcatActivity open() {
        ConcatActivity concat = TestMedia.openFromToolsMenu(R.id.menu_popup_window_vid_concat_btn_id, ConcatActivity.class);
        // The service binding arrives asynchronously, so the helper waits for it before any join
        // is started.
        TestMedia.waitFor(() -> concat.transcodeBinder != null, 5000);
        return concat;
    }

    /** "Add videos", answered by the system picker with these files. */
    private static void pick(ConcatActivity concat, File... videos) {
        assertEquals(Intent.ACTION_GET_CONTENT, TestMedia.pick(concat, R.id.choose_video, videos).intent.getAction());
        // Each picked file must become one adapter row.
        assertEquals(videos.length, concat.adapter.getCount());
    }

    /** "Join", then the options popup's entry. */
    private static void join(ConcatActivity concat, int option) {
        concat.findViewById(R.id.start_button).performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The options popup must be showing before an entry is tapped, and tapping an entry must
        // close it.
        assertTrue(options.isShowing());
        options.getContentView().findViewById(option).performClick();
        assertFalse(options.isShowing());
    }

    private static void waitDone(ConcatActivity concat) {
        TestMedia.waitFor(() -> concat.state == 102, 120000);
    }

    private File output() {
        // Exactly one output is expected. listFiles returns null if the folder is missing, which
        // makes this line throw.
        File[] outputs = new File(storage, "cn.calvitec/vout").listFiles();
        assertEquals(1, outputs.length);
        return outputs[0];
    }

    private static double seconds(File video) {
        return Double.parseDouble(TestMedia.probe(video, "format=duration", null));
    }

    private static ListView rows(ConcatActivity concat) {
        ListView list = concat.findViewById(R.id.video_listView);
        // A ListView creates child views only during layout. Without measuring and laying it out,
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void joinsThreeClipsOfDifferentSizesAtTheChosenSize() {
        File a = TestMedia.video(storage, "a.mp4", 320, 240, 2, true);
        File b = TestMedia.video(storage, "b.mp4", 240, 320, 1, false);
        File c = TestMedia.video(storage, "c.mp4", 640, 480, 2, true); // its thumbnail is a scaled frame
        ConcatActivity concat = open();
        pick(concat, a, b, c);
        join(concat, R.id.to_fhd);
        waitDone(concat);

        assertEquals(concat.getString(R.string.toast_concat_success), ShadowToast.getTextOfLatestToast());
        File joined = output();
        // 480 on the first clip's short side sets the canvas the others are fitted into
        assertEquals("640\n480", TestMedia.probe(joined, "stream=width,height", "v:0"));
        // Clip lengths of 2 + 1 + 2 give 5 seconds, allowed 0.3 s either way.
        assertEquals(5.0, seconds(joined), 0.3);
        // the working folder went, the sources stayed
        assertFalse(new File(storage, "cn.calvitec/cutcache").exists());
        assertTrue(a.exists() && b.exists() && c.exists());
    }

    @Test
    public void joinsClipsWhoseNamesHoldAnApostrophe() {
        // Fragment names begin with the source's name, and the list wraps each path in single
        // quotes. So this name carries an apostrophe into that quoting, and 1 + 1 seconds must
        // still come out.
        File a = TestMedia.video(storage, "Bob's a.mp4", 320, 240, 1, true);
        File b = TestMedia.video(storage, "b.mp4", 320, 240, 1, true);
        ConcatActivity concat = open();
        pick(concat, a, b);
        join(concat, R.id.to_fhd);
        waitDone(concat);

        assertEquals(concat.getString(R.string.toast_concat_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, seconds(output()), 0.3);
    }

    @Test
    public void fastCopyJoinsClipsPickedFromTheVideoList() {
        // Only this test reads the in-app list, so only this test installs the device media.
        DeviceMedia.install();
        File a = TestMedia.video(storage, "a.mp4", 320, 240, 1, true);
        File b = TestMedia.video(storage, "b.mp4", 320, 240, 2, true);
        DeviceMedia.add(a);
        DeviceMedia.add(b);
        ConcatActivity concat = open();
        // Switches the add button from the system picker to the in-app list.
        concat.getSharedPreferences("CalviTecPreference", Activity.MODE_PRIVATE).edit()
                .putBoolean("isClassicAddVideoMode", true).commit();
        concat.findViewById(R.id.choose_video).performClick();
        Intent listIntent = shadowOf(concat).getNextStartedActivityForResult().intent;
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, listIntent).setup().get();
        TestMedia.waitFor(() -> list.mLoadState == 2, 20000);
        GridView grid = list.findViewById(R.id.grid_view);
        // Ticks the first two grid entries; the list's result is then passed back by hand.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        list.findViewById(R.id.confirm_button).performClick();
        shadowOf(concat).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(2, concat.adapter.getCount());

        // from_list keeps the size, so 320x240 comes out at 320x240, 1 + 2 seconds long.
        join(concat, R.id.from_list);
        waitDone(concat);

        File joined = output();
        assertEquals(3.0, seconds(joined), 0.3);
        assertEquals("320\n240", TestMedia.probe(joined, "stream=width,height", "v:0"));
        assertFalse(new File(storage, "cn.calvitec/cutcache/fragmentvideos").exists());
    }

    @Test
    public void joiningOneClipAsksForASecond() {
        ConcatActivity concat = open();
        pick(concat, TestMedia.video(storage, "a.mp4", 320, 240, 1, true));
        // With one row, start shows the need-two prompt instead of the options popup, and the
        // state stays at 100.
        concat.findViewById(R.id.start_button).performClick();

        assertEquals(concat.getString(R.string.toast_need_at_least_two), ShadowToast.getTextOfLatestToast());
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown == null || !shown.isShowing());
        assertEquals(100, concat.state);
    }

    @Test
    public void aRowsMenuPlaysSharesAndDetailsItsClip() {
        File a = TestMedia.video(storage, "a.mp4", 320, 240, 1, true);
        ConcatActivity concat = open();
        pick(concat, a, TestMedia.video(storage, "b.mp4", 320, 240, 1, true));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(TestMedia.providerUri(a), "video/*");
        // Gives the package manager an activity for the view intent built from a's provider URI,
        // so starting that intent finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(view, new android.content.pm.ResolveInfo());

        // The entry with id menu_cancel starts ACTION_VIEW on the first row's provider URI.
        rowMenu(concat).findViewById(R.id.menu_cancel).performClick();
        Intent started = shadowOf(concat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(TestMedia.providerUri(a), started.getData());

        // menu_upload starts a chooser that wraps ACTION_SEND, carrying the same URI as its
        // stream.
        rowMenu(concat).findViewById(R.id.menu_upload).performClick();
        Intent chooser = shadowOf(concat).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TestMedia.providerUri(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(concat).findViewById(R.id.menu_file_info).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // The format line shows width x height. The 1-second clip reads 00:00:01, and the path is
        // the source's own.
        assertEquals(concat.getString(R.string.format) + "320x240", text(details, R.id.type_profile));
        assertEquals(concat.getString(R.string.duration) + "00:00:01", text(details, R.id.duration_profile));
        assertEquals(concat.getString(R.string.path) + a.getPath(), text(details, R.id.path_profile));
    }

    /** Taps the first row and returns its menu, after checking the last one closed. */
    private static android.view.View rowMenu(ConcatActivity concat) {
        PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A menu still showing here would mean the previous entry left it open; each entry must
        // close it.
        assertTrue(last == null || !last.isShowing());
        ListView list = rows(concat);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The join reads a list of the fragments, in the rows' order after a move. */
    @Test
    public void theJoinListsTheFragmentsInRowOrder() throws Exception {
        File a = TestMedia.video(storage, "a.mp4", 320, 240, 1, true);
        File b = TestMedia.video(storage, "b.mp4", 320, 240, 1, true);
        File c = TestMedia.video(storage, "c.mp4", 320, 240, 1, true);
        ConcatActivity concat = open();
        pick(concat, a, b, c);
        // Moving the third row up gives the order a, c, b.
        rows(concat).getChildAt(2).findViewById(R.id.concat_list_move_up).performClick();
        join(concat, R.id.to_sdp);
        // read as the join starts: the list goes with the working folder once the join ends
        long end = System.currentTimeMillis() + 120000;
        // Unlike TestMedia.waitFor, this loop stops at the deadline without failing. A list file
        // that was never written then fails the read below.
        while (concat.state != 103 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        File listFile = new File(storage, "cn.calvitec/cutcache/filelist.txt");
        // Lines end in CRLF, and each one must read file '<fragment path>' for the row at the same
        // index.
        String[] lines = new String(Files.readAllBytes(listFile.toPath())).split("\r\n");
        assertEquals(3, lines.length);
        String[] names = {"a", "c", "b"};
        for (int i = 0; i < 3; i++) {
            LocalMediaItem item = concat.mediaItems.get(i);
            assertEquals(names[i] + ".mp4", new File(item.fileIn).getName());
            assertEquals("file '" + item.fileOut + "'", lines[i]);
            // Fragments live in cutcache/fragmentvideos and are named from the source's base name
            // followed by an underscore.
            assertTrue(item.fileOut.startsWith(storage + "/cn.calvitec/cutcache/fragmentvideos/" + names[i] + "_"));
        }
        waitDone(concat);
        assertEquals(3.0, seconds(output()), 0.3);
    }

    /** Clip 0 sets the canvas; later clips are fitted inside it and padded black, centred. */
    @Test
    public void laterClipsAreFittedAndPaddedOnTheFirstClipsCanvas() {
        // No picking or service is used; only the size and rotation fields set below are filled
        // before addVideoFilter runs.
        ConcatActivity concat = Robolectric.buildActivity(ConcatActivity.class).setup().get();
        int[][] sizes = {{640, 480}, {360, 640}, {852, 480}};
        for (int[] size : sizes) {
            LocalMediaItem item = new LocalMediaItem();
            item.outWidth = size[0];
            item.outHeight = size[1];
            concat.mediaItems.add(item);
        }
        concat.mediaItems.get(2).rotation = "90";
        String[] filters = new String[3];
        for (int i = 0; i < 3; i++) {
            // currentIndex is static, so each pass sets it. argCount is reset so that the filter
            // lands in ffmpegArgs[0] and [1].
            ConcatActivity.currentIndex = i;
            concat.argCount = 0;
            concat.addVideoFilter();
            assertEquals("-vf", concat.ffmpegArgs[0]);
            filters[i] = concat.ffmpegArgs[1];
        }
        // Clip 1, 360x640, is fitted to height 480: its width is 360 × 480 / 640 = 270, and the
        // left pad is (640 − 270) / 2 = 185. Clip 2, taken as 480x852, gives 480 × 480 / 852 ≈
        // 270.4, kept as 270, with the same pad.
        assertArrayEquals(new String[] {"scale=640:480",
                "scale=270:480,pad=640:480:185:0:black",
                // stored landscape, shown turned: fitted as 480x852
                "scale=270:480,pad=640:480:185:0:black"}, filters);
    }
}

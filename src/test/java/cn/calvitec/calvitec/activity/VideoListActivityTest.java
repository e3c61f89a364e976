/*
 * Tests VideoListActivity, which scans the device's videos into a grid that the user sorts, ticks
 * and returns. putVideos clears the grid cached in CalviTec, installs the fake media store and
 * registers three clips. Two are in Movies, with large.mp4 a minute older than small.mp4, and the
 * third is done_MIO.mp4 in the app's vout folder. open builds the screen and waits until
 * mLoadState reaches 2, which these tests treat as a finished scan. shownPaths reads each grid
 * row's file path in order. @Config installs ShadowFfprobeRetriever for every test.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.calvitec.calvitec.DeviceMedia;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.ShadowFfprobeRetriever;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFfprobeRetriever.class)
public class VideoListActivityTest {
    private File small, large, output;

    @Before
    public void putVideos() {
        CalviTec.videoGridItems = null;
        DeviceMedia.install();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File vout = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout");
        movies.mkdirs();
        vout.mkdirs();
        small = TestMedia.video(movies, "small.mp4", 160, 120, 1, false);
        large = TestMedia.video(movies, "large.mp4", 320, 240, 2, true);
        output = TestMedia.video(vout, "done_MIO.mp4", 160, 120, 1, false);
        // Makes large.mp4 one minute older, so in the default order shown below the newer
        // small.mp4 comes first.
        large.setLastModified(small.lastModified() - 60000);
        for (File video : Arrays.asList(small, large, output)) DeviceMedia.add(video);
    }

    private VideoListActivity open() {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        TestMedia.waitFor(() -> list.mLoadState == 2, 20000);
        return list;
    }

    private static List<String> shownPaths(VideoListActivity list) {
        GridView grid = list.findViewById(R.id.grid_view);
        // Sized by the grid's count, so the adapter and mGridItems must agree on every row shown.
        String[] paths = new String[grid.getCount()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = (String) list.mGridItems.get(i).get("gridview_file_url");
        }
        return Arrays.asList(paths);
    }

    @Test
    public void sortsBySizeAndReturnsTheTickedVideos() {
        VideoListActivity list = open();
        assertEquals(Arrays.asList(small.getPath(), large.getPath()), shownPaths(list));
        list.findViewById(R.id.order_image_view).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // popup_sort_second sorts by size, largest first. Sorting starts a new load, so the test
        // waits for state 2 again.
        sort.getContentView().findViewById(R.id.popup_sort_second).performClick();
        TestMedia.waitFor(() -> list.mLoadState == 2, 20000);
        assertFalse(sort.isShowing());
        assertEquals(Arrays.asList(large.getPath(), small.getPath()), shownPaths(list));

        GridView grid = list.findViewById(R.id.grid_view);
        // Ticks position 1, which is small.mp4 after the size sort.
        grid.performItemClick(null, 1, 1);
        list.findViewById(R.id.confirm_button).performClick();
        // 31416 is the result code that carries the ticked paths back.
        assertEquals(31416, shadowOf(list).getResultCode());
        assertEquals(Arrays.asList(small.getPath()), shadowOf(list).getResultIntent()
                .getStringArrayListExtra("cn.calvitec.calvitec.batchedVideoList"));
        // The confirmed list is kept in CalviTec.videoGridItems.
        assertEquals(list.mGridItems, CalviTec.videoGridItems);
    }

    @Test
    public void listsTheAppsOwnOutputsOnlyWhenTheSettingSaysSo() {
        // Without isBatchVoutFiles the output in vout is skipped, giving 2 rows; with it set there
        // are 3.
        assertEquals(2, open().mGridItems.size());
        // Cleared so the second open scans again instead of reusing the cached list.
        CalviTec.videoGridItems = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .edit().putBoolean("isBatchVoutFiles", true).commit();
        assertEquals(3, open().mGridItems.size());
    }

    @Test
    public void leavingDuringTheScanLeavesTheNextOpenAFullScan() {
        // Destroys the screen right after create, while its scan is still running, then waits for
        // that scan to reach state 2.
        VideoListActivity left = Robolectric.buildActivity(VideoListActivity.class).create().destroy().get();
        TestMedia.waitFor(() -> left.mLoadState == 2, 20000);
        // The next open lists both videos, so the interrupted scan left no partial list behind.
        assertEquals(Arrays.asList(small.getPath(), large.getPath()), shownPaths(open()));
    }

    @Test
    public void confirmingWithNothingTickedSaysSoAndStays() {
        VideoListActivity list = open();
        list.findViewById(R.id.confirm_button).performClick();
        // The screen stays open and sets no result.
        assertEquals(list.getString(R.string.batched_videolist_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getResultIntent());
    }
}

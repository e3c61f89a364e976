/*
 * Drives the settings screen through Robolectric the way a user reaches it, and checks that
 * tapping a row flips a boolean in the shared preference file and swaps that row's check icon.
 * openSettings builds MainActivity, clicks the more button and then the settings entry in its
 * popup, and starts SettingsActivity with the intent the main screen sent. tap clicks a list row
 * and then drains the main looper, so anything the click posted has run before the asserts. One
 * test also builds a fresh VideoListActivity after each toggle, to show that the 30-file setting
 * limits the next scan.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calvitec.calvitec.DeviceMedia;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Opens the preference file the settings screen writes, so each assert reads the value the tap
     * committed.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);

    /** Main screen, more, settings: the popup closes and the settings screen opens. */
    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_more_image_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.setting).performClick();
        // Choosing the settings entry must dismiss the popup before the next screen starts.
        assertFalse(popup.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Passes the captured intent to the builder, so SettingsActivity receives exactly what the
        // menu sent.
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    private static void tap(ListView list, int row) {
        // getChildAt counts only rows that have views, so this works while every row is laid out.
        // The row index is passed as both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Runs the main-thread tasks queued by the click, so preference writes and adapter updates
        // are done before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(SettingsActivity settings, int row) {
        // mData holds one map per row. Reading the icon id from the row's map avoids needing a
        // layout pass to inspect the ImageView.
        return (Integer) settings.mData.get(row).get("settings_list_icon");
    }

    private static int scannedVideos() {
        // Builds a new VideoListActivity each time. It waits up to 60 seconds for mLoadState to
        // reach 2, which these tests treat as a finished scan, and returns how many grid items
        // were found.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        TestMedia.waitFor(() -> list.mLoadState == 2, 60000);
        return list.mGridItems.size();
    }

    /** With 31 videos on the device, the "scan 30" switch changes what the video list scans next. */
    @Test
    public void scan30FilesSwitchChangesWhatTheVideoListScans() throws Exception {
        DeviceMedia.install();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File clip = TestMedia.video(movies, "clip.mp4", 64, 48, 1, false);
        // Only the 31 copies are registered with DeviceMedia, so the device holds one more video
        // than the capped scan may return.
        for (int i = 0; i < 31; i++) {
            File copy = new File(movies, "copy" + i + ".mp4");
            Files.copy(clip.toPath(), copy.toPath());
            DeviceMedia.add(copy);
            // Gives each copy a frame, so extracting its thumbnail under the shadow retriever
            // finds a picture.
            ShadowMediaMetadataRetriever.addFrame(copy.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565));
        }
        // Clears the grid list cached in CalviTec, so the first scan starts from nothing.
        CalviTec.videoGridItems = null;

        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.settings_lst);
        // Row 5 is isBatchScan30Files, as the key order in the next test shows.
        tap(list, 5);
        assertTrue(prefs.getBoolean("isBatchScan30Files", false));
        assertEquals(R.drawable.btn_check_buttonless_on, icon(settings, 5));
        assertEquals(30, scannedVideos());

        tap(list, 5);
        assertFalse(prefs.getBoolean("isBatchScan30Files", true));
        assertEquals(R.drawable.btn_check_buttonless_off, icon(settings, 5));
        // Getting 31 proves the scan did not reuse the 30-item list cached while the setting was
        // on.
        assertEquals("the list scanned under the old setting is dropped", 31, scannedVideos());
    }

    /** Each row flips its own key, from the same default that its row showed. */
    @Test
    public void everyRowFlipsItsOwnKeyFromItsDefault() {
        String[] keys = {"isVibrator", "isKeepScreenOn", "isHighQualityForSmallFile", "isHideVoutIcon",
                "ishideAdvanceButton", "isBatchScan30Files", "isBatchVoutFiles", "isSaveBatchPara",
                "isHideNoteInfo", "isSourceModifyTime", "isAdDoNotTrace"};
        // Presetting row 8 to true means the rows expected to start on are rows 0 to 2, which are
        // on by default, and row 8. Every other row starts off.
        prefs.edit().putBoolean("isHideNoteInfo", true).commit();
        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.settings_lst);
        assertEquals(keys.length, list.getAdapter().getCount());
        for (int row = 0; row < keys.length; row++) {
            // For example, row 1 (isKeepScreenOn) starts true, so after a tap it must read false
            // and show the off icon.
            boolean before = row < 3 || row == 8;
            assertEquals(keys[row], before ? R.drawable.btn_check_buttonless_on
                    : R.drawable.btn_check_buttonless_off, icon(settings, row));
            tap(list, row);
            // The fallback passed to getBoolean is the starting state. So the assert fails both
            // when the tap wrote nothing and when it flipped some other key.
            assertEquals(keys[row], !before, prefs.getBoolean(keys[row], before));
            assertEquals(keys[row], before ? R.drawable.btn_check_buttonless_off
                    : R.drawable.btn_check_buttonless_on, icon(settings, row));
        }
    }
}

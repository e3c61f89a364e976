/*
 * Robolectric tests of the output manager, run on real clips that ffmpeg's lavfi testsrc writes
 * into vout, gifout or cutout under external storage. open starts the screen with an optional
 * "from" extra. Before that, it hands bindService the binder of a Transcode service built by
 * Robolectric. After the screen starts, it idles so that background listing can post its results
 * back. grid lays the GridView out so that its children exist. popup taps a child and returns the
 * row's popup, whose entries drive renaming, details, playing and sharing. The tests read the
 * screen's voutList to check what is listed after each action.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.transcode.Transcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManageVoutActivityTest {

    /** Makes a clip (ending .gif gives an animated GIF) with ffmpeg's test source. */
    static File make(String folder, String name, String size, String seconds) throws Exception {
        // Clips go into external-storage/cn.calvitec/<folder>, the same tree the screen lists.
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/" + folder);
        dir.mkdirs();
        File out = new File(dir, name);
        // -y overwrites, -v error keeps output quiet, and testsrc draws frames of the given size
        // at 10 fps for the given seconds; ffmpeg picks the format from the extension, and
        // inheritIO shows its errors in the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + size + ":rate=10", "-t", seconds, out.getPath()).inheritIO().start();
        // waitFor with a timeout returns false if ffmpeg is still running after 60 s, so a hang
        // fails the test instead of blocking it.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return out;
    }

    /** Lets the list's and the details' background work finish (real threads) and post back. */
    private static void idle() throws InterruptedException {
        // 100 rounds give 20 s of looper time and at least 3 s of real time, so work on real
        // threads can finish and its posts get run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    private static ManageVoutActivity open(String from) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageVoutActivity.class);
        if (from != null) intent.putExtra("from", from);
        // Without a binder registered for Transcode, the screen's bindService would have no
        // service to connect to.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), Transcode.class),
                Robolectric.setupService(Transcode.class).onBind(null));
        ManageVoutActivity activity = Robolectric.buildActivity(ManageVoutActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static GridView grid(ManageVoutActivity activity) {
        GridView grid = activity.findViewById(R.id.manage_vout_activity_gridview_id);
        // measure(0, 0) passes an unspecified spec; the 720x1280 layout then creates the child
        // views that getChildAt returns.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        return grid;
    }

    /** Taps row i of the grid and returns its VoutPopWindow's content. */
    private static View popup(ManageVoutActivity activity, int i) {
        GridView grid = grid(activity);
        // Passes the child view with its position, and uses the position as its id as well.
        grid.performItemClick(grid.getChildAt(i), i, i);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheConvertedVideosWithTheirSizes() throws Exception {
        File small = make("vout", "a.mp4", "160x120", "1");
        File big = make("vout", "b.mp4", "640x480", "2");
        // With no "from" extra, the GIF in gifout is not listed, so only the 2 clips in vout
        // appear.
        make("gifout", "c.gif", "160x120", "1");
        ManageVoutActivity activity = open(null);

        assertEquals(2, activity.voutList.size());
        GridView grid = grid(activity);
        View first = grid.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.manage_vout_activity_gridview_item_filename_id)).getText().toString();
        // The grid's order is not fixed, so the expected size is taken from whichever file the
        // first row shows.
        File shown = name.equals("a.mp4") ? small : big;
        assertTrue(Arrays.asList("a.mp4", "b.mp4").contains(name));
        // The expected size uses the same FileUtil formatting, so the check compares the value and
        // not the format.
        assertEquals(cn.calvitec.calvitec.util.FileUtil.formatFileSize(shown.length()),
                ((TextView) first.findViewById(R.id.manage_vout_activity_gridview_item_filesize_id)).getText().toString());
    }

    @Test
    public void deletesTheCheckedFilesAndAsksForAChoiceFirst() throws Exception {
        File a = make("vout", "a.mp4", "160x120", "1");
        File b = make("vout", "b.mp4", "160x120", "1");
        File c = make("vout", "c.mp4", "160x120", "1");
        ManageVoutActivity activity = open(null);
        View delete = activity.findViewById(R.id.manage_vout_activity_delete_btn_id);

        // With nothing checked, delete only shows the no-selection toast.
        delete.performClick();
        assertEquals(activity.getString(R.string.manage_vout_activity_noselect_toast_text), ShadowToast.getTextOfLatestToast());

        GridView grid = grid(activity);
        // Rows 0 and 2 are checked; after confirming, 3 - 2 = 1 file stays.
        grid.getChildAt(0).findViewById(R.id.manage_vout_activity_gridview_item_checkbox_id).performClick();
        grid.getChildAt(2).findViewById(R.id.manage_vout_activity_gridview_item_checkbox_id).performClick();
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();

        assertEquals(1, activity.voutList.size());
        File kept = new File((String) activity.voutList.get(0).get("gridview_file_url"));
        assertTrue(kept.exists());
        // Which file survives depends on the grid's order, so only the count of existing files is
        // checked.
        assertEquals(1, Arrays.stream(new File[]{a, b, c}).filter(File::exists).count());
    }

    @Test
    public void renamesAFileInItsFolderAndRefusesATakenName() throws Exception {
        File a = make("cutout", "a.mp4", "160x120", "1");
        File b = make("cutout", "b.mp4", "160x120", "1");
        // With "from" set to "EditorActivity", the screen lists the cutout folder.
        ManageVoutActivity activity = open("EditorActivity");
        String first = (String) activity.voutList.get(0).get("gridview_file_url");
        // The other file's base name, so renaming the first row to it collides.
        String other = first.equals(a.getPath()) ? "b" : "a";

        popup(activity, 0).findViewById(R.id.batch_popup_window_rename_text_view_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.rename_dialog_filename_edit_text_id);
        // The field shows the name without ".mp4", so "a.mp4" gives "a".
        assertEquals("the name without its kept extension", new File(first).getName().replace(".mp4", ""),
                name.getText().toString());
        name.setText(other);
        dialog.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        assertEquals(activity.getString(R.string.exists_file), ShadowToast.getTextOfLatestToast());
        // After the refused name, the dialog stays open for another try.
        assertTrue(dialog.isShowing());

        name.setText("renamed");
        dialog.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        // Idling lets the rename and the new listing post back before the files are checked.
        idle();
        assertFalse(new File(first).exists());
        // The typed name gets .mp4 added and stays in the original file's folder.
        assertTrue(new File(a.getParentFile(), "renamed.mp4").exists());
        assertTrue(activity.voutList.stream().anyMatch(m -> m.get("gridview_file_name").equals("renamed.mp4")));
    }

    @Test
    public void detailsShowTheVideosResolutionAndDuration() throws Exception {
        make("vout", "a.mp4", "320x240", "3");
        ManageVoutActivity activity = open(null);

        popup(activity, 0).findViewById(R.id.batch_popup_window_info_text_view_id).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A 320x240 clip of 3 s shows "320x240" after the detail_info label and "00:00:03" after
        // the duration label.
        assertEquals(activity.getString(R.string.detail_info) + "320x240", text(dialog, R.id.info));
        assertEquals(activity.getString(R.string.detail_duration) + "00:00:03", text(dialog, R.id.duration));
    }

    @Test
    public void gifDetailsShowTheGifsSizeAndDuration() throws Exception {
        make("gifout", "a.gif", "160x120", "2");
        ManageVoutActivity activity = open("GifActivity");

        popup(activity, 0).findViewById(R.id.batch_popup_window_info_text_view_id).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // GIF details use the info label instead of detail_info and hide the bit rate row.
        assertEquals(activity.getString(R.string.info) + "160x120", text(dialog, R.id.info));
        assertEquals(activity.getString(R.string.detail_duration) + "00:00:02", text(dialog, R.id.duration));
        assertEquals(View.GONE, dialog.findViewById(R.id.bitrate).getVisibility());
    }

    @Test
    public void playsAndSharesAFile() throws Exception {
        File a = make("vout", "a.mp4", "160x120", "1");
        ManageVoutActivity activity = open(null);

        popup(activity, 0).findViewById(R.id.batch_popup_window_play_text_view_id).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play passes the file's content URI from TestMedia.providerUri, not a file path.
        assertEquals(TestMedia.providerUri(a), play.getData());

        popup(activity, 0).findViewById(R.id.batch_popup_window_share_text_view_id).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share is wrapped in a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TestMedia.providerUri(a), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

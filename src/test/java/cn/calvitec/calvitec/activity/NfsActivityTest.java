/*
 * End-to-end Robolectric tests of the NFS screen. Each test opens the screen from the main
 * screen's tools menu. connect fills the connect dialog's host and export path, presses connect
 * and returns the folder dialog that appears. waitForListing waits until that dialog's progress
 * bar is gone and its path label shows the wanted folder. Listing, downloading and converting run
 * on real threads, so every wait goes through NasScreens.waitUntil with a 60 s limit. The last
 * test seeds and inspects the JSON history stored under "history_list" in the "nfs_history"
 * preferences.
 */
package cn.calvitec.calvitec.activity;

import static cn.calvitec.calvitec.activity.NasScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.NfsConnectDialog;
import cn.calvitec.calvitec.util.NfsFolderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The NFS screen against the loopback server that .ci/run starts: rpcbind and nfs-ganesha on
 * 127.0.0.1, NFSv3 export /tmp/calvitec-nfs/export (clip.mp4, movies/notes.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class NfsActivityTest {
    /**
     * The export's directory on local disk; the tests read the same files directly to compare
     * sizes, times and downloaded lengths.
     */
    private static final File EXPORT = new File("/tmp/calvitec-nfs/export");

    /**
     * Set by openFromToolsMenu, which every test calls first.
     */
    private NfsActivity activity;

    /** Main screen, tools menu, NFS entry: as a person opens the screen. */
    private void openFromToolsMenu() {
        TestMedia.registerTranscode();
        activity = TestMedia.openFromToolsMenu(R.id.menu_popup_window_nfs_btn_id, NfsActivity.class);
    }

    private static void waitUntil(String what, BooleanSupplier condition) {
        // Real network and conversion work can be slow, hence the 60 s limit.
        NasScreens.waitUntil(what, 60_000, condition);
    }

    private NfsConnectDialog openConnectDialog() {
        return NasScreens.openConnectDialog(activity, NfsConnectDialog.class);
    }

    private NfsFolderDialog connect(String host) {
        NfsConnectDialog form = openConnectDialog();
        type(form, R.id.hostInput, host);
        type(form, R.id.exportPathInput, EXPORT.getPath());
        form.findViewById(R.id.connectButton).performClick();
        // The connect button closes the form; idling then lets the folder dialog show, so that
        // getLatestDialog returns it.
        assertFalse(form.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return (NfsFolderDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, String name) {
        // History rows carry their host under tv_host, while file rows use file_name_text_view.
        return NasScreens.row(list, R.id.tv_host, name);
    }

    private static void waitForListing(NfsFolderDialog dialog, String path) {
        // Both conditions are needed: a hidden bar alone could still belong to the previous
        // folder, and a matching path alone could appear while the listing is loading.
        waitUntil("the listing of " + path, () -> dialog.progressBar.getVisibility() == View.GONE
                && path.equals(dialog.pathText.getText().toString()));
    }

    @Test
    public void downloadsAndConvertsAVideoFromTheExport() {
        openFromToolsMenu();
        NfsFolderDialog folders = connect("127.0.0.1");
        waitForListing(folders, "/");
        RecyclerView list = folders.findViewById(R.id.fileList);
        assertNotNull(row(list, "movies"));
        View clip = row(list, "clip.mp4");
        File source = new File(EXPORT, "clip.mp4");
        // The adapter's own formatting methods build the expected text, so the check is on the
        // values.
        assertEquals(folders.adapter.formatFileSize(source.length()),
                ((TextView) clip.findViewById(R.id.file_size_text_view)).getText().toString());
        assertEquals(folders.adapter.formatTime(source.lastModified()),
                ((TextView) clip.findViewById(R.id.file_time_text_view)).getText().toString());

        // Tapping a video closes the folder dialog, shows its path in the header and starts the
        // download into nascache.
        clip.performClick();
        assertFalse(folders.isShowing());
        assertEquals("/clip.mp4", activity.headerView.getText().toString());
        File cached = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/nascache/clip.mp4");
        // inputPath stays null until the download ends, so it marks completion.
        waitUntil("the download", () -> activity.inputPath != null);
        assertEquals(cached.getPath(), activity.inputPath);
        assertEquals(source.length(), cached.length());
        assertEquals(activity.getString(R.string.download_success), activity.statusView.getText().toString());
        // The downloaded copy must equal the source's length, and the progress bar must end at
        // 100.
        assertEquals(100, activity.progressBar.getProgress());

        // converted without audio, as the screen's option says
        activity.findViewById(R.id.activity_noaudio_radiobutton_id).performClick();
        // The radio button writes its choice to the screen's preferences under
        // NAS_PARAM_NOAUDIO_KEY.
        assertTrue(activity.prefs.getBoolean("NAS_PARAM_NOAUDIO_KEY", false));
        activity.findViewById(R.id.nas_activity_do_transcode_btn_id).performClick();
        // while it runs, the choose button offers to stop instead
        activity.findViewById(R.id.nas_activity_wenjian_text_view_id).performClick();
        // While converting, the choose button shows a MyDialog instead of the connect dialog; it
        // is dismissed so the conversion goes on.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof MyDialog);
        exit.dismiss();
        waitUntil("the conversion", () -> activity.processState == NasActivity.STATE_FINISHED);
        assertEquals(activity.getString(R.string.nas_activity_done_text), activity.statusView.getText().toString());
        File output = new File(activity.outputPath);
        // The output keeps the source's name and goes to cn.calvitec/vout.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/clip.mp4"), output);
        // Only a video stream type is expected, since the no-audio option dropped the audio; the
        // video stream is h264.
        assertEquals("video", TestMedia.probe(output, "stream=codec_type", null));
        assertEquals("h264", TestMedia.probe(output, "stream=codec_name", "v:0"));

        // the connection is kept in the history
        NfsConnectDialog form = openConnectDialog();
        // The one successful connection above left one record, holding the export path used.
        assertEquals(1, form.records.size());
        assertEquals(EXPORT.getPath(), form.records.get(0).getExportPath());
        assertEquals(View.VISIBLE, form.findViewById(R.id.historyContainer).getVisibility());
    }

    @Test
    public void anUnreachableHostGivesTheFailureMessage() {
        openFromToolsMenu();
        // a loopback address where no portmapper listens
        NfsFolderDialog folders = connect("127.0.0.2");
        // A failed connection closes the folder dialog and shows the failure toast.
        waitUntil("the failure", () -> !folders.isShowing());
        assertEquals("连接NFS服务器失败", ShadowToast.getTextOfLatestToast());
        // Nothing was downloaded, so inputPath stays null.
        assertNull(activity.inputPath);
    }

    @Test
    public void browsesFoldersAndTakesOnlyVideos() {
        openFromToolsMenu();
        NfsFolderDialog folders = connect("127.0.0.1");
        waitForListing(folders, "/");
        RecyclerView list = folders.findViewById(R.id.fileList);
        // Folder rows hide the size and time block that file rows show.
        assertEquals(View.GONE, row(list, "movies").findViewById(R.id.file_info_layout).getVisibility());

        row(list, "movies").performClick();
        waitForListing(folders, "/movies");
        row(list, "notes.txt").performClick();
        // A file that is not a video is refused with a toast, and the dialog stays open.
        assertEquals("请选择视频文件", ShadowToast.getTextOfLatestToast());
        assertTrue(folders.isShowing());

        // Back goes up a level, then Up at the top says so
        folders.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns from /movies to the root listing.
        waitForListing(folders, "/");
        assertNotNull(row(list, "clip.mp4"));
        folders.findViewById(R.id.btnConfirm).performClick();
        // At the top level, confirm only shows the top-level toast.
        assertEquals("已返回顶层目录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsKeptAsJsonAndCanBePickedDeletedAndCleared() {
        Context app = RuntimeEnvironment.getApplication();
        // a record without an export path is dropped when the history is read
        app.getSharedPreferences("nfs_history", Context.MODE_PRIVATE).edit().putString("history_list",
                "[{\"host\":\"10.0.0.2\",\"exportPath\":\"/films\",\"mountOptions\":\"ro\",\"port\":3049,\"timestamp\":1},"
                        + "{\"host\":\"10.0.0.3\"},"
                        + "{\"host\":\"10.0.0.4\",\"exportPath\":\"/music\",\"timestamp\":2}]").commit();
        openFromToolsMenu();
        NfsConnectDialog form = openConnectDialog();
        // Of the three stored records, the one without exportPath is dropped, which leaves 2.
        assertEquals(2, form.records.size());
        RecyclerView list = form.findViewById(R.id.historyList);

        // Tapping a history row fills the form's export path, mount options and port, the port as
        // text.
        row(list, "10.0.0.2").performClick();
        assertEquals("/films", form.exportPathInput.getText().toString());
        assertEquals("ro", form.mountOptionsInput.getText().toString());
        assertEquals("3049", form.portInput.getText().toString());

        // The delete icon removes that record and rewrites the stored JSON without it.
        row(list, "10.0.0.2").findViewById(R.id.iv_delete).performClick();
        String json = app.getSharedPreferences("nfs_history", Context.MODE_PRIVATE).getString("history_list", "");
        assertFalse(json.contains("10.0.0.2"));
        assertTrue(json.contains("\"host\":\"10.0.0.4\""));

        form.findViewById(R.id.clearHistoryButton).performClick();
        // Clearing stores an empty JSON array and hides the history block.
        assertEquals("[]", app.getSharedPreferences("nfs_history", Context.MODE_PRIVATE).getString("history_list", ""));
        assertEquals(View.GONE, form.findViewById(R.id.historyContainer).getVisibility());
    }
}

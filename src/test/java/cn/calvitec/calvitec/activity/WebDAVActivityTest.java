/*
 * Tests WebDAVActivity against a live WebDAV server on loopback, opening it from the main screen's
 * tools menu. connect fills WebDavConnectDialog with the host, user and a given password, taps
 * connect, idles the main looper, and returns the WebDavFolderDialog shown next. waitForListing
 * then waits for the progress bar to hide and the title to show host, port and the wanted path.
 * Tests cover the listing, downloading into nascache and converting, a rejected login, and moving
 * between folders. They also cover the connection history kept as JSON in the "webdav_history"
 * preferences. row and openConnectDialog delegate to the shared NasScreens helpers.
 */
package cn.calvitec.calvitec.activity;

import static cn.calvitec.calvitec.activity.NasScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.util.WebDavConnectDialog;
import cn.calvitec.calvitec.util.WebDavFolderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The WebDAV screen against the loopback server that .ci/run starts: lighttpd on 127.0.0.1:5005
 * serving /tmp/calvitec-webdav/root (clip.mp4, movies/notes.txt), user tester, password webdav-pass.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDAVActivityTest {
    /**
     * The server's files on local disk, used to compare listed sizes and times with the real ones.
     */
    private static final File ROOT = new File("/tmp/calvitec-webdav/root");

    /**
     * Set by openFromToolsMenu; every helper and test reads it.
     */
    private WebDAVActivity activity;

    /** Main screen, tools menu, WebDAV entry: as a person opens the screen. */
    private void openFromToolsMenu() {
        activity = TestMedia.openFromToolsMenu(R.id.menu_popup_window_webdav_btn_id, WebDAVActivity.class);
    }

    private WebDavConnectDialog openConnectDialog() {
        return NasScreens.openConnectDialog(activity, WebDavConnectDialog.class);
    }

    /** Fills the form (the port keeps its default 5005) and connects. */
    private WebDavFolderDialog connect(String password) {
        WebDavConnectDialog form = openConnectDialog();
        type(form, R.id.hostInput, "127.0.0.1");
        type(form, R.id.usernameInput, "tester");
        type(form, R.id.passwordInput, password);
        form.findViewById(R.id.connectButton).performClick();
        // The form closes as soon as connect is tapped, before the server answers.
        assertFalse(form.isShowing());
        // Lets the click's posted work run, so getLatestDialog returns the folder dialog it
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebDavFolderDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, String name) {
        return NasScreens.row(list, R.id.tvHost, name);
    }

    private static void waitForListing(WebDavFolderDialog dialog, String path) {
        // Both conditions are needed: the bar can hide before the new title is set, and the title
        // can change before the listing finishes. The wait gives up after 60 seconds.
        TestMedia.waitFor(() -> dialog.progressBar.getVisibility() != View.VISIBLE
                && ("127.0.0.1:5005" + path).equals(dialog.titleView.getText().toString()), 60_000);
    }

    @Test
    public void downloadsAndConvertsAVideoFromTheServerWithoutItsAudio() {
        TestMedia.registerTranscode();
        openFromToolsMenu();
        // Chooses no audio before downloading; the choice applies to the later conversion.
        activity.findViewById(R.id.activity_noaudio_radiobutton_id).performClick();
        WebDavFolderDialog folders = connect("webdav-pass");
        waitForListing(folders, "/");
        // the PROPFIND listing, parsed into names, folders and sizes (the folder itself left out)
        RecyclerView list = folders.findViewById(R.id.recycler_view);
        // Two entries, movies and clip.mp4.
        assertEquals(2, list.getAdapter().getItemCount());
        // A folder row hides its size and time.
        assertEquals(View.GONE, row(list, "movies").findViewById(R.id.file_info_layout).getVisibility());
        View clip = row(list, "clip.mp4");
        File source = new File(ROOT, "clip.mp4");
        // Uses the adapter's own formatters, so the expected text follows the same units and date
        // format as the row.
        assertEquals(folders.adapter.formatFileSize(source.length()),
                ((TextView) clip.findViewById(R.id.file_size_text_view)).getText().toString());
        assertEquals(folders.adapter.formatTime(source.lastModified()),
                ((TextView) clip.findViewById(R.id.file_time_text_view)).getText().toString());

        clip.performClick();
        // Tapping a video closes the folder dialog and starts its download.
        assertFalse(folders.isShowing());
        File cached = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/nascache/clip.mp4");
        // inputPath is set once the download is done and points to the copy in nascache. An equal
        // length means the whole file arrived.
        TestMedia.waitFor(() -> activity.inputPath != null, 60_000);
        assertEquals(cached.getPath(), activity.inputPath);
        assertEquals(source.length(), cached.length());
        assertEquals(activity.getString(R.string.download_success), activity.statusView.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());

        activity.findViewById(R.id.nas_activity_do_transcode_btn_id).performClick();
        // Waits up to two minutes for STATE_FINISHED.
        TestMedia.waitFor(() -> activity.processState == NasActivity.STATE_FINISHED, 120_000);
        assertEquals(activity.getString(R.string.nas_activity_done_text), activity.statusView.getText().toString());
        File output = new File(activity.outputPath);
        // The probe shows an h264 video stream and no audio stream, as chosen.
        assertEquals("h264", TestMedia.probe(output, "stream=codec_name", "v:0"));
        assertEquals("", TestMedia.probe(output, "stream=codec_name", "a"));
    }

    @Test
    public void aWrongPasswordGivesTheFailureMessage() {
        openFromToolsMenu();
        WebDavFolderDialog folders = connect("wrong");
        // A failed login closes the folder dialog with a failure toast, and inputPath stays null
        // because nothing was downloaded.
        TestMedia.waitFor(() -> !folders.isShowing(), 60_000);
        assertEquals("连接WebDAV服务器失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.inputPath);
    }

    @Test
    public void browsesIntoAFolderAndBackAndTakesOnlyVideos() {
        openFromToolsMenu();
        WebDavFolderDialog folders = connect("webdav-pass");
        waitForListing(folders, "/");
        RecyclerView list = folders.findViewById(R.id.recycler_view);

        row(list, "movies").performClick();
        waitForListing(folders, "/movies/");
        // The folder holds a single entry, notes.txt.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "notes.txt").performClick();
        // A file that is not a video is refused with a toast, and the dialog stays open.
        assertEquals("请选择视频文件", ShadowToast.getTextOfLatestToast());
        assertTrue(folders.isShowing());

        // ok_btn goes up one level, here back to the root. At the root it only shows a toast.
        folders.findViewById(R.id.ok_btn).performClick();
        waitForListing(folders, "/");
        assertNotNull(row(list, "clip.mp4"));
        folders.findViewById(R.id.ok_btn).performClick();
        assertEquals("已返回顶层目录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsKeptAsJsonAndCanBePickedDeletedAndCleared() {
        Context app = RuntimeEnvironment.getApplication();
        // a record without a host is dropped when the history is read
        app.getSharedPreferences("webdav_history", Context.MODE_PRIVATE).edit().putString("history_list",
                "[{\"host\":\"127.0.0.1\",\"webDavPath\":\"/dav\",\"username\":\"ann\",\"password\":\"pw\","
                        + "\"port\":443,\"timestamp\":1},"
                        + "{\"host\":\"\",\"port\":5005},"
                        + "{\"host\":\"nas.example\",\"port\":5005,\"timestamp\":2}]").commit();
        openFromToolsMenu();
        WebDavConnectDialog form = openConnectDialog();
        // Two of the three stored records survive.
        assertEquals(2, form.historyRecords.size());
        RecyclerView list = form.findViewById(R.id.historyList);

        // Rows are found by their shown text: the first record's row shows only its host, while
        // the third record's row shows host and port.
        row(list, "127.0.0.1").performClick();
        assertEquals("/dav", form.pathInput.getText().toString());
        assertEquals("ann", form.usernameInput.getText().toString());
        assertEquals("pw", form.passwordInput.getText().toString());
        // Picking a row fills every field of the form from its record, with the port as text.
        assertEquals("443", form.portInput.getText().toString());

        // the password can be shown and hidden again
        View eye = form.findViewById(R.id.passwordToggle);
        eye.performClick();
        // The toggle switches between the visible-password and password variations, and both keep
        // TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, form.passwordInput.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, form.passwordInput.getInputType());

        // Deleting a row rewrites the stored JSON at once.
        row(list, "nas.example:5005").findViewById(R.id.ivDelete).performClick();
        String json = app.getSharedPreferences("webdav_history", Context.MODE_PRIVATE).getString("history_list", "");
        assertFalse(json.contains("nas.example"));

        // connecting again moves the record to the top, now with its address (port 443 is https)
        form.findViewById(R.id.connectButton).performClick();
        WebDavFolderDialog folders = (WebDavFolderDialog) ShadowDialog.getLatestDialog();
        // Port 443 gives an https URL with no port in it.
        assertEquals("https://127.0.0.1/dav", folders.serverUrl);
        json = app.getSharedPreferences("webdav_history", Context.MODE_PRIVATE).getString("history_list", "");
        // The connected record is stored first, now with connectPath added.
        assertTrue(json.startsWith("[{\"host\":\"127.0.0.1\",\"webDavPath\":\"/dav\""));
        assertTrue(json.contains("\"connectPath\":\"https://127.0.0.1/dav\""));
        // Waits for the folder dialog to close before the form is opened again.
        TestMedia.waitFor(() -> !folders.isShowing(), 60_000);

        form = openConnectDialog();
        // Only the connected record is left.
        assertEquals(1, form.historyRecords.size());
        form.findViewById(R.id.clearHistoryButton).performClick();
        // Clearing stores an empty JSON array and hides the history section.
        assertEquals("[]", app.getSharedPreferences("webdav_history", Context.MODE_PRIVATE).getString("history_list", ""));
        assertEquals(View.GONE, form.findViewById(R.id.historyLayout).getVisibility());
    }
}

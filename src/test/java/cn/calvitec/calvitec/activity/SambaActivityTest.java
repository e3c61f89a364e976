/*
 * Drives SambaActivity end to end against a local SMB server, using NasScreens helpers to type
 * into dialogs, find list rows and wait. A person's path is opening the screen from the tools
 * menu, filling SambaConnectDialog, then browsing in SmbFolderDialog. Picking a video there
 * downloads it to nascache and sets inputPath, and converting writes into vout. The tests cover a
 * full download with audio-free conversion, a wrong password and a file removed after listing.
 * They also cover browsing folders over encryption with non-video files refused, and the
 * connection history kept as JSON in the samba_history preferences.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.util.SambaConnectDialog;
import cn.calvitec.calvitec.util.SmbFolderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The Samba screen against the loopback server that .ci/run starts: share "video" on 127.0.0.1
 * holding /tmp/calvitec-smb/share (clip.mp4, movies/notes.txt), user tester, password smb-pass.
 */
@RunWith(RobolectricTestRunner.class)
public class SambaActivityTest {
    /**
     * Local directory the server shares; tests compare sizes and times against it and add a file
     * to it.
     */
    private static final File SHARE = new File("/tmp/calvitec-smb/share");

    private SambaActivity activity;

    /** Main screen, tools menu, Samba entry: as a person opens the screen. */
    private void openFromToolsMenu() {
        // Transcoding is registered first so the screen can convert what it downloads.
        TestMedia.registerTranscode();
        activity = TestMedia.openFromToolsMenu(R.id.menu_popup_window_smb_btn_id, SambaActivity.class);
    }

    private static void waitUntil(String what, BooleanSupplier condition) {
        // Every wait here allows 120 seconds; what names the awaited step.
        NasScreens.waitUntil(what, 120_000, condition);
    }

    private SambaConnectDialog openConnectDialog() {
        return NasScreens.openConnectDialog(activity, SambaConnectDialog.class);
    }

    /**
     * Fills host, share, user and password, leaves the port as the form has it, and connects. The
     * form must close; after the main looper runs, the latest dialog is taken as the folder
     * browser, so any other dialog fails the cast.
     */
    private SmbFolderDialog connect(String password) {
        SambaConnectDialog form = openConnectDialog();
        type(form, R.id.host_edittext, "127.0.0.1");
        type(form, R.id.share_edittext, "video");
        type(form, R.id.username_edittext, "tester");
        type(form, R.id.password_edittext, password);
        form.findViewById(R.id.connect_button).performClick();
        assertFalse(form.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return (SmbFolderDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, String name) {
        // Both the folder list and the history list are searched through the tv_history_host view
        // id.
        return NasScreens.row(list, R.id.tv_history_host, name);
    }

    private static void waitForListing(SmbFolderDialog dialog, String path) {
        // Both conditions are needed: a hidden bar alone could belong to an earlier listing, and
        // the path alone could still be loading.
        waitUntil("the listing of " + path, () -> dialog.progressBar.getVisibility() == View.GONE
                && path.equals(dialog.pathView.getText().toString()));
    }

    @Test
    public void downloadsAndConvertsAVideoFromTheShare() {
        openFromToolsMenu();
        SmbFolderDialog folders = connect("smb-pass");
        waitForListing(folders, "/");
        RecyclerView list = folders.findViewById(R.id.item_list);
        assertNotNull(row(list, "movies"));
        View clip = row(list, "clip.mp4");
        File source = new File(SHARE, "clip.mp4");
        // Expected size and time are formatted by the adapter's own methods from the file on the
        // share, so the check does not depend on the format.
        assertEquals(folders.adapter.formatFileSize(source.length()),
                ((TextView) clip.findViewById(R.id.file_size_text_view)).getText().toString());
        assertEquals(folders.adapter.formatTime(source.lastModified()),
                ((TextView) clip.findViewById(R.id.file_time_text_view)).getText().toString());

        // Picking a video closes the browser and starts the download into nascache under external
        // storage.
        clip.performClick();
        assertFalse(folders.isShowing());
        File cached = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/nascache/clip.mp4");
        waitUntil("the download", () -> activity.inputPath != null);
        assertEquals(cached.getPath(), activity.inputPath);
        // The cached copy has the share file's full length, the status reports success and the bar
        // stands at 100.
        assertEquals(new File(SHARE, "clip.mp4").length(), cached.length());
        assertEquals(activity.getString(R.string.download_success), activity.statusView.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());

        // converted without audio, as the screen's option says
        activity.findViewById(R.id.activity_noaudio_radiobutton_id).performClick();
        activity.findViewById(R.id.nas_activity_do_transcode_btn_id).performClick();
        // Waits for processState to reach STATE_FINISHED; the output is then the same file name
        // under vout.
        waitUntil("the conversion", () -> activity.processState == NasActivity.STATE_FINISHED);
        assertEquals(activity.getString(R.string.nas_activity_done_text), activity.statusView.getText().toString());
        File output = new File(activity.outputPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "cn.calvitec/vout/clip.mp4"), output);
        // A codec_type answer of just video, asked over all streams, shows the audio was left out;
        // the video itself is H.264.
        assertEquals("video", TestMedia.probe(output, "stream=codec_type", null));
        assertEquals("h264", TestMedia.probe(output, "stream=codec_name", "v:0"));

        // the connection is kept in the history
        SambaConnectDialog form = openConnectDialog();
        assertEquals(1, form.history.size());
        assertEquals("127.0.0.1", form.history.get(0).getHost());
        assertEquals(View.VISIBLE, form.findViewById(R.id.lv).getVisibility());
    }

    @Test
    public void aWrongPasswordGivesTheFailureMessage() {
        openFromToolsMenu();
        // With a wrong password the browser closes on its own, a connection-failure toast appears
        // and no input is set.
        SmbFolderDialog folders = connect("wrong");
        waitUntil("the failure", () -> !folders.isShowing());
        assertEquals("连接SMB服务器失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.inputPath);
    }

    /** After a good download, a failed one leaves no video to convert. */
    @Test
    public void aVideoGoneFromTheShareFailsTheDownload() {
        // Added to the share before connecting so it is listed; finally deletes it again, because
        // every test in this class reads the same share.
        File gone = TestMedia.video(SHARE, "gone.mp4", 160, 120, 1, false);
        try {
            openFromToolsMenu();
            SmbFolderDialog folders = connect("smb-pass");
            waitForListing(folders, "/");
            // A first good download sets inputPath, so the later null shows the failure cleared
            // it.
            row(folders.findViewById(R.id.item_list), "clip.mp4").performClick();
            waitUntil("the download", () -> activity.inputPath != null);
            folders = connect("smb-pass");
            waitForListing(folders, "/");
            View row = row(folders.findViewById(R.id.item_list), "gone.mp4");
            // Removed after the listing shows it, so the row points to a video that no longer
            // exists.
            assertTrue(gone.delete());
            row.performClick();
            waitUntil("the failure", () -> activity.getString(R.string.download_failed)
                    .equals(activity.statusView.getText().toString()));
            assertEquals("下载失败: 下载失败", ShadowToast.getTextOfLatestToast());
            assertNull(activity.inputPath);
        } finally {
            gone.delete();
        }
    }

    @Test
    public void browsesFoldersOverAnEncryptedConnectionAndTakesOnlyVideos() {
        openFromToolsMenu();
        // Encrypted transfer is switched on before connecting.
        activity.findViewById(R.id.samba_activity_encrypt_transfer_checked_id).performClick();
        SmbFolderDialog folders = connect("smb-pass");
        waitForListing(folders, "/");
        RecyclerView list = folders.findViewById(R.id.item_list);
        // Folder rows hide their size and time block.
        assertEquals(View.GONE, row(list, "movies").findViewById(R.id.file_info_layout).getVisibility());

        row(list, "movies").performClick();
        waitForListing(folders, "/movies");
        // A non-video file is refused with a toast and the browser stays open.
        row(list, "notes.txt").performClick();
        assertEquals("请选择视频文件", ShadowToast.getTextOfLatestToast());
        assertTrue(folders.isShowing());

        folders.findViewById(R.id.btn_up).performClick();
        waitForListing(folders, "/");
        assertNotNull(row(list, "clip.mp4"));
        // Going up from the root stays there and shows a toast instead.
        folders.findViewById(R.id.btn_up).performClick();
        assertEquals("已返回顶层目录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsKeptAsJsonAndCanBePickedDeletedAndCleared() {
        Context app = RuntimeEnvironment.getApplication();
        // a record without a share is dropped when the history is read
        app.getSharedPreferences("samba_history", Context.MODE_PRIVATE).edit().putString("history_list",
                "[{\"host\":\"10.0.0.2\",\"shareName\":\"films\",\"username\":\"ann\",\"password\":\"pw\","
                        + "\"connectPath\":\"smb://10.0.0.2:1445/films\",\"timestamp\":1,\"port\":1445},"
                        + "{\"host\":\"10.0.0.3\",\"shareName\":\"\"},"
                        + "{\"host\":\"10.0.0.4\",\"shareName\":\"music\",\"timestamp\":2}]").commit();
        openFromToolsMenu();
        SambaConnectDialog form = openConnectDialog();
        assertEquals(2, form.history.size());
        RecyclerView list = form.findViewById(R.id.samba_history_list);

        // Picking a record fills share, password and port; the port stored as the number 1445
        // appears as the text 1445.
        row(list, "10.0.0.2").performClick();
        assertEquals("films", ((EditText) form.findViewById(R.id.share_edittext)).getText().toString());
        assertEquals("pw", form.passwordEdit.getText().toString());
        assertEquals("1445", ((EditText) form.findViewById(R.id.port_edittext)).getText().toString());

        // the password can be shown and hidden again
        View eye = form.findViewById(R.id.show_password);
        // The eye switches the input type to visible password, and the second press switches back
        // to text with the password variation.
        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, form.passwordEdit.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, form.passwordEdit.getInputType());

        // Deleting a row rewrites the stored JSON without that host and keeps the other record.
        row(list, "10.0.0.2").findViewById(R.id.iv_delete_history).performClick();
        String json = app.getSharedPreferences("samba_history", Context.MODE_PRIVATE).getString("history_list", "");
        assertFalse(json.contains("10.0.0.2"));
        assertTrue(json.contains("\"host\":\"10.0.0.4\""));

        // Clearing stores an empty JSON array and hides the history block.
        form.findViewById(R.id.tv_history_clear).performClick();
        assertEquals("[]", app.getSharedPreferences("samba_history", Context.MODE_PRIVATE).getString("history_list", ""));
        assertEquals(View.GONE, form.findViewById(R.id.lv).getVisibility());
    }
}

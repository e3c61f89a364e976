/*
 * Robolectric tests of the audio manager on files under the external storage's cn.calvitec/aout
 * folder. Before each test, two small files that are not valid audio are written there, and the
 * manager is opened from the extract screen's manage button. The test then waits until both files
 * are listed. openMenu taps a row by its text and then an entry of the row's popup. rename goes
 * through openMenu and fills the rename dialog. The tests check that a rename adds a copy and
 * keeps the original, that delete removes a file, that an unreadable bit rate shows as 0 bps, and
 * that a taken or blank name keeps the dialog open with a toast.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ManageAoutActivityTest {
    /**
     * A fixed path under Robolectric's external storage, filled again before every test.
     */
    private final File aout = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/aout");
    private ManageAoutActivity manager;
    private ListView list;

    /** Two audio files, and the manager opened from the extract screen's manage button. */
    @Before
    public void open() throws Exception {
        aout.mkdirs();
        // These bytes are not real audio, so the details screen can't read a bit rate from them.
        Files.write(new File(aout, "song.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(aout, "tune.flac").toPath(), new byte[]{4, 5});
        ExtractAudioActivity extract = Robolectric.buildActivity(ExtractAudioActivity.class).setup().get();
        extract.findViewById(R.id.btn_goto_manager).performClick();
        Intent next = shadowOf(extract).getNextStartedActivity();
        // Built from the intent that the manage button started, so it carries that button's
        // extras.
        manager = Robolectric.buildActivity(ManageAoutActivity.class, next).setup().get();
        list = manager.findViewById(R.id.manage_aout_activity_listview_id);
        // The listing fills asynchronously, so this waits up to 5 s for both files.
        TestMedia.waitFor(() -> list.getCount() == 2, 5000);
    }

    private void openMenu(String name, int entry) {
        // populateItems makes the ListView create its row views, so that
        // clickFirstItemContainingText can find the text.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(name);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        assertFalse(popup.isShowing());
    }

    private Dialog rename(String name, String newName) {
        openMenu(name, R.id.aout_rename_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.rename_dialog_filename_edit_text_id);
        // The name is prefilled without its extension, so "song.mp3" gives "song"; indexOf takes
        // the first dot, and the names here have only one.
        assertEquals(name.substring(0, name.indexOf('.')), edit.getText().toString());
        edit.setText(newName);
        dialog.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        return dialog;
    }

    @Test
    public void renameCopiesAndDeleteRemoves() {
        Dialog dialog = rename("song.mp3", "ballad");
        assertFalse(dialog.isShowing());
        // The rename leaves song.mp3 in place beside ballad.mp3, so the list grows from 2 to 3.
        assertTrue(new File(aout, "song.mp3").exists());
        assertTrue(new File(aout, "ballad.mp3").exists());
        TestMedia.waitFor(() -> list.getCount() == 3, 5000);

        openMenu("tune.flac", R.id.aout_delete_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertFalse(new File(aout, "tune.flac").exists());
        TestMedia.waitFor(() -> list.getCount() == 2, 5000);
    }

    /** The details of a file whose bit rate can't be read show a bit rate of 0. */
    @Test
    public void detailsOfAFileWithNoBitRateShowZero() {
        openMenu("song.mp3", R.id.aout_info_item);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(manager.getString(R.string.detail_bitrate) + "0 bps",
                ((TextView) details.findViewById(R.id.details_bitrate)).getText().toString());
    }

    @Test
    public void renameToATakenOrEmptyNameKeepsTheDialog() {
        // "song" plus the kept ".mp3" is song.mp3, which already exists, so the exists toast
        // appears and the dialog stays open.
        Dialog dialog = rename("song.mp3", "song");
        assertEquals(manager.getString(R.string.exists_file), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.rename_dialog_filename_edit_text_id)).setText("  ");
        dialog.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        assertEquals(manager.getString(R.string.new_file), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}

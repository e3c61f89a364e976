/*
 * Tests ChooseFolderDialog and UdiskActivity: picking a USB disk folder through the system's tree
 * picker, and browsing folders on shared storage. UsbDisk is a ContentProvider registered under
 * the external-storage documents authority. Its query returns a row only for the root document id
 * and only while plugged is set, so a test can make the picked tree exist or vanish. Before each
 * test, openChooser registers the provider, adds external storage, grants all-files access and
 * builds a plain host Activity. It also builds a dialog whose callback stores the reported path in
 * chosen[0]. pick runs one UdiskActivity through a picker result and checks that it finishes.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.ChooseFolderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UdiskActivityTest {
    /**
     * Uses the system storage provider's authority, so the URIs DocumentsContract builds are
     * routed to UsbDisk.
     */
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * A tree rooted at document id "1234-ABCD:", the id that UsbDisk.query recognises.
     */
    private static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1234-ABCD:");

    /** The system's storage provider, holding the USB disk's root folder while the disk is in. */
    public static class UsbDisk extends ContentProvider {
        /**
         * It is static so tests can unplug the disk between picks, which is why openChooser sets
         * it back to true before each test.
         */
        static boolean plugged = true;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A cursor with no rows tells the caller the document does not exist.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (plugged && DocumentsContract.getDocumentId(uri).equals("1234-ABCD:")) {
                // The row holds only nulls; having a row at all is what marks the root as present.
                cursor.addRow(new Object[projection.length]);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the directory type.
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }

        /**
         * Writes are refused: insert returns null and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private final String[] chosen = new String[1];
    private ChooseFolderDialog dialog;

    @Before
    public void openChooser() {
        Robolectric.setupContentProvider(UsbDisk.class, AUTHORITY);
        UsbDisk.plugged = true;
        ShadowEnvironment.addExternalDir("emulated");
        // Grants all-files access so the dialog can list storage. The last test denies it again
        // through AppOps.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ChooseFolderDialog(host, path -> chosen[0] = path);
    }

    /** Picks the tree on a UdiskActivity started as the chooser starts it; returns the screen. */
    private UdiskActivity pick(Intent start, int resultCode, Uri tree) {
        UdiskActivity udisk = Robolectric.buildActivity(UdiskActivity.class, start).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(udisk).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // 31420 is the request code UdiskActivity uses for the tree picker.
        assertEquals(31420, picker.requestCode);
        // A null tree sends no data intent, as a cancelled picker would.
        shadowOf(udisk).receiveResult(picker.intent, resultCode, tree == null ? null : new Intent().setData(tree));
        // Runs the work posted from onActivityResult, such as the toast and finish, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(udisk.isFinishing());
        return udisk;
    }

    @Test
    public void chooserOpensTheUsbPickerAndThePickedTreeBecomesTheRoot() {
        dialog.show();
        dialog.findViewById(R.id.udisk_imageView).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(UdiskActivity.class.getName(), start.getComponent().getClassName());

        pick(start, Activity.RESULT_OK, TREE);
        assertEquals("Choose the USB disk folder", ShadowToast.getTextOfLatestToast());
        // The root is the document URI of the tree's top folder, built from the same id that query
        // answers.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(TREE, "1234-ABCD:"),
                CalviTec.udiskRoot.document.getUri());
        // The picked tree's read permission is persisted, so it stays usable after a restart.
        assertEquals(TREE, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The dialog receives this fixed path string for the USB disk, not a file path, and then
        // closes.
        assertEquals("cn.calvitec.calvitec.udisk.path", chosen[0]);
        assertFalse(dialog.isShowing());
    }

    /** A cancelled pick or a disk that is gone leaves no root, and the chooser stays open. */
    @Test
    public void noRootWithoutAPickedTreeThatExists() {
        Intent start = new Intent(host, UdiskActivity.class);
        // This first pick sets a root, so the null after the cancelled pick shows that cancelling
        // clears it rather than keeping the old root.
        pick(start, Activity.RESULT_OK, TREE);
        dialog.show();
        // The dialog is open here so the end of the test can check that failed picks leave it
        // showing.
        pick(start, Activity.RESULT_CANCELED, null);
        assertNull(CalviTec.udiskRoot);

        UsbDisk.plugged = false;
        // With plugged false, query returns no row, so the picked tree no longer exists.
        pick(start, Activity.RESULT_OK, TREE);
        assertNull(CalviTec.udiskRoot);
        assertNull(chosen[0]);
        assertTrue(dialog.isShowing());
    }

    /** The chooser lists visible folders; a row opens a folder, Back goes up, Confirm reports it. */
    @Test
    public void chooserBrowsesFoldersAndConfirmsTheOpenOne() {
        File storage = Environment.getExternalStorageDirectory();
        File movies = new File(storage, "Movies");
        assertTrue(new File(movies, "Clips").mkdirs());
        assertTrue(new File(storage, ".hidden").mkdirs());
        dialog.show();
        // The dot-named folder is left out, so Movies is the only row.
        assertEquals(1, dialog.files.size());

        clickRow(0);
        // Clicking a row opens that folder and lists its subfolders.
        assertEquals(movies, dialog.currentDir);
        assertEquals("Clips", dialog.files.get(0).getName());
        clickRow(0);
        // The path label follows the open folder, which after opening Clips ends in
        // "/Movies/Clips".
        assertTrue(((TextView) dialog.findViewById(R.id.path)).getText().toString().endsWith("/Movies/Clips"));
        // Back goes up one level instead of closing the dialog.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(movies, dialog.currentDir);

        dialog.findViewById(R.id.button_confirm).performClick();
        // Confirm reports the absolute path of the folder that is open, here Movies, not Clips.
        assertEquals(movies.getAbsolutePath(), chosen[0]);
        assertFalse(dialog.isShowing());
    }

    /** Without storage access no folder is open: Back and Confirm report nothing. */
    @Test
    public void withoutStorageAccessConfirmReportsNoFolder() {
        // MODE_ERRORED on the manage-storage op denies all-files access even though the permission
        // was granted.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        dialog.show();
        assertNull(dialog.currentDir);
        // Back still consumes the key when no folder is open.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.findViewById(R.id.button_confirm).performClick();
        assertNull(chosen[0]);
        assertFalse(dialog.isShowing());
    }

    private void clickRow(int row) {
        RecyclerView list = dialog.findViewById(R.id.file_recycler_view);
        // RecyclerView creates view holders only after it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }
}

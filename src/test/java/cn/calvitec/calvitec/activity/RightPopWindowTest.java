/*
 * Tests the main screen's more popup, RightPopWindow. Its output-manager entry, reached through
 * OpenOutputsWithAccessListener, depends on the all-files access app-op. Without it the popup
 * closes, a dialog explains and a deny toast appears, and confirming opens the system settings for
 * this package. Once access is allowed, the same listener opens ManageVoutActivity. The web entry
 * depends on the static CalviTec.sVersion and sApkUpdate, which openMore sets before the main
 * screen is built: with update "1" the entry opens a purchase dialog, and with "0" it is hidden
 * and does nothing.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RightPopWindowTest {

    /**
     * The statics must be set before MainActivity is built so the popup sees them; the popup is
     * then taken as the latest one the application shadow recorded.
     */
    private View openMore(String version, String apkUpdate) {
        CalviTec.sVersion = version;
        CalviTec.sApkUpdate = apkUpdate;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_more_image_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package, the state that
     * decides below whether outputs open or access is asked for.
     */
    private static void allFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The handler of the fuller popup's output-manager entry, on the main screen's popup: without
     * all-files access it explains and asks, and opens the outputs once access is granted.
     */
    @Test
    public void outputsEntryAsksForAllFilesAccessBeforeOpeningTheOutputs() {
        ShadowEnvironment.addExternalDir("emulated"); // a device's shared storage
        allFilesAccess(AppOpsManager.MODE_DEFAULT); // as installed: not granted
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built directly on the more button so the test holds the window and can reach its popup
        // field.
        RightPopWindow more = new RightPopWindow(main, main.findViewById(R.id.main_activity_more_image_view));
        more.showPopup();
        OpenOutputsWithAccessListener outputs = new OpenOutputsWithAccessListener(more);
        // The view argument is not needed, so null is passed; without access the popup is
        // dismissed and Permission.dialog is shown.
        outputs.onClick(null);
        assertFalse(more.popup.isShowing());
        assertTrue(Permission.dialog.isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.activity_dialog_alert_title), text(ask, R.id.custom_dialog_title_text_view_id));
        assertEquals(main.getString(R.string.main_activity_androidr_accept_stroge_permission_toast_text),
                text(ask, R.id.custom_dialog_message_text_view_id));
        // A deny toast appears together with the dialog, and no screen has been started yet.
        assertEquals(main.getString(R.string.main_activity_permission_deny_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Confirming closes the dialog and starts the all-files access settings screen for this
        // app's package.
        ask.findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertFalse(ask.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        assertEquals("package:cn.calvitec.calvitec", settings.getDataString());

        allFilesAccess(AppOpsManager.MODE_ALLOWED); // what the settings screen grants
        // With access allowed, the same listener skips the dialog and starts ManageVoutActivity.
        outputs.onClick(null);
        assertEquals(ManageVoutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webEntryShowsThePurchaseDialogWhenTheConfigSaysSo() {
        // Version "0" with update flag "1": the web entry is shown, and its click opens a dialog
        // holding the purchase text exactly once.
        View more = openMore("0", "1");
        assertEquals(View.VISIBLE, more.findViewById(R.id.web).getVisibility());
        more.findViewById(R.id.web).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                dialog.getContext().getString(R.string.popwindow_purchase_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void webEntryIsHiddenAndInertWhenTheConfigSaysVersionZero() {
        View more = openMore("0", "0");
        assertEquals(View.GONE, more.findViewById(R.id.web).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.web_icon).getVisibility());
        // Whatever dialog was latest before the click, possibly none, must still be latest after
        // it, so the hidden entry opened nothing.
        Dialog guide = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.web).performClick();
        assertSame("no purchase dialog", guide, ShadowDialog.getLatestDialog());
    }
}

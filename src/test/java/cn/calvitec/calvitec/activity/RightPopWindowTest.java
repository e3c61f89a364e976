package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import cn.calvitec.calvitec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RightPopWindowTest {

    private View openMore(String version, String apkUpdate) {
        CalviTec.sVersion = version;
        CalviTec.sApkUpdate = apkUpdate;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_more_image_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void webEntryShowsThePurchaseDialogWhenTheConfigSaysSo() {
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
        Dialog guide = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.web).performClick();
        assertSame("no purchase dialog", guide, ShadowDialog.getLatestDialog());
    }
}

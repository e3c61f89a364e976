/*
 * Robolectric test of the main screen's outputs icon: it opens a popup, and tapping that popup's
 * GIF entry must close the popup and start ManageVoutActivity with a "from" extra of
 * "GifActivity".
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import cn.calvitec.calvitec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeftPopWindowTest {

    @Test
    public void theOutputsIconOpensTheListOfTheChosenKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_vout_image_view).performClick();
        // This is the popup that the click above just showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        popup.getContentView().findViewById(R.id.popup_window_gif_text_view_id).performClick();
        assertFalse(popup.isShowing());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageVoutActivity.class.getName(), started.getComponent().getClassName());
        // ManageVoutActivityTest passes the same extra value when it lists the gifout folder.
        assertEquals("GifActivity", started.getStringExtra("from"));
    }
}

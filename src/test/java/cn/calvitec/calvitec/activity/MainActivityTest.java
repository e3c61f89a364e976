package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.splash.ScreenSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher splash leads to the main screen, which shows the first-start guide. */
    private MainActivity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.calvitec.calvitec");
        assertEquals(ScreenSplash.class.getName(), launch.getComponent().getClassName());
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private boolean firstGuidePref() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getBoolean("isAppFirstGuide", true);
    }

    @Test
    public void acceptingTheGuideSendsTheNextStartThroughTheAdPath() {
        MainActivity main = startApp();
        assertFalse("the first start takes the plain splash", CalviTec.adSdkInited);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.main_activity_fist_guide_accept_btn_id).performClick();
        assertFalse(guide.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(firstGuidePref());

        startApp();
        assertTrue("the second start goes through the ad SDK", CalviTec.adSdkInited);
        assertTrue("no guide the second time", !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void denyingTheGuideLeavesAndKeepsThePlainSplash() {
        MainActivity main = startApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_activity_fist_guide_deny_btn_id).performClick();
        assertTrue(main.isFinishing());
        assertTrue(firstGuidePref());
    }

    @Test
    public void moreIconOpensThePopup() {
        MainActivity main = startApp();
        main.findViewById(R.id.main_activity_more_image_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.back).performClick();
        assertFalse(popup.isShowing());
    }
}

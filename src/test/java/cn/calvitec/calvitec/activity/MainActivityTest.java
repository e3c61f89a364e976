/*
 * Robolectric tests of the main screen: the launcher path, the first-start guide, the more popup,
 * and picking a file and reading its details. startApp resolves the package's launch intent, runs
 * the splash for 500 ms of looper time and builds MainActivity from the intent that the splash
 * started. The guide's outcome is stored in the "isAppFirstGuide" preference, and the next start
 * reads it to choose the splash path, which shows up in the static CalviTec.adSdkInited. Picking a
 * file goes through TestMedia.pick. The tests then read both the screen's text views and the
 * static CalviTec fields that parsing fills.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.TestMedia;
import cn.calvitec.calvitec.splash.ScreenSplash;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new folder for each test, removed afterwards, holds the generated clips.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The launcher splash leads to the main screen, which shows the first-start guide. */
    private MainActivity startApp() {
        // Resolves the launcher entry from the manifest, so a change of launcher activity fails
        // the next assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.calvitec.calvitec");
        assertEquals(ScreenSplash.class.getName(), launch.getComponent().getClassName());
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class, launch).setup().get();
        // Moves the main looper's clock forward 500 ms, so that a delayed step posted by the
        // splash runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Uses the splash's own intent, so any extras that it set reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private boolean firstGuidePref() {
        // Defaults to true, so a preference that was never written counts as a first start.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getBoolean("isAppFirstGuide", true);
    }

    @Test
    public void acceptingTheGuideSendsTheNextStartThroughTheAdPath() {
        MainActivity main = startApp();
        // adSdkInited is static, so it reflects only which splash path this start took.
        assertFalse("the first start takes the plain splash", CalviTec.adSdkInited);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.main_activity_fist_guide_accept_btn_id).performClick();
        assertFalse(guide.isShowing());
        assertFalse(main.isFinishing());
        // Accepting writes false to the preference, and the second start below reads that value.
        assertFalse(firstGuidePref());

        // The second start in the same test sees the stored false.
        startApp();
        assertTrue("the second start goes through the ad SDK", CalviTec.adSdkInited);
        // The latest dialog may still be the guide that was accepted and dismissed; the check is
        // only that none is showing.
        assertTrue("no guide the second time", !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void denyingTheGuideLeavesAndKeepsThePlainSplash() {
        MainActivity main = startApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_activity_fist_guide_deny_btn_id).performClick();
        // Denying finishes the screen and leaves the preference at its default of true, so the
        // next start is again a first start.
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

    /** Opens a file through the screen's picker, as a person would. */
    private MainActivity open(File file) {
        TestMedia.registerTranscode();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, file);
        return main;
    }

    private static void pick(MainActivity main, File file) {
        // TestMedia.pick taps the open button and returns the picker request; the asserts check
        // that it asks for any video type.
        ShadowActivity.IntentForResult picker = TestMedia.pick(main, R.id.main_activity_open_btn_id, file);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingAVideoShowsWhatItIs() {
        File video = TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 3, true);
        MainActivity main = open(video);
        // The format text turning non-empty is the sign that parsing finished; the test waits up
        // to 20 s for it before reading the other fields.
        TestMedia.waitFor(() -> text(main, R.id.main_activity_videoformat_text_view_id).length() > 0, 20000);

        assertEquals("Resolution: 320x240", text(main, R.id.main_activity_resolution_text_view_id));
        // A 3-second clip is shown as HH:MM:SS, that is 00:00:03.
        assertEquals("Duration: 00:00:03", text(main, R.id.main_activity_duration_text_view_id));
        assertEquals("Frame rate: 25", text(main, R.id.main_activity_framerate_text_view_id));
        assertEquals(320, CalviTec.srcVideoWidth);
        assertEquals(240, CalviTec.srcVideoHeight);
        // The size is the clip's byte length on disk.
        assertEquals(video.length(), CalviTec.sourceFileSize);
        assertEquals(video.getPath(), CalviTec.inFilePath);
    }

    @Test
    public void aFileThatIsNoVideoGivesTheParseMessageAndClearsTheLastVideosDetails() throws Exception {
        // Plain ASCII text with no container, which parsing must reject.
        File broken = folder.newFile("broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video at all".getBytes());
        }
        // A valid video is opened first, so there are details for the failed parse to clear.
        MainActivity main = open(TestMedia.video(folder.getRoot(), "clip.mp4", 320, 240, 1, true));
        TestMedia.waitFor(() -> text(main, R.id.main_activity_videoformat_text_view_id).length() > 0, 20000);
        pick(main, broken);
        // Parsing runs off the test thread, so this waits for any toast to appear.
        TestMedia.waitFor(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_activity_parse_failure_toast),
                ShadowToast.getTextOfLatestToast());
        // The failure resets the shared inUri to null and empties the text views.
        assertEquals(null, CalviTec.inUri);
        assertEquals("", text(main, R.id.main_activity_resolution_text_view_id));
        assertEquals("", text(main, R.id.main_activity_videoformat_text_view_id));
    }

    @Test
    public void pickingNothingGivesTheOpenFirstMessage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_open_btn_id).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Cancelling returns RESULT_CANCELED with null data, as when the user picks nothing.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_activity_open_file_first_toast_text),
                ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the About screen's rows against the package's own version data, then follows two row taps
 * through real Robolectric activities. Row 6's started intent is built into a WebViewActivity,
 * whose title and loaded page are compared with that row; row 7 is tapped with activity checking
 * on, so the screen's no-app path runs.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvitec.calvitec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity startAbout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * The adapter's rows are maps, and the title is read under the "about_list_title" key.
     * String.valueOf turns a missing key into the text "null" instead of throwing.
     */
    private static String rowText(ListView list, int row) {
        return String.valueOf(((java.util.Map<?, ?>) list.getItemAtPosition(row)).get("about_list_title"));
    }

    @Test
    public void showsTheVersionAndOpensThePermissionsPageUnderItsTitle() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("cn.calvitec.calvitec", 0);
        AboutActivity about = startAbout();
        ListView list = about.findViewById(R.id.listView_about_list);
        assertEquals(10, list.getCount());
        assertEquals("Version : " + info.versionName, rowText(list, 1));
        assertEquals("Version code : " + info.versionCode, rowText(list, 2));

        list.performItemClick(null, 6, 6);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(rowText(list, 6), ((TextView) web.findViewById(R.id.help_title)).getText().toString());
        assertEquals("file:///android_asset/permission_cn.html",
                shadowOf((WebView) web.findViewById(R.id.help_webview)).getLastLoadedUrl());
        // The page title also comes from HelpPages when it is given the intent's HELP_URI extra,
        // so the row text and that lookup must stay in step.
        assertEquals(rowText(list, 6), HelpPages.title(page.getStringExtra("HELP_URI")));
    }

    @Test
    public void supportRowWithoutAMailAppShowsAToast() {
        AboutActivity about = startAbout();
        // With checkActivities on, Robolectric fails any start whose intent resolves to no
        // activity, as on a device without a matching app. The screen must catch that failure and
        // show the not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((ListView) about.findViewById(R.id.listView_about_list)).performItemClick(null, 7, 7);
        assertTrue(ShadowToast.showedToast(about.getString(R.string.not_found_application)));
    }
}

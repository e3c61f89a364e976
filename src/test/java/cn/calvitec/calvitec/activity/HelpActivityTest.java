/*
 * Robolectric tests that start each help screen, tap its list rows and check that each tap starts
 * WebViewActivity with a bundled asset page whose <title> equals the row's title. start builds a
 * screen from an explicit intent. open taps one row and returns the HELP_URI extra of the intent
 * that the tap started. assertRowsOpenTheirPages walks every row through open and HelpPages.title.
 * The locale test changes the JVM default locale, so the value seen when each test instance is
 * made is put back after every test.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.calvitec.calvitec.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Read when the test instance is constructed, before any test body runs, so it holds the
     * default that the locale test changes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so the list is filled
        // before any row is tapped.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Taps a row and returns the page address that the started WebViewActivity is given. */
    private static String open(Activity help, int row) {
        ListView list = help.findViewById(R.id.help_list_view);
        // The row index is used as both position and id; with no row view to pass, the argument is
        // null.
        list.performItemClick(null, row, row);
        // Takes the oldest started intent off the shadow's queue; with one tap per call, this is
        // the intent that this tap started.
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("HELP_URI");
    }

    /** Every row opens a bundled page whose title is the row's. */
    private static void assertRowsOpenTheirPages(Activity help, int rows) throws Exception {
        ListView list = help.findViewById(R.id.help_list_view);
        assertEquals(rows, list.getCount());
        for (int row = 0; row < rows; row++) {
            // Each row is a Map, and its title sits under "help_list_title".
            Object title = ((Map<?, ?>) list.getItemAtPosition(row)).get("help_list_title");
            // The "row N" message names the failing row; a page without a <title> yields null and
            // fails unless the row's title is null as well.
            assertEquals("row " + row, title, HelpPages.title(open(help, row)));
        }
    }

    @Test
    public void helpListsItsTopicsAndEachOpensItsPage() throws Exception {
        assertRowsOpenTheirPages(start(HelpActivity.class), 18);
    }

    @Test
    public void editorHelpListsFourTopicsAndEachOpensItsPage() throws Exception {
        assertRowsOpenTheirPages(start(EditorHelpActivity.class), 4);
    }

    @Test
    public void chineseLocalesOpenTheChinesePages() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // zh_CN and zh_TW both get the _cn pages, but zh_HK gets resolution_en.html, so the choice
        // depends on the country as well as the language.
        assertEquals("file:///android_asset/resolution_cn.html", open(start(HelpActivity.class), 7));
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("file:///android_asset/feedback_cn.html", open(start(EditorHelpActivity.class), 3));
        Locale.setDefault(new Locale("zh", "HK"));
        assertEquals("file:///android_asset/resolution_en.html", open(start(HelpActivity.class), 7));
    }
}

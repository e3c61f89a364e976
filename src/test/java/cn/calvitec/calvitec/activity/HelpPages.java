/*
 * Gives a bundled page's title: the address loses its asset prefix, the asset is read whole as
 * UTF-8, and the first title element's text is returned, or null.
 */
package cn.calvitec.calvitec.activity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads a bundled page named by its file:///android_asset/ address. */
final class HelpPages {
    static String title(String uri) throws Exception {
        String prefix = "file:///android_asset/";
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(uri.substring(prefix.length()))) {
            // Since "." stops at a line break, a title split across lines is not matched.
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        }
    }
}

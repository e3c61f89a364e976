/*
 * Tests TransferActivity's WebView against a small HTTP server on loopback, which each test starts
 * fresh. serve renders one PNG with the ffmpeg command-line tool. It serves that PNG for any path
 * ending in .png or .JPG, and serves an HTML page with a single image link for every other path.
 * It also stores the page URL in CalviTec.transferUrl, so the screen loads that page. tap calls
 * the WebViewClient's shouldOverrideUrlLoading as a click on a link would, and scanned looks for
 * the media-scanner broadcast that ends a save, so tests can wait on it.
 */
package cn.calvitec.calvitec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calvitec.calvitec.TestMedia;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Native graphics: the saved picture is decoded for the media store, as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferActivityTest {
    /**
     * The folder and the rendered frame are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private byte[] image;
    private String page;

    /** The transfer page on loopback, linking to a picture made with ffmpeg. */
    @Before
    public void serve() throws Exception {
        File png = new File(tmp.getRoot(), "frame.png");
        // Needs ffmpeg on the PATH. The lavfi testsrc source draws one 64x48 frame with no input
        // file, and inheritIO sends ffmpeg's errors to the test output.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48",
                "-frames:v", "1", png.getPath()).inheritIO().start();
        // Exit code 0 confirms the frame was written before it is read.
        assertEquals(0, p.waitFor());
        image = Files.readAllBytes(png.toPath());
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // getPath excludes the query, so "/pics/frame.png?from=pc" gets the image. The suffix
            // check is case-sensitive: ".png" and ".JPG" match, while ".jpg" would get the page.
            byte[] body = path.endsWith(".png") || path.endsWith(".JPG") ? image
                    : "<html><body><a href=\"/pics/frame.png?from=pc\">frame</a></body></html>".getBytes();
            // The exact body length is sent as Content-Length, and closing the body stream ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the port actually bound, so the first test can compare it with the URL the
        // WebView loaded.
        page = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Set before any TransferActivity is built, because the screen reads it when it loads.
        CalviTec.transferUrl = page;
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** What a tap on a link of the page does. */
    private static boolean tap(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the app handled the link itself rather than letting the WebView navigate to
        // it.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /** The saved file was handed to the media scanner, the downloader's last step. */
    private static boolean scanned(File file) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && Uri.fromFile(file).equals(i.getData()));
    }

    @Test
    public void loadsThePageAndSavesAnImageItLinksTo() throws Exception {
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class).setup().get();
        assertEquals(page, shadowOf(screen.webView).getLastLoadedUrl());

        String html;
        // Fetches the page from the same server, so the test clicks the link the page really
        // serves.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes());
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // Resolves the relative href against the page URL, giving the absolute
        // ".../pics/frame.png?from=pc" that a click would pass.
        assertTrue(tap(screen.webView, new URL(new URL(page), link.group(1)).toString()));

        // The file is saved in the app's files folder under the link's file name, with the query
        // dropped.
        File saved = new File(screen.getFilesDir(), "frame.png");
        TestMedia.waitFor(() -> scanned(saved), 10000);
        // Equal bytes prove the whole download reached the disk.
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
    }

    /** Only an image link with a query is saved, under its file name; a saved name is replaced. */
    @Test
    public void savesOnlyImageLinksWithAQueryUnderTheirName() throws Exception {
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class).setup().get();
        File old = new File(screen.getFilesDir(), "b.JPG");
        // A 100000-byte file is larger than the PNG, so a final length equal to the image length
        // proves the file was replaced, not appended to.
        Files.write(old.toPath(), new byte[100000]);
        assertTrue(tap(screen.webView, page + "x/b.JPG?id=2"));
        TestMedia.waitFor(() -> scanned(old), 10000);
        assertEquals(image.length, old.length());

        // An mp4 link with a query is not an image, and a png link without a query is not saved.
        // Both return false, leaving the WebView to load them.
        assertFalse(tap(screen.webView, page + "clip.mp4?id=3"));
        assertFalse(tap(screen.webView, page + "c.png"));
        // Gives any unexpected background download time to create a file before checking that none
        // exists.
        Thread.sleep(500);
        assertFalse(new File(screen.getFilesDir(), "clip.mp4").exists());
        assertFalse(new File(screen.getFilesDir(), "c.png").exists());
    }

    /** The page's file input offers videos; the picked one goes back to the page, none on cancel. */
    @Test
    public void pageCanPickAVideo() {
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class).setup().get();
        // A one-element array lets the lambda store whatever the page would receive.
        Uri[][] given = new Uri[1][];
        ValueCallback<Uri[]> input = uris -> given[0] = uris;
        // true tells the WebView the client kept the callback and will answer it.
        assertTrue(shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, input, null));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // 100 is the request code the screen uses for the file chooser.
        assertEquals(100, chooser.requestCode);
        // The started intent is a chooser, and the pick intent it wraps, carrying the video type,
        // sits in EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", pick.getType());

        Uri video = Uri.parse("content://media/external/video/media/7");
        // Delivers the result to the screen's onActivityResult as the system would.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, given[0]);

        // given[0] still holds the earlier video Uri, so the null checked below proves that
        // cancelling called back with null.
        shadowOf(screen.webView).getWebChromeClient().onShowFileChooser(screen.webView, input, null);
        chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(given[0]);
    }
}

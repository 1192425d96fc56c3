/*
 * Exercises DetailActivity under Robolectric by reaching it the way a user does. Each test follows
 * a link through MainActivity's web view client and builds the detail activity from the intent
 * that produces. It then drives page callbacks, the options menu, downloads and the back key. The
 * shadow web view loads nothing, so page events and script results are fed in by hand; only the
 * download test uses a real local HTTP server.
 */
package app.telmemex.ffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** Follows a link on the main page and starts DetailActivity with the intent MainActivity builds. */
    private DetailActivity openDetail(String link) {
        // setupActivity runs MainActivity through onCreate, so its web view already has its client
        // installed before the link is routed.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView mainWebView = (WebView) main.findViewById(R.id.mainWebView);
        shadowOf(mainWebView).getWebViewClient().shouldOverrideUrlLoading(mainWebView, link);
        // This consumes the recorded intent, so the detail activity is built from exactly what
        // MainActivity would have started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * DetailActivity wraps what it offers in a chooser; this asserts that wrapping and returns the
     * inner intent.
     */
    private static Intent chosen(DetailActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * A fresh menu is built on each call, so item visibility reflects the activity's state at that
     * moment.
     */
    private static Menu menu(DetailActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void showsProgressWhileAPageLoads() {
        DetailActivity activity = openDetail("http://other.example/page");
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // The callbacks are called directly because the shadow does not load pages; a plain page
        // is not media, so finishing runs no script.
        client.onPageStarted(activity.webView, "http://other.example/page", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.webView, "http://other.example/page");
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void mediaPageShowsItsMenuOnceThePageAnswers() {
        DetailActivity activity = openDetail("nct://http//app.easyapp.example/media.php?info=a+b+c");
        Menu before = menu(activity);
        assertFalse(before.findItem(R.id.action_share).isVisible());
        assertFalse(before.findItem(R.id.action_open_in).isVisible());

        // Finishing the page is what triggers the script read. The result is fed back as a
        // JSON-quoted string, the form evaluateJavascript delivers.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.detailUrl);
        assertEquals("document.getElementById('path').innerHTML;", shadowOf(activity.webView).getLastEvaluatedJavascript());
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://host/song.mp3\"");

        // two '+' in the detail url: Share hidden, Open In shown
        Menu after = menu(activity);
        assertFalse(after.findItem(R.id.action_share).isVisible());
        assertTrue(after.findItem(R.id.action_open_in).isVisible());
        // Open In must offer the address without the surrounding JSON quotes.
        activity.onOptionsItemSelected(after.findItem(R.id.action_open_in));
        assertEquals("http://host/song.mp3", chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesAnOrdinaryPage() {
        DetailActivity activity = openDetail("http://other.example/page");
        // On a non-media page, Share offers an ACTION_SEND of the page url inside a chooser.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_share));
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://other.example/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsADocumentAndOffersItToOpen() throws Exception {
        // The body only needs to be known bytes, so the saved file can be compared byte for byte.
        byte[] pdf = "%PDF-1.4 test".getBytes("US-ASCII");
        // Port 0 lets the system pick a free port; the real one is read back from getAddress when
        // building links.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(pdf);
            }
        });
        server.createContext("/missing.pdf", exchange -> {
            // A length of -1 sends no body, so this path gives a 404 with nothing to save.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            DetailActivity activity = openDetail("http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf");
            // Share on a .pdf address starts a download instead of a text share, and the progress
            // bar shows while it runs.
            activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_share));
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

            Intent view = null;
            // The download finishes off the main thread, so the loop sleeps and drains the main
            // looper up to 100 times (about five seconds) until a start appears. peek leaves that
            // start for chosen to take.
            for (int i = 0; i < 100 && view == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                view = shadowOf(activity).peekNextStartedActivity();
            }
            assertNotNull(view);
            view = chosen(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            Uri file = view.getData();
            assertEquals("file", file.getScheme());
            // The VIEW intent points at a local file whose content must equal what the server
            // sent.
            assertArrayEquals(pdf, Files.readAllBytes(new File(file.getPath()).toPath()));
            assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

            // a failed download offers nothing
            DetailActivity missing = openDetail("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.pdf");
            missing.onOptionsItemSelected(menu(missing).findItem(R.id.action_share));
            // No start ever appears for a failed download, so the loop waits instead for the
            // progress bar to hide.
            for (int i = 0; i < 100 && missing.progressBar.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.INVISIBLE, missing.progressBar.getVisibility());
            assertNull(shadowOf(missing).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backGoesBackOnAPageAndClosesAMediaPage() {
        DetailActivity page = openDetail("http://other.example/page");
        // History is pushed by hand. Back should step to the earlier entry and leave the activity
        // running.
        shadowOf(page.webView).pushEntryToHistory("http://other.example/page");
        shadowOf(page.webView).pushEntryToHistory("http://other.example/next");
        page.onBackPressed();
        assertEquals("http://other.example/page", page.webView.getUrl());
        assertFalse(page.isFinishing());

        DetailActivity media = openDetail("nct://http//app.easyapp.example/media.php?info=a");
        // A media page finishes on back even though it has history to return to.
        shadowOf(media.webView).pushEntryToHistory(media.detailUrl);
        shadowOf(media.webView).pushEntryToHistory("http://host/next");
        media.onBackPressed();
        assertTrue(media.isFinishing());
    }

}

/*
 * Checks MainActivity's start address and how its web view client routes each kind of main-page
 * link, by calling shouldOverrideUrlLoading directly and reading the intents Robolectric records.
 */
package app.telmemex.the1086united;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly created activity
     * and web view.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebView webView = (WebView) activity.findViewById(R.id.mainWebView);

    @Test
    public void launchLoadsTheClientsStartUrl() {
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix with this client's id and the device-token suffix are fixed; any
        // parameters between them are not checked.
        assertTrue(url, url.startsWith("http://app.easyapp.example/easy_app/index.php?id=the1086united&type=google&"));
        assertTrue(url, url.endsWith("&device_token=" + APIManager.getInstance().deviceToken));
    }

    @Test
    public void routesLinksOfTheMainPage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(client.shouldOverrideUrlLoading(webView, "nct://http//host/path"));
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://host/path", detail.getStringExtra("url"));
        assertEquals(false, detail.getExtras().get("isMedia"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "nct://http//host/media.php?info=a"));
        assertEquals(true, shadow.getNextStartedActivity().getExtras().get("isMedia"));

        // Non-web schemes such as tel: leave the app through a VIEW intent that carries the url as
        // its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        // Off-site http pages also open in DetailActivity, with isMedia false.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/page"));
        Intent external = shadow.getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), external.getComponent().getClassName());
        assertEquals("http://other.example/page", external.getStringExtra("url"));
        assertEquals(false, external.getExtras().get("isMedia"));

        // Addresses on the app's own host and relative paths return false, so the main web view
        // loads them itself and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://app.easyapp.example/easy_app/page.php"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "page.php"));
        assertNull(shadow.getNextStartedActivity());
    }

}

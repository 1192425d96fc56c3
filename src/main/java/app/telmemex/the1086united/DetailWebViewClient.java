/*
 * Drives the detail screen's progress bar from the web view's load callbacks and, on a media page,
 * asks the owning DetailActivity to read the media address from the page.
 */
package app.telmemex.the1086united;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DetailWebViewClient extends WebViewClient {

    DetailActivity context;

    DetailWebViewClient(DetailActivity activity) {
        context = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        context.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        context.progressBar.setVisibility(View.INVISIBLE);
        // This runs only after loading finishes, so the script that reads the page sees the
        // finished document.
        if (context.isMedia) {
            context.getMediaUrlFromPage();
        }
    }

}

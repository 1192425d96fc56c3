/*
 * Routes links tapped in the main WebView. nct links are rewritten and handed to MainActivity,
 * tel, geo, mailto and market links are passed on, and other hosts are passed on too. Pages on
 * baseHost load in place.
 */
package app.telmemex.the1086united;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainWebViewClient extends WebViewClient {

    MainActivity context;

    MainWebViewClient(MainActivity activity) {
        context = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView loading the link. False lets it load normally.
        boolean shouldOverride = true;

        if (APIManager.getInstance().isScheme(url, "nct")) {
            String finalUrl = APIManager.getInstance().resourceRequestWithNctUrl(url);
            Log.d(getClass().getName(), finalUrl);
            context.startActivityWithUrl(finalUrl, true, APIManager.getInstance().isMediaUrl(finalUrl));
        } else if (APIManager.getInstance().isScheme(url, "tel")
                || APIManager.getInstance().isScheme(url, "geo")
                || APIManager.getInstance().isScheme(url, "mailto")
                || APIManager.getInstance().isScheme(url, "market")) {
            context.startActivityWithUrl(url, false, false);
        } else if (APIManager.getInstance().isExternalUrl(url)) {
            // Reached only for links with a host other than baseHost. A link with no host falls to
            // the else branch.
            context.startActivityWithUrl(url, true, false);
        } else {
            // Same-host pages stay inside this WebView.
            shouldOverride = false;
        }

        return shouldOverride;
    }

}

/*
 * Hosts the main web view: on creation it loads a start address from the APIManager singleton with
 * JavaScript on, and startActivityWithUrl opens links either in DetailActivity or through a system
 * handler.
 */
package app.telmemex.the1086united;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

public class MainActivity extends ActionBarActivity {

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = (WebView) findViewById(R.id.mainWebView);
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        APIManager apiManager = APIManager.getInstance();
        // The start address carries the device token held by APIManager; MainActivityTest checks
        // that it ends with that token.
        webView.loadUrl(apiManager.getBaseUrl(apiManager.deviceToken));
    }

    /**
     * When isInternal is true, DetailActivity gets the url and isMedia as extras. Otherwise a VIEW
     * intent hands the url to whatever app handles its scheme, and isMedia is dropped.
     */
    public void startActivityWithUrl(String url, boolean isInternal, boolean isMedia) {
        Intent intent;
        if (isInternal) {
            intent = new Intent(this, DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isMedia", isMedia);
        } else {
            // tel:, geo:, mailto: and market: links go to the system
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        startActivity(intent);
    }

}

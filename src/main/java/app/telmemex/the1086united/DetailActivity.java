/*
 * Shows one page in a WebView and lets the user share it or open it elsewhere. onCreate reads the
 * url and isMedia extras and loads the page. On media pages, Share and Open In stay hidden until
 * getMediaUrlFromPage reads the page's path element into openInUrl and counts the '+' signs in
 * detailUrl, which choose the visible items. openChooserWithUrl downloads a link with a listed
 * extension in DownloadFileTask and opens it by MIME type. Any other link is shared as plain text.
 */
package app.telmemex.the1086united;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DetailActivity extends ActionBarActivity {

    /**
     * Compared case-insensitively with a link's extension. A match means the file is downloaded
     * and opened instead of shared as text.
     */
    String[] ALLOWABLE_EXTENSIONS = {"pdf", "jpg", "jpeg", "png", "pptx", "ppt", "doc", "docx", "csv", "xls", "xlsx", "numbers", "pages", "zip"};
    public ProgressBar progressBar;
    WebView webView;
    /**
     * Stays empty until loadMediaItem stores the URL taken from the page.
     */
    String openInUrl = "";
    String detailUrl;
    Boolean isMedia = false;
    /**
     * Stays false until reconfigureOptionsMenu runs, so media menus keep both items hidden until
     * then.
     */
    Boolean isMediaFullyLoaded = false;
    int numberOfPluses = 0;
    /**
     * Written just before a download starts and read by the task for the temp file suffix and MIME
     * type. A second download started early overwrites it.
     */
    String currentFileExtension = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().setTitle("");

        progressBar = (ProgressBar) findViewById(R.id.detailProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.detailWebView);

        // Configured before loadUrl, so the client and JavaScript settings apply to the first
        // load.
        configureWebView();

        // The launching intent must carry both extras. A missing isMedia leaves a null Boolean,
        // and unboxing it in onCreateOptionsMenu or onBackPressed throws.
        isMedia = (Boolean) getIntent().getExtras().get("isMedia");
        detailUrl = (String) getIntent().getExtras().get("url");
        webView.loadUrl(detailUrl);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        // Non-media pages keep every inflated item visible.
        if (isMedia) {
            MenuItem shareMenuItem = menu.findItem(R.id.action_share);
            MenuItem openInMenuItem = menu.findItem(R.id.action_open_in);
            if (isMediaFullyLoaded) {
                // The '+' count picks the items: 1 hides Open In, 2 hides Share, 3 hides both, and
                // 0 or 4 or more shows both. For example, a+b has one plus, so only Share shows.
                switch (numberOfPluses) {
                    case 1: {
                        openInMenuItem.setVisible(false);
                        break;
                    }
                    case 2: {
                        shareMenuItem.setVisible(false);
                        break;
                    }
                    case 3: {
                        // Hide both menu items
                        shareMenuItem.setVisible(false);
                        openInMenuItem.setVisible(false);
                        break;
                    }
                    default: {
                    }
                }
            } else {
                // Until the page URL is read, openInUrl is still empty, so neither item is
                // offered.
                shareMenuItem.setVisible(false);
                openInMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handleEventInternally = true;

        // Handle item selection
        int id = item.getItemId();
        // Share and Open In are consumed here and return true. Other items go to the superclass.
        if (id == R.id.action_share) {
            openShareMenu();
        } else if (id == R.id.action_open_in) {
            openOpenInMenu();
        } else {
            handleEventInternally = super.onOptionsItemSelected(item);
        }

        return handleEventInternally;
    }

    @Override
    public void onBackPressed() {
        // Media pages close on Back instead of stepping through WebView history.
        if (webView.canGoBack() && !isMedia) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shares the URL the activity was started with, not the page now shown.
     */
    public void openShareMenu() {
        // Share Menu
        openChooserWithUrl(detailUrl, "Share");
    }

    public void openOpenInMenu() {
        // Open In Menu
        String url = isMedia ? openInUrl : webView.getUrl();
        // Media pages use the URL read from the page. Other pages use wherever the WebView has
        // navigated to, which may differ from detailUrl.
        openChooserWithUrl(url, "Open In");
    }

    public void openChooserWithUrl(String url, String title) {
        Boolean shouldOpenNativeApp = false;
        String fileExtension = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
        fileExtension = fileExtension.substring(fileExtension.lastIndexOf(".") + 1).trim();
        if (fileExtension != null) {
            for (int i = 0; i < ALLOWABLE_EXTENSIONS.length; i++) {
                String currentExtension = ALLOWABLE_EXTENSIONS[i];
                // After the first match the flag skips further comparisons, though the loop still
                // runs to the end.
                if (!shouldOpenNativeApp) {
                    if (currentExtension.compareToIgnoreCase(fileExtension) == 0) {
                        shouldOpenNativeApp = true;
                    }
                }
            }

            if (shouldOpenNativeApp) {
                // The loading view stays up until onPostExecute hides it.
                enableLoadingView(true);
                // Must be set before execute, because the background task reads it.
                currentFileExtension = fileExtension;
                new DownloadFileTask().execute(url, null, null);
                return;
            }
        }

        // Fallback for unlisted extensions: the URL is shared as text with a fixed subject line.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this site!");
        startActivity(Intent.createChooser(sendIntent, title));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new DetailWebViewClient(this));

        // Clear Cache
        webView.clearCache(true);
        // Cache and history are emptied before any load, so canGoBack starts false.
        webView.clearHistory();

        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is needed by getMediaUrlFromPage to read the path element.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // evaluateJavascript arrived in KitKat. Older versions instead get a bridge object named
        // AndroidHtmlReader that the page script can call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.addJavascriptInterface(new LegacyJavaScriptInterface(), "AndroidHtmlReader");
        }
    }

    @SuppressLint({"NewApi", "JavascriptInterface"})
    public void getMediaUrlFromPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The callback receives the result JSON-encoded, so a string arrives wrapped in double
            // quotes.
            webView.evaluateJavascript("document.getElementById('path').innerHTML;", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    loadMediaItem(s);
                }
            });
        } else {
            // On older versions, the javascript: URL runs in the page and passes the element's
            // HTML back through the bridge.
            webView.loadUrl("javascript:AndroidHtmlReader.showMediaUrl(document.getElementById('path').innerHTML);");
        }
    }

    private void loadMediaItem(String urlFromHtml) {
        // Removes every double quote. That strips the JSON wrapping, and also any quotes inside
        // the HTML itself.
        urlFromHtml = urlFromHtml.replace("\"", "");
        openInUrl = urlFromHtml;
        reconfigureOptionsMenu();
    }

    private void reconfigureOptionsMenu() {
        // The number of '+' signs in the detail url decides which menu items are shown
        int counter = 0;
        // Counts every '+' in the whole URL: path, query and all.
        for (int i=0; i<detailUrl.length(); i++) {
            if (detailUrl.charAt(i) == '+') {
                counter++;
            }
        }
        numberOfPluses = counter;

        isMediaFullyLoaded = true;
        // Invalidating the menu makes onCreateOptionsMenu run again with the new flag and count.
        invalidateOptionsMenu();
    }

    public void enableLoadingView(Boolean enabled) {
        if (enabled) {
            progressBar.setVisibility(View.VISIBLE);
            // The page is hidden while downloading, so only the progress bar shows.
            webView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    class LegacyJavaScriptInterface {
        @JavascriptInterface
        public void showMediaUrl(String html) {
            loadMediaItem(html);
        }
    }

    /**
     * Downloads off the UI thread and returns the temp file, or null on failure. onPostExecute
     * then runs on the UI thread.
     */
    private class DownloadFileTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... sUrl) {
            File outputFile = null;

            try {
                URL url = new URL(sUrl[0]);
                // This connection is opened, but the bytes are read through url.openStream(),
                // which opens its own connection.
                URLConnection connection = url.openConnection();
                connection.connect();

                // If getExternalCacheDir returns null, File.createTempFile falls back to the
                // default temp directory.
                File outputDir = getExternalCacheDir();
                // The name is temp, then random digits, then the extension, such as temp123.pdf,
                // so viewers can recognise the type.
                outputFile = File.createTempFile("temp", "." + currentFileExtension, outputDir);

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                OutputStream output = new FileOutputStream(outputFile);

                // Copies in 1 KB chunks. read returns -1 at the end, and only count bytes are
                // written, since the last chunk is usually short.
                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return outputFile;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any caught failure ends here. onPostExecute then only hides the loading view.
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            enableLoadingView(false);
            if (result != null) {
                // Gives null for an unknown extension. The intent then carries only the file URI.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(currentFileExtension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("file://" + result.getAbsolutePath());
                intent.setDataAndType(uri, mimeType);
                startActivity(Intent.createChooser(intent, "Open In"));
            }
        }
    }

}

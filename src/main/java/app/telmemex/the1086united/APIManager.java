/*
 * Keeps the server settings in one shared instance and turns link strings into routing answers.
 * getBaseUrl adds client and device fields to baseUrl. The checks parse a string with Uri.parse
 * and test its scheme, its info query parameter, or whether its host differs from baseHost.
 */
package app.telmemex.the1086united;

import android.net.Uri;
import android.os.Build;

public class APIManager {

    /**
     * Built when the class loads. application stays null until EAApplication.onCreate sets it, so
     * getBaseUrl must not run before that.
     */
    private static APIManager ourInstance = new APIManager();
    String baseUrl = "http://app.easyapp.example/easy_app/index.php?";
    String baseHost = "app.easyapp.example";
    String deviceToken = "123456789";

    EAApplication application;

    public static APIManager getInstance() {
        return ourInstance;
    }

    private APIManager() {
    }

    public String getBaseUrl(String registrationId) {
        String finalUrl = baseUrl;
        // The device fields pass through Uri.encode, but registrationId is appended as given.
        finalUrl += "id=" + application.getString(R.string.client_id) + "&type=google&device_name=" + Uri.encode(Build.MODEL) + "&device_model=" + Uri.encode(Build.DEVICE) + "&device_version=" + Uri.encode(Build.VERSION.RELEASE) + "&device_uid=" + Uri.encode(Build.SERIAL) + "&device_token=" + registrationId;
        return finalUrl;
    }

    public String resourceRequestWithNctUrl(String nctUrl) {
        String finalUrl = nctUrl.replaceAll("nct://http//", "http://");
        finalUrl = finalUrl.replaceAll("nct://", "");
        return finalUrl;
    }

    public boolean isScheme(String url, String scheme) {
        boolean value = false;
        try {
            // A string with no scheme gives a null scheme. The caught NullPointerException then
            // makes the answer false.
            if (uriWithUrl(url).getScheme().compareToIgnoreCase(scheme) == 0) {
                value = true;
            }
        } catch (NullPointerException e) {
        }
        return value;
    }

    public boolean isMediaUrl(String url) {
        boolean value = false;
        try {
            Uri uri = uriWithUrl(url);
            System.out.println(uri.getQueryParameter("info"));
            // True whenever an info parameter is present, even with an empty value.
            value = uri.getQueryParameter("info") != null;
        } catch (NullPointerException e) {
        }
        return value;
    }

    public boolean isExternalUrl(String url) {
        boolean value = false;
        try {
            // Any other host, including a subdomain, counts as external. A link with no host
            // answers false.
            if (uriWithUrl(url).getHost().compareToIgnoreCase(baseHost) != 0) {
                value = true;
            }
        } catch (NullPointerException e) {
        }
        return value;
    }

    // Helpers
    public Uri uriWithUrl(String url) {
        // Uri.parse does not validate, so malformed text still yields a Uri.
        return Uri.parse(url);
    }

}

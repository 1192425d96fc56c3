/*
 * Gives itself to APIManager at startup so getBaseUrl can read resources.
 */
package app.telmemex.the1086united;

import android.app.Application;

public class EAApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        APIManager.getInstance().application = this;
    }

}

/*
 * Application subclass whose onCreate only calls the framework's default implementation.
 */
package no.velmeren.onthisdayfree;

import android.app.Application;

public class OnThisDayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

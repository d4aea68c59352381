package my.first.marketplace.app;

import android.app.Application;

/**
 * The application named in the manifest. It sets up the shared Volley queue and image loader
 * before any screen asks MyVolley for them.
 */
public class MarketApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
    }
}

/*
 * Initializes the Audience Network ads SDK once when the application process starts.
 */
package it.seldalin.multiplebaseconverter;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }
}

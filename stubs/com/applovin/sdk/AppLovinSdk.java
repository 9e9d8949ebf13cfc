// Stand-in for the AppLovin SDK (not served here): the single SDK instance giving the ad service.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}

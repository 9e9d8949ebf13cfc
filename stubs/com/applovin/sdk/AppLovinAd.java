// Stand-in for the AppLovin SDK (not served here): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
    long getAdIdNumber();

    String getZoneId();

    String getType();
}

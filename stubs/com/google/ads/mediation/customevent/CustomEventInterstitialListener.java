// Stand-in for the legacy Google AdMob mediation SDK (not served here): interstitial custom event
// results.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}

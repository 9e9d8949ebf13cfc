// Stand-in for the legacy Google AdMob mediation SDK (not served here): banner custom event results.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}

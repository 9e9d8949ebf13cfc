// Stand-in for the legacy Google AdMob mediation SDK (not served here): a banner custom event.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
                         String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
                         Object customEventExtra);

    void destroy();
}

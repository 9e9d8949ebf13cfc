/*
 * Defers an AppLovin banner show until the banner has loaded. showBannerAd stores the orientation
 * flags and either shows at once or sets m_showPending. onCacheSucceeded then performs that
 * deferred show with the stored flags. hideBannerAd clears the flag, so a load finishing after a
 * hide shows nothing.
 */
package com.brilano.ad;

import android.app.Activity;

import com.torreno.ad.ApplovinBannerViewController;

/**
 * Owns the AppLovin banner and the orientations it may show in. A show asked for before the
 * banner has loaded happens when the load succeeds.
 */
public class ApplovinBannerViewManager {
    private ApplovinBannerViewController m_controller = null;
    private boolean m_landscapeSupported = false;
    private boolean m_portraitSupported = false;
    /**
     * True only between a showBannerAd made before any successful load and the next
     * onCacheSucceeded or hideBannerAd.
     */
    private boolean m_showPending = false;

    public ApplovinBannerViewManager(Activity activity, String zoneId) {
        // The controller is handed this manager, so it can reach it back.
        m_controller = new ApplovinBannerViewController(activity, zoneId, this);
    }

    public void showBannerAd(boolean landscapeSupported, boolean portraitSupported) {
        m_landscapeSupported = landscapeSupported;
        m_portraitSupported = portraitSupported;
        m_showPending = !m_controller.cacheSucceeded();
        if (!m_showPending) {
            m_controller.showBannerAd(landscapeSupported, portraitSupported);
        }
    }

    public void hideBannerAd() {
        m_showPending = false;
        m_controller.hideBannerAd();
    }

    public void onCacheSucceeded(String unitId) {
        if (m_showPending) {
            m_showPending = false;
            m_controller.showBannerAd(m_landscapeSupported, m_portraitSupported);
        }
    }

    public void onOrientationChanged() {
        m_controller.onOrientationChanged();
    }

    public boolean getLandscapeSupported() {
        return m_landscapeSupported;
    }

    public boolean getPortraitSupported() {
        return m_portraitSupported;
    }

    public ApplovinBannerViewController getController() {
        return m_controller;
    }
}

/*
 * Drives one interstitial unit through load, show and reload, leaving the network calls to
 * cacheInterstitialImpl and showImpl in a subclass. The subclass reports back through the
 * protected interstitial* methods, which move m_adState and, on close or show failure, tell native
 * code. The constructor adds the unit to its channel manager, which then asks it for readiness and
 * loads.
 */
package com.torreno.ad;

import com.brilano.ad.InterstitialViewManager;
import com.brilano.ad.ZenSDKAdChannel;
import com.brilano.types.AD_STATE;
import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;

/**
 * Cache and show cycle of one interstitial unit: INITIAL -> CACHING -> READY, and back to INITIAL
 * when the ad is closed, fails to load or fails to show. Subclasses do the network's load and show.
 */
public abstract class InterstitialViewControllerBase implements ZenShowAdProtocal {
    protected AD_STATE m_adState = AD_STATE.AD_STATE_INITIAL;

    private int m_retryInterval;
    private int m_maxRetries;
    private int m_retryCount = 0;
    /**
     * When true, a closed ad starts the next load at once.
     */
    private boolean m_autoCache;
    private int m_showType = 0;
    private InterstitialViewManager m_interstitialViewManager;

    /**
     * Posted on the UI thread after a failure. It goes through cacheInterstitial, so it does
     * nothing if a load has started or an ad has become ready in the meantime.
     */
    private Runnable m_retryTask = new Runnable() {
        @Override
        public void run() {
            cacheInterstitial();
        }
    };

    public InterstitialViewControllerBase(int retryInterval, int maxRetries, boolean autoCache, InterstitialViewManager interstitialViewManager) {
        m_retryInterval = retryInterval;
        m_maxRetries = maxRetries;
        m_autoCache = autoCache;
        m_interstitialViewManager = interstitialViewManager;
        m_interstitialViewManager.addInterstitialViewController(this);
    }

    public abstract void cacheInterstitialImpl();

    public abstract void showImpl();

    public abstract String getAdUnitId();

    /**
     * Starts a load unless one is under way or an ad is ready.
     */
    public void cacheInterstitial() {
        // Allows one load at a time per unit and never replaces a ready ad.
        if (m_adState != AD_STATE.AD_STATE_INITIAL) {
            return;
        }
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] caching.");
        // Set before cacheInterstitialImpl, so a load result reported inside that call is not
        // overwritten by CACHING afterwards.
        m_adState = AD_STATE.AD_STATE_CACHING;
        cacheInterstitialImpl();
    }

    public boolean isReady() {
        return m_adState == AD_STATE.AD_STATE_READY;
    }

    public void reset() {
        m_adState = AD_STATE.AD_STATE_INITIAL;
    }

    public boolean isSDKInitialized() {
        return ZenSDK.getActivity() != null;
    }

    public String getAdChannelName() {
        return m_interstitialViewManager.getChannelName();
    }

    @Override
    public boolean getSinglePlacement() {
        return false;
    }

    @Override
    public void doShowAd(int showType) {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] show, type " + showType + ".");
        m_showType = showType;
        showImpl();
    }

    @Override
    public void doShowAd(int showType, String adUnitId) {
        // getSinglePlacement is false, so the unit id is ignored and each controller shows only
        // its own unit.
        doShowAd(showType);
    }

    protected void interstitialDidLoad() {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] loaded.");
        // A success ends a failure streak, so the next failure may retry the full m_maxRetries
        // times again.
        m_retryCount = 0;
        m_adState = AD_STATE.AD_STATE_READY;
    }

    /**
     * Tries again after m_retryInterval seconds, at most m_maxRetries times in a row.
     */
    protected void interstitialFailedToLoad(String error) {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] failed to load: " + error);
        m_adState = AD_STATE.AD_STATE_INITIAL;
        // m_retryCount resets only on success. With an interval of 30 and 3 retries, failures one
        // to three each post a retry after 30000 ms. The fourth failure in a row posts none, and
        // the unit stays INITIAL until something calls cacheInterstitial.
        if (m_retryCount < m_maxRetries) {
            m_retryCount++;
            ZenSDK.AsyncRunOnUiThreadDelayed(m_retryTask, 1000 * m_retryInterval);
        }
    }

    protected void interstitialShowSucceed() {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] shown.");
    }

    protected void interstitialDidClick() {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] clicked.");
    }

    protected void interstitialDidDismiss() {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] dismissed.");
    }

    protected void interstitialClosed() {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] closed.");
        m_adState = AD_STATE.AD_STATE_INITIAL;
        // A close is reported as a successful show, with the show type stored by doShowAd.
        ZenSDKAdChannel.Notify_OnAdFinished(getAdChannelName(), m_showType, ZEN_AD_SHOW_RESULTS.ZEN_AD_SHOW_SUCCEEDED);
        if (m_autoCache) {
            cacheInterstitial();
        }
    }

    protected void intersstitialShowFailed() {
        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] failed to show.");
        // No reload follows a failed show, even with m_autoCache set; the unit waits for the next
        // cacheInterstitial.
        m_adState = AD_STATE.AD_STATE_INITIAL;
        ZenInterstitialAdListener.onShowAdFailed(getAdChannelName(), m_showType);
    }
}

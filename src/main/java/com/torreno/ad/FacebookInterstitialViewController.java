/*
 * Wraps a Facebook Audience Network interstitial for one placement in
 * InterstitialViewControllerBase, acting as its own ad listener. cacheInterstitialImpl loads only
 * once the SDK is initialized and otherwise resets the base state. Load, error, click, impression
 * and dismiss events map onto the base class hooks. isReady and showImpl both check that the
 * Facebook ad is still loaded and not invalidated before trusting the cached state.
 */
package com.torreno.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brilano.ad.InterstitialViewManager;
import com.brilano.types.AD_STATE;
import com.brilano.zensdk.ZenLog;

public class FacebookInterstitialViewController extends InterstitialViewControllerBase implements InterstitialAdListener {

    private String m_placementId = null;
    private InterstitialAd m_interstitialAd = null;

    public FacebookInterstitialViewController(Context context, String adUnitId, int retryInterval, int maxRetries, InterstitialViewManager interstitialViewManager, boolean autoCache) {
        super(retryInterval, maxRetries, autoCache, interstitialViewManager);

        m_placementId = adUnitId;
        m_interstitialAd = new InterstitialAd(context, m_placementId);
    }

    @Override
    public boolean isReady() {
        // The base READY state alone is not enough; an ad that was never loaded or has been
        // invalidated resets the cache and reports not ready.
        boolean isReady = m_adState == AD_STATE.AD_STATE_READY;

        if (isReady)
        {
            if(m_interstitialAd == null ||
                    !m_interstitialAd.isAdLoaded() ||
                    m_interstitialAd.isAdInvalidated())
            {
                reset(); // reset cache state
                isReady = false;
            }
        }

        ZenLog.print(getAdChannelName(), "ad unit [" + getAdUnitId() + "] is " + (isReady ? "" : "not ") + "ready.");

        return isReady;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        super.interstitialDidDismiss();
        super.interstitialClosed();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        super.interstitialFailedToLoad(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        super.interstitialDidLoad(); // cache success callback
    }

    @Override
    public void onAdClicked(Ad ad) {
        super.interstitialDidClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        super.interstitialShowSucceed();
    }

    @Override
    public void cacheInterstitialImpl() {
        try {
            // Without an initialized SDK, reset returns the base state instead of leaving a load
            // pending that would never complete.
            if (isSDKInitialized()) {
                InterstitialAd.InterstitialAdLoadConfig loadAdConfig = m_interstitialAd.buildLoadAdConfig().withAdListener(this).build();
                m_interstitialAd.loadAd(loadAdConfig);
            } else {
                reset();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showImpl() {
        try {
            // A missing, unloaded or invalidated ad is reported as a failed show rather than
            // shown; exceptions from show are printed only.
            if (m_interstitialAd == null ||
                    !m_interstitialAd.isAdLoaded() ||
                    m_interstitialAd.isAdInvalidated()) {
                super.intersstitialShowFailed();
                return;
            }

            m_interstitialAd.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String getAdUnitId() {
        return m_placementId;
    }
}

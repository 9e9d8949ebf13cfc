/*
 * Adapts a Facebook Audience Network banner to Google's custom-event banner mediation.
 * requestBannerAd takes the placement id from serverParameter, creates a 320x50 AdView and loads
 * it with this object as the ad listener. Load, error and click events are forwarded to the stored
 * mediation listener, and destroy releases the view.
 */
package com.torreno.ad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class FacebookAdmobCustomEventBanner implements CustomEventBanner, AdListener {
    private AdView mAdView;
    private CustomEventBannerListener mBannerListener;

    @Override
    public void requestBannerAd(final CustomEventBannerListener customEventBannerListener,
                                final Activity activity,
                                String s,
                                String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Object o) {
        mBannerListener = customEventBannerListener;

        // A null or empty placement id fails at once, so no AdView is created and destroy has
        // nothing to release.
        if (serverParameter == null || serverParameter.length() == 0) {
            mBannerListener.onFailedToReceiveAd();
            return;
        }

        mAdView = new AdView(activity, serverParameter, com.facebook.ads.AdSize.BANNER_320_50);

        AdView.AdViewLoadConfig loadAdConfig = mAdView.buildLoadAdConfig().withAdListener(this).build();
        mAdView.loadAd(loadAdConfig);
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        mBannerListener.onFailedToReceiveAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Hands the loaded view to mediation, which places it.
        mBannerListener.onReceivedAd(mAdView);
    }

    @Override
    public void onAdClicked(Ad ad) {
        mBannerListener.onClick();
    }

    /**
     * Impressions are not forwarded to the mediation listener.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
    }
}

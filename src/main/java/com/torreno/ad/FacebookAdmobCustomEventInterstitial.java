/*
 * Adapts a Facebook Audience Network interstitial to Google's custom-event interstitial mediation.
 * requestInterstitialAd creates an InterstitialAd for the placement id in serverParameter and
 * loads it with this object as listener. Load, error, display, dismiss and click events are
 * forwarded to the stored mediation listener, showInterstitial shows the loaded ad, and destroy
 * releases it.
 */
package com.torreno.ad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class FacebookAdmobCustomEventInterstitial implements CustomEventInterstitial, InterstitialAdListener {
    private InterstitialAd mInterstitialAd;
    private CustomEventInterstitialListener mInterstitialListener;

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener,
                                      final Activity activity,
                                      String s,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Object o) {
        mInterstitialListener = customEventInterstitialListener;
        // A null or empty placement id fails immediately and leaves mInterstitialAd unset.
        if (serverParameter == null || serverParameter.length() == 0) {
            mInterstitialListener.onFailedToReceiveAd();
            return;
        }

        mInterstitialAd = new InterstitialAd(activity, serverParameter);

        InterstitialAd.InterstitialAdLoadConfig loadAdConfig = mInterstitialAd.buildLoadAdConfig().withAdListener(this).build();
        mInterstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void showInterstitial() {
        // Requires an earlier request with a non-empty placement id and no destroy since, because
        // otherwise mInterstitialAd is null.
        mInterstitialAd.show();
    }

    @Override
    public void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        mInterstitialListener.onPresentScreen();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        mInterstitialListener.onDismissScreen();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        mInterstitialListener.onFailedToReceiveAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mInterstitialListener.onReceivedAd();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Mediation has no separate click callback here, so a click is reported as leaving the
        // application.
        mInterstitialListener.onLeaveApplication();
    }

    /**
     * Impressions are not forwarded to the mediation listener.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
    }
}

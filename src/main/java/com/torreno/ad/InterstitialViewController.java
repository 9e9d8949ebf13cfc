/*
 * Callbacks an interstitial controller answers for load, open, close and click.
 */
package com.torreno.ad;

public interface InterstitialViewController {
    public void onAdLoaded();

    public void onAdOpened();

    public void onAdClosed();

    public void onAdClicked();
}

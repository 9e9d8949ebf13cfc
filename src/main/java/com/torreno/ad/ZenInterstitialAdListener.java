package com.torreno.ad;

/**
 * Interstitial events passed to the game's native side.
 */
public class ZenInterstitialAdListener {
    public static native void onShowAdFailed(String adChannelName, int showType);

    public static native void onAdPaid(double value);
}

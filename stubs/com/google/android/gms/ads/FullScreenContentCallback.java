// Stand-in for the Google Mobile Ads SDK (not served here): full-screen ad events, all empty by
// default.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}

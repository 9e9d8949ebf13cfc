package com.brilano.ad;

import com.brilano.types.ZEN_AD_SHOW_RESULTS;
import com.torreno.ad.ZenShowAdProtocal;

import java.util.Map;

/**
 * One ad network as ZenAdManager sees it. The lifecycle, consent, orientation, back and
 * show-failed calls do nothing unless a channel needs them.
 */
public abstract class ZenSDKAdChannel {

    public abstract String getChannelName();

    public abstract boolean isAdReady();

    public abstract void loadAd();

    public abstract void reloadOutOfDateAds(int group_cnt);

    /**
     * Unit id -> the loaded ad that shows it.
     */
    public abstract Map<String, ZenShowAdProtocal> getLoadedAdUnits();

    public boolean isCrossPromoteSupported() {
        return false;
    }

    public void onOrientationChanged() {
    }

    public void onShowAdFailed(int showType) {
    }

    public void onShowAdFailed(String adChannelName, int showType) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void grantConsent() {
    }

    public void revokeConsent() {
    }

    public static void Notify_OnAdFinished(String adChannelName, int showType, ZEN_AD_SHOW_RESULTS result) {
        OnAdFinished(adChannelName, showType, result.ordinal());
    }

    private static native void OnAdFinished(String adChannelName, int showType, int result);
}

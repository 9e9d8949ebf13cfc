/*
 * Base of the banner classes: it keeps a banner's activity, channel, unit id and load flag, and
 * logs each step as "channel [unit] event" under one tag. The methods here only log or set fields;
 * subclasses override them and call the on* methods as the network reports. It extends the AdMob
 * AdListener, so an AdMob subclass can pass itself as its view's listener.
 */
package com.brilano.newBannerAd;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.brilano.zensdk.ZenLog;

/**
 * What every banner shares: its unit, whether it is showing, its cache state and the event log.
 * Subclasses attach, detach and load the network's view.
 */
public class NewBannerAdBase extends AdListener {
    private static String TAG = "NewBannerAd";

    /**
     * Result of the latest banner load; a banner starts at INITIAL.
     */
    public enum BANNER_CACHE_STATE {
        BANNER_CACHE_STATE_INITIAL,
        BANNER_CACHE_STATE_SUCCEEDED,
        BANNER_CACHE_STATE_FAILED
    }

    protected Activity mActivity = null;
    protected boolean mBannerAdShowing = false;
    protected BANNER_CACHE_STATE mBannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_INITIAL;

    private String mChannel;
    private String mUnitId;
    private boolean mToLoad;
    /**
     * Epoch milliseconds at which the banner went on screen, or 0 while it is not being timed.
     */
    private long mShowBeginTime = 0;

    public NewBannerAdBase(Activity activity, String channel, String unitId, int position, boolean toLoad, int postion) {
        mActivity = activity;
        mChannel = channel;
        mUnitId = unitId;
        mToLoad = toLoad;
    }

    public void loadBanner() {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] load");
    }

    public void showBanner() {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] show");
    }

    /**
     * Clears mBannerAdShowing, so the next showBanner shows again.
     */
    public void hideBanner() {
        mBannerAdShowing = false;
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] hide");
    }

    public void Resume() {
    }

    public void onOrientationChanged() {
    }

    public boolean shoudLoadBanner() {
        return mToLoad;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public void setShowBeginTime(long showBeginTime) {
        mShowBeginTime = showBeginTime;
    }

    public void onCacheSucceed() {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] cache succeeded");
    }

    public void onCacheFailed(String error) {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] cache failed: " + error);
    }

    public void onShowSucceed() {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] show succeeded");
    }

    public void onHideSucceed() {
        // For example, a start of 10000 and a current time of 12500 log 2500 ms. A start of 0 logs
        // 0 rather than the whole epoch time.
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] hide succeeded, shown for " + (mShowBeginTime == 0 ? 0 : System.currentTimeMillis() - mShowBeginTime) + " ms");
        // Reset here so that a second hide without a new start time is logged as 0 ms.
        mShowBeginTime = 0;
    }

    public void onClosed() {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] closed");
    }

    public void onClicked() {
        ZenLog.print(TAG, mChannel + " [" + mUnitId + "] clicked");
    }
}

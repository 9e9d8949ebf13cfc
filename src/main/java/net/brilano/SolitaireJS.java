/*
 * Main activity of the game. onCreate sets up the SDK layer first, then the tracking providers,
 * interstitial channels and banners, each only when its manifest meta-data key is present. It also
 * hands a deep link or the text of a launching notification to ZNativeUtil. The lifecycle, back
 * and configuration callbacks then forward to the tracking and ad managers and to whichever
 * banners were created.
 */
package net.brilano;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.brilano.ad.ApplovinBannerViewManager;
import com.brilano.ad.InterstitialViewManager;
import com.brilano.ad.ZenAdManager;
import com.brilano.newBannerAd.NewBannerAdAdmob;
import com.brilano.newBannerAd.NewBannerAdApplovin;
import com.brilano.tracking.AdjustTrackingProvider;
import com.brilano.tracking.FirebaseTrackingProvider;
import com.brilano.tracking.ZenTrackingManager;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;
import com.torreno.ad.AdmobInterstitialViewController;
import com.torreno.ad.FacebookInterstitialViewController;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's activity: sets up the SDK layer, tracking, ad channels and banners from the
 * manifest's meta-data, and passes its lifecycle on to them.
 */
public class SolitaireJS extends Activity {
    private static final String TAG = "SolitaireJS";

    /**
     * Meta-data keys starting with this name Adjust event tokens: "AdjustEvent.Purchase" is the
     * token of the "Purchase" event.
     */
    private static final String ADJUST_EVENT_PREFIX = "AdjustEvent.";
    /**
     * Seconds between load retries of an interstitial unit, passed to its controller.
     */
    private static final int AD_RETRY_INTERVAL = 30;
    /**
     * How many failed loads in a row are retried.
     */
    private static final int AD_MAX_RETRIES = 3;

    /**
     * Set in onCreate, so getContext returns null before the first onCreate.
     */
    public static SolitaireJS app = null;

    NewBannerAdAdmob mAdmobBanner = null;
    NewBannerAdApplovin mApplovinBanner = null;
    ApplovinBannerViewManager mApplovinBannerViewManager = null;

    public static Context getContext() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        // Runs first, because the ad code reads ZenSDK.getActivity and posts to its handler, and
        // both exist only after init.
        ZenSDK.init(this);
        // GameApplication starts the activity with this extra when the screen turns off, so the
        // game shows over the lock screen.
        if (getIntent().getBooleanExtra(GameApplication.EXTRA_LOCK_SCREEN, false)) {
            setShowWhenLocked(true);
        }

        Bundle metaData = getMetaData();
        Map<String, String> eventTokens = new HashMap<>();
        // Keys without the prefix are ignored.
        for (String key : metaData.keySet()) {
            if (key.startsWith(ADJUST_EVENT_PREFIX)) {
                eventTokens.put(key.substring(ADJUST_EVENT_PREFIX.length()), metaData.getString(key));
            }
        }
        ZenTrackingManager.getInstance().RegisterTrackingProvider(new AdjustTrackingProvider(this, eventTokens, metaData.getString("AdjustAppSecret")));
        ZenTrackingManager.getInstance().RegisterTrackingProvider(new FirebaseTrackingProvider(this, getPackageName()));
        // Providers are registered before onCreate is forwarded, so each one receives it.
        ZenTrackingManager.getInstance().onCreate(savedInstanceState);

        String admobUnitId = metaData.getString("AdmobInterstitialUnitId");
        // getString returns null when the key is absent, and the channel is then skipped. An empty
        // meta-data bundle therefore skips every optional part of setup.
        if (admobUnitId != null) {
            InterstitialViewManager admob = new InterstitialViewManager("channel_admob");
            // The controller is not kept here; it takes the channel manager as an argument.
            new AdmobInterstitialViewController(this, admobUnitId, AD_RETRY_INTERVAL, AD_MAX_RETRIES, admob, false, true);
            ZenAdManager.getInstance().registerAdChannel(admob, 1, false);
        }
        String facebookPlacementId = metaData.getString("FacebookInterstitialPlacementId");
        if (facebookPlacementId != null) {
            InterstitialViewManager facebook = new InterstitialViewManager("channel_facebook");
            new FacebookInterstitialViewController(this, facebookPlacementId, AD_RETRY_INTERVAL, AD_MAX_RETRIES, facebook, true);
            ZenAdManager.getInstance().registerAdChannel(facebook, 1, false);
        }
        // Runs after registration, so the channels created above are known to the manager when
        // loading starts.
        ZenAdManager.getInstance().loadAdInAllChannels();

        String admobBannerUnitId = metaData.getString("AdmobBannerUnitId");
        if (admobBannerUnitId != null) {
            mAdmobBanner = new NewBannerAdAdmob(this, admobBannerUnitId, 0, true, 0);
        }
        String applovinBannerZoneId = metaData.getString("ApplovinBannerZoneId");
        if (applovinBannerZoneId != null) {
            mApplovinBanner = new NewBannerAdApplovin(this, applovinBannerZoneId, 0, true, 0);
        }
        String applovinBannerViewZoneId = metaData.getString("ApplovinBannerViewZoneId");
        if (applovinBannerViewZoneId != null) {
            mApplovinBannerViewManager = new ApplovinBannerViewManager(this, applovinBannerViewZoneId);
        }

        // A launch through a link carries the link as the intent data.
        Uri deepLink = getIntent().getData();
        if (deepLink != null) {
            ZNativeUtil.setDeepLinkUrl(deepLink.toString());
        }
        // Set by AlarmHelper when a notification is tapped.
        String notification = getIntent().getStringExtra(AlarmHelper.EXTRA_TEXT);
        if (notification != null) {
            ZNativeUtil.setLaunchNotification(notification);
        }
        ZenLog.print(TAG, "started");
    }

    private Bundle getMetaData() {
        try {
            // metaData is null when the application declares none. Both that case and a failed
            // lookup give an empty Bundle, so callers never get null.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ZenLog.print(TAG, "no meta-data: " + e.getMessage());
        }
        return new Bundle();
    }

    /**
     * Opens this game's store page: in the store app, or on the web when no store app is there.
     */
    public void rateApp() {
        try {
            // Without a store app to take the market link, startActivity throws
            // ActivityNotFoundException, and the web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZenTrackingManager.getInstance().onStart();
        ZenAdManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenTrackingManager.getInstance().onResume();
        ZenAdManager.getInstance().onResume();
        // Banners exist only when their meta-data key was present, hence the null checks here and
        // in onConfigurationChanged.
        if (mAdmobBanner != null) {
            mAdmobBanner.Resume();
        }
        if (mApplovinBanner != null) {
            mApplovinBanner.Resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZenTrackingManager.getInstance().onPause();
        ZenAdManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZenTrackingManager.getInstance().onStop();
        ZenAdManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZenTrackingManager.getInstance().onDestroy();
        ZenAdManager.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The ad manager hears the back press before super, which may finish the activity.
        ZenAdManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The change is passed on to the ad manager and to every banner that exists, so each can
        // react to the new orientation.
        ZenAdManager.getInstance().onOrientationChanged();
        if (mAdmobBanner != null) {
            mAdmobBanner.onOrientationChanged();
        }
        if (mApplovinBanner != null) {
            mApplovinBanner.onOrientationChanged();
        }
        if (mApplovinBannerViewManager != null) {
            mApplovinBannerViewManager.onOrientationChanged();
        }
    }
}

/*
 * Shows an AppLovin banner, loads and caches it, and handles its position and orientation. The
 * constructor builds the layout, requests the first ad and schedules a bounce animation that
 * repeats every s_adAnimInterval seconds. adReceived and failedToReceiveAd record the load result
 * in m_bannerCacheState, and a success also notifies the ApplovinBannerViewManager. showBannerAd
 * renders the cached ad only when the manager supports the current orientation. hideBannerAd,
 * setBannerPosition and onOrientationChanged detach the layout from its parent, and setPosition
 * re-adds it to the activity content. m_bannerAdShowing records that a show was requested, even
 * when the orientation kept the banner hidden.
 */
package com.torreno.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.github.hujiaweibujidao.wava.Techniques;
import com.github.hujiaweibujidao.wava.YoYo;
import com.brilano.ad.ApplovinBannerViewManager;
import com.brilano.zensdk.ZenConstants;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;

/**
 * Shows an AppLovin banner inside a LinearLayout that is added to the activity content at bottom
 * center, or at the top after setBannerPosition(1), and is its own load, display and click listener.
 */
public class ApplovinBannerViewController extends BannerViewControllerBase implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener {
    private static String TAG = "adchannel_applovin";

    /**
     * INITIAL lasts until the first load callback. After that the state reflects the latest
     * result, so a later success replaces an earlier failure.
     */
    private enum BANNER_CACHE_STATE {
        BANNER_CACHE_STATE_INITIAL,
        BANNER_CACHE_STATE_SUCCEEDED,
        BANNER_CACHE_STATE_FAILED
    }

    /**
     * Self-reference used inside the Runnable in loadBannerAd, where this would be the Runnable
     * rather than the listener.
     */
    private ApplovinBannerViewController m_applovinBannerViewController = null;
    /**
     * Set by showBannerAd even when the orientation blocks display and cleared by hideBannerAd.
     * onOrientationChanged acts only while it is true.
     */
    private boolean m_bannerAdShowing = false;
    private BANNER_CACHE_STATE m_bannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_INITIAL;

    private AppLovinAdView m_applovinAdView = null;
    private Activity m_activity = null;
    private Context m_context = null;
    private String m_applovinUnitId = null;
    private ApplovinBannerViewManager m_applovinBannerViewManager = null;

    // where to show banner
    private int m_bannerPos = 0;

    // for banner animation
    private static int s_adAnimInterval = 120;
    /**
     * Container that is detached and re-added to the activity content; the ad view inside it stays
     * the same.
     */
    private LinearLayout m_layout = null;
    private YoYo.YoYoString m_animationRope = null;
    private Runnable m_animTask = null;
    /**
     * The most recently received ad, rendered by showBannerAd; it is null until adReceived runs.
     */
    private AppLovinAd m_curApplovinAd = null;

    public ApplovinBannerViewController(Activity activity, String zoneId, ApplovinBannerViewManager applovinBannerViewManager) {
        this.m_applovinUnitId = zoneId;
        this.m_applovinBannerViewManager = applovinBannerViewManager;
        this.m_activity = activity;
        this.m_context = activity;
        this.m_applovinBannerViewController = this;

        // the applovin unit id is used as the zoneId
        m_applovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
        // The controller listens to its own view, so load, display and click events arrive at the
        // methods below.
        m_applovinAdView.setAdLoadListener(this);
        m_applovinAdView.setAdDisplayListener(this);
        m_applovinAdView.setAdClickListener(this);

        // create the layout
        m_layout = new LinearLayout(m_activity);
        final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_layout.setLayoutParams(layoutParam);
        final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        m_layout.addView(m_applovinAdView, adParams);

        // load the first ad
        loadBannerAd();

        // start the animation task
        m_animTask = new Runnable() {
            @Override
            public void run() {
                // Stops any bounce still in progress before starting a new one on the same layout.
                if (m_animationRope != null) {
                    m_animationRope.stop(true);
                }
                m_animationRope = YoYo.with(Techniques.BounceInLeft).duration(1000).playOn(m_layout);
                // Reschedules itself, so it repeats indefinitely. The delay is read on each run,
                // so with the default 120 it waits 120000 ms, and a later
                // setBannerAnimationInterval changes the next delay.
                ZenSDK.AsyncRunOnUiThreadDelayed(m_animTask, 1000 * s_adAnimInterval);
            }
        };
        // The first bounce happens one full interval after construction, not immediately.
        ZenSDK.AsyncRunOnUiThreadDelayed(m_animTask, 1000 * s_adAnimInterval);
    }

    public boolean cacheSucceeded() {
        return m_bannerCacheState == BANNER_CACHE_STATE.BANNER_CACHE_STATE_SUCCEEDED;
    }

    public boolean cacheFailed() {
        return m_bannerCacheState == BANNER_CACHE_STATE.BANNER_CACHE_STATE_FAILED;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the applovin[ adId: " + appLovinAd.getAdIdNumber()
                + " zoneId: " + appLovinAd.getZoneId() + "] banner ad has been loaded with appType:[" + appLovinAd.getType() + "]");

        // The ad is stored before the manager is notified, so a show triggered by that
        // notification can render it.
        m_curApplovinAd = appLovinAd;
        m_bannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_SUCCEEDED;
        m_applovinBannerViewManager.onCacheSucceeded(this.m_applovinUnitId);
        super.bannerLoadSucceeded(ZenConstants.getAdChannelNameAppLovin(), this.m_applovinUnitId);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the applovin banner ad is failed to load (errorCode: " + errorCode + ")");
        // A failure only records the state; there is no manager callback and no retry here.
        m_bannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_FAILED;
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the applovin banner ad is display");
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the applovin banner ad was hidden");
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        super.bannerClicked(ZenConstants.getAdChannelNameAppLovin(), this.m_applovinUnitId);
        ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the banner applovin ad had been clicked");
    }

    public void loadBannerAd() {
        try {
            // The load is posted to the UI thread with this controller as listener, so the result
            // arrives through adReceived or failedToReceiveAd. Exceptions from posting are printed
            // and the call returns.
            ZenSDK.AsyncRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZenLog.print(TAG, "ApplovinBannerViewController loadBannerAd start to loadNextAdForZoneId with zoneId [" + m_applovinUnitId + "]");
                    AppLovinSdk.getInstance(m_activity)
                            .getAdService()
                            .loadNextAdForZoneId(m_applovinUnitId, m_applovinBannerViewController);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, in landscape with landscape unsupported this returns false, and the banner
     * stays hidden even though a show was requested.
     */
    private boolean willShowBannerAd() {
        boolean isLandscape = this.isLandscape();
        boolean bannerLandscapeSupport = m_applovinBannerViewManager.getLandscapeSupported();
        boolean bannerPortraitSupport = m_applovinBannerViewManager.getPortraitSupported();

        return (isLandscape && bannerLandscapeSupport) || (!isLandscape && bannerPortraitSupport);
    }

    /**
     * The two flags are only logged; the display decision uses the manager's flags through
     * willShowBannerAd.
     */
    public void showBannerAd(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported) {
        ZenLog.print(TAG, "[" + this.m_applovinUnitId
                + "] showBannerAd(landscapeBannerAdSupported: " + landscapeBannerAdSupported
                + ", portraitBannerAdSupported: " + portraitBannerAdSupported + ") is called.");

        // The show request is reported on every call, including repeats that return just below.
        super.bannerShow(ZenConstants.getAdChannelNameAppLovin(), this.m_applovinUnitId);

        if (m_bannerAdShowing) {
            return;
        }

        m_bannerAdShowing = true;
        // Reset to 0 so that a show blocked by orientation leaves no begin time.
        this.setShowBeginTime(0);
        if (this.willShowBannerAd()) {
            ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the banner ad will be shown");
            this.setShowBeginTime(System.currentTimeMillis());
            super.bannerShowSucceeded(ZenConstants.getAdChannelNameAppLovin(), this.m_applovinUnitId);

            // Attaches the layout to the activity content before it is made visible and the ad is
            // rendered.
            setPosition(false);
            this.m_layout.setVisibility(View.VISIBLE);

            m_applovinAdView.renderAd(m_curApplovinAd);
        }
    }

    public void hideBannerAd() {
        // Cleared first so a later showBannerAd call is not ignored and onOrientationChanged stops
        // re-showing.
        m_bannerAdShowing = false;

        ZenLog.print(TAG, "[" + this.m_applovinUnitId + "] the banner ad will be hidden");
        super.bannerHide(ZenConstants.getAdChannelNameAppLovin(), this.m_applovinUnitId);

        hideBannerImplementation();
    }

    public void setBannerPosition(int position) {
        // The layout is re-added only when the position actually changes. It is detached first,
        // as in onOrientationChanged, and keeps its visibility.
        if(this.m_bannerPos != position){
            this.m_bannerPos = position;

            // Detaching sets the layout to GONE, so its previous visibility is saved here and
            // restored after re-adding.
            int visibility = this.m_layout.getVisibility();
            hideBannerImplementation();
            this.setPosition(false);
            this.m_layout.setVisibility(visibility);
        }
    }

    public void setBannerAnimationInterval(int seconds) {
        // Static, so it applies to every instance and takes effect at the next reschedule of the
        // animation task.
        s_adAnimInterval = seconds;
    }

    public void onOrientationChanged() {
        ZenLog.print(TAG, "[" + this.m_applovinUnitId + " the banner ad will adjust according to the fact that device orientation has changed");

        if (!m_bannerAdShowing) { // do nothing
            return;
        }

        // Detaching first lets setPosition add the layout again with gravity computed for the new
        // configuration.
        hideBannerImplementation(); // hide the banner ad

        if(!this.willShowBannerAd()){ // return if the banner view should remains hiding even after changing the orientation
            return;
        }

        setPosition(true);
        this.m_layout.setVisibility(View.VISIBLE);
    }

    private boolean isLandscape(){
        return m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setPosition(boolean orientationChanged) {
        final Window window = m_activity.getWindow();//Window Object
        // The keep-screen-on flag is added to the window each time the banner is positioned.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout.LayoutParams adViewLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A m_bannerPos of 1 pins the banner to the top. Any other value places it bottom-centre.
        adViewLayout.gravity = Gravity.CENTER_HORIZONTAL | (m_bannerPos == 1 ? Gravity.TOP : Gravity.BOTTOM);

        // addContentView throws if m_layout already has a parent, for example on a show after a
        // position change while hidden; the exception is logged and the layout stays where it was.
        try
        {
            m_activity.addContentView(m_layout, adViewLayout);
        }
        catch (Exception e)
        {
            ZenLog.print(TAG, "[" + getApplovinUnitId() + "] the applovin banner ad throw exception when acivity calling the [addContentView] method.");
            e.printStackTrace();
        }
    }

    public String getApplovinUnitId() {
        return m_applovinUnitId;
    }

    private void hideBannerImplementation() {
        // Marks the layout GONE and then detaches it. The parent is null when the layout was never
        // attached or is already detached, so the removal is skipped.
        m_layout.setVisibility(View.GONE);
        final ViewGroup parent = (ViewGroup) m_layout.getParent();
        if (null != parent) {
            parent.removeView(m_layout); // hide the banner
        }
    }
}

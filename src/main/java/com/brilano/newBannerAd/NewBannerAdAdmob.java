/*
 * Runs an AdMob banner as one channel of the banner framework in NewBannerAdBase. The constructor
 * sizes a full-width AdView, registers this object and a paid-event listener, and starts a load.
 * Load results set mBannerCacheState and report to the base class. showBanner attaches the view to
 * the activity content through setPosition, and hideBanner pauses and detaches it through
 * hideBannerImplementation. Each re-attach must follow a detach, because a view that still has a
 * parent cannot be added again.
 */
package com.brilano.newBannerAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.torreno.ad.ZenInterstitialAdListener;
import com.brilano.ad.ZenAdManager;
import com.brilano.tracking.ZenTrackingManager;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBannerAdAdmob extends NewBannerAdBase {

    private static String TAG = "NewBannerAdmob";
    private AdView mBannerView = null;
    /**
     * A value of 1 puts the banner at the top; any other value puts it bottom-centred (see
     * setPosition).
     */
    private int mBannerPos = 0;

    public NewBannerAdAdmob(Activity activity, String unit_id, int position, boolean toLoad, int postion) {
        super(activity, "channel_admob", unit_id, position, toLoad, postion);
        mBannerPos = position;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics  = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Banner width in dp, spanning the whole screen width.
        int screenWidth = (int)(metrics.widthPixels / metrics.density);

        mBannerView = new AdView(mActivity);
        mBannerView.setAdListener(this);
        // The fixed 50 dp height pairs with the full-screen dp width, so the example above gives a
        // 360x50 ad size.
        mBannerView.setAdSize(new AdSize(screenWidth, 50));
        mBannerView.setAdUnitId(unit_id);
        mBannerView.setBackgroundColor(Color.TRANSPARENT);
        mBannerView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adV) {
                JSONObject object = new JSONObject();
                try {
                    object.put("adNetwork", mBannerView.getResponseInfo().getMediationAdapterClassName());
                    // Revenue arrives in micros, so 1,500,000 micros becomes 1.5 currency units.
                    object.put("value", adV.getValueMicros() / 1000000.0);
                    object.put("precisionType", adV.getPrecisionType());
                    object.put("currency", adV.getCurrencyCode());
                    ZenInterstitialAdListener.onAdPaid(adV.getValueMicros() / 1000000.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs outside the try, so tracking still receives the object if a put
                // throws. In that case it holds only the fields added before the failure, and
                // onAdPaid is skipped.
                ZenTrackingManager.getInstance().onPaidEvent(object);
            }
        });
        // A load request is queued as soon as the instance is built.
        loadBanner();
    }

    @Override
    public void onOrientationChanged() {
        // Does nothing while hidden. Otherwise it detaches the view and re-adds it with fresh
        // layout params, then resumes it.
        if (mBannerAdShowing == false) return;
        // Detaching first is what lets setPosition add the view to the content again.
        hideBannerImplementation();
        setPosition(true);
        mBannerView.setVisibility(View.VISIBLE);
        mBannerView.resume();
    }

    @Override
    public void Resume() {
        // resume is posted to the UI thread, so this call may return before the view resumes.
        ZenSDK.AsyncRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mBannerView.resume();
            }
        });
    }

    @Override
    public void loadBanner() {
        super.loadBanner();
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (ZenAdManager.getInstance().isCCPAEnable()) {
            Bundle extras = new Bundle();
            // The "rdp" extra asks AdMob for restricted data processing when CCPA handling is
            // enabled.
            extras.putInt("rdp",1);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        final AdRequest adRequest = builder.build();
        // The catch covers only posting the runnable, not failures inside loadAd when it runs
        // later.
        try {
            ZenSDK.AsyncRunOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mBannerView.loadAd(adRequest);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showBanner() {
        // The base call runs on every call, even when the guard below returns early.
        super.showBanner();

        if (mBannerAdShowing == true) {
            return;
        } else {
            // The flag is set before the view is attached, so repeat calls return early instead of
            // adding the view twice.
            mBannerAdShowing = true;
        }


        // [1] Reset show begin time.
        setShowBeginTime(0);

        // [2] Print log.
        ZenLog.print(TAG, "[" + getUnitId() + "]" + " the banner ad will be shown");

        // [3] Update show begin time
        setShowBeginTime(System.currentTimeMillis());

        // [4] Set the banner position. and then show the banner.
        setPosition(false);
        // The view must be made visible and resumed again here because hideBannerImplementation
        // leaves it GONE and paused.
        mBannerView.setVisibility(View.VISIBLE);
        mBannerView.resume();

        super.onShowSucceed();

    }

    @Override
    public void hideBanner() {
        super.hideBanner();

        hideBannerImplementation();
        super.onHideSucceed();
    }


    @Override
    public void onAdLoaded() {
        ZenLog.print(TAG, "[" + getUnitId() + "]" + " the banner ad is loaded");

        // [1] Update the banner cache state as BANNER_CACHE_STATE_SUCCEEDED.
        mBannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_SUCCEEDED;

        // [2] Callback as NewBannerAdBase's inheritance.
        super.onCacheSucceed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // [1] Generate the current banner error info.
        String errorStr = "UNKNOWN ERROR";
        // Codes index this array, so code 3 gives "ERROR_CODE_NO_FILL", and a negative code or one
        // of 4 or above stays "UNKNOWN ERROR".
        final String ERROR_NAMES[] = {"ERROR_CODE_INTERNAL_ERROR", "ERROR_CODE_INVALID_REQUEST", "ERROR_CODE_NETWORK_ERROR", "ERROR_CODE_NO_FILL"};
        int errorCode = loadAdError.getCode();
        if (errorCode >= 0 && errorCode < ERROR_NAMES.length) {
            errorStr = ERROR_NAMES[errorCode];
        }

        // [2] Update the banner cache state as BANNER_CACHE_STATE_FAILED.
        mBannerCacheState = BANNER_CACHE_STATE.BANNER_CACHE_STATE_FAILED;

        // [3] Callback as NewBannerAdBase's inheritance.
        super.onCacheFailed(errorStr);
    }

    @Override
    public void onAdClosed() {
        super.onClosed();
    }

    @Override
    public void onAdOpened() {
        // The ad opening is reported to the base class as a click.
        super.onClicked();
    }

    private void hideBannerImplementation() {
        // The view is paused before it is detached, so a later show must resume it.
        mBannerView.pause();
        mBannerView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) mBannerView.getParent();
        if (parent != null) {
            parent.removeView(mBannerView);
        }
    }


    private void setPosition(boolean isOritationChanged) {
        // This keeps the screen on whenever the banner is positioned; nothing in this class clears
        // the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // With UNSPECIFIED specs the measured size is the view's own preferred size.
        mBannerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The params take the view's measured pixel size, so the banner keeps its ad size rather
        // than filling the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mBannerView.getMeasuredWidth(), mBannerView.getMeasuredHeight());
        if (mBannerPos == 1) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }

        try {
            // A failed add, such as a view that still has a parent, is only printed, yet
            // showBanner still reports success.
            mActivity.addContentView(mBannerView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

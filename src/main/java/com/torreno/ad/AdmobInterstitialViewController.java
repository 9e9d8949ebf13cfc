/*
 * Loads and shows a Google Mobile Ads interstitial for one ad unit and turns the SDK's callbacks
 * into the lifecycle hooks of InterstitialViewControllerBase. cacheInterstitialImpl builds the
 * request, adding an rdp=1 extras bundle when ZenAdManager reports CCPA enabled, and loads it with
 * ZenSDK's context. On success the ad is kept in m_interstitial, gets a paid-event listener that
 * reports revenue, and interstitialDidLoad is called. A failed load maps the SDK error code to a
 * name. showImpl dereferences m_interstitial, so it must follow a successful load; it registers
 * full-screen callbacks for dismissal, impression and click, then shows the ad on ZenSDK's
 * activity.
 */
package com.torreno.ad;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.brilano.ad.InterstitialViewManager;
import com.brilano.ad.ZenAdManager;
import com.brilano.tracking.ZenTrackingManager;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobInterstitialViewController extends InterstitialViewControllerBase implements InterstitialViewController {
    private static final String TAG = "AdmobInterstitial";
    private static final String TAG_IAP_AD = "Iap-Ad";

    /**
     * Static, so one map is shared by every instance of this class.
     */
    public static Map<Class<? extends MediationAdapter>, Bundle> NetworkExtrasBundleMap = new HashMap<Class<? extends MediationAdapter>, Bundle>();

    /**
     * Set only in the load callback; showImpl and the paid-event listener both read it.
     */
    private InterstitialAd m_interstitial = null;
    private String m_admobUnitId = null;

    public AdmobInterstitialViewController(Context context, String placementId, int retryInterval, int maxRetries, InterstitialViewManager interstitialViewManager, boolean testMode, boolean autoCache) {
        super(retryInterval, maxRetries, autoCache, interstitialViewManager);

        // The placement id is used as the AdMob ad unit id; retry and caching settings are handled
        // by the base class.
        m_admobUnitId = placementId;
    }

    @Override
    public void cacheInterstitialImpl() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        boolean enableCcpa = ZenAdManager.getInstance().isCCPAEnable();
        // The restricted-data-processing flag is attached to AdMobAdapter requests only while CCPA
        // is enabled; otherwise the request has no extras.
        if (enableCcpa) {
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = adRequestBuilder.build();

        // Inside the anonymous callbacks, onAdLoaded and onAdFailedToLoad would resolve to the
        // callback's own methods, so the outer instance is captured to reach this class's
        // handlers.
        final AdmobInterstitialViewController self = this;
        InterstitialAd.load(ZenSDK.getmContext(), m_admobUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                m_interstitial = interstitialAd;
                m_interstitial.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("adNetwork", m_interstitial.getResponseInfo().getMediationAdapterClassName());
                            // Converts micros to currency units, for example 1,250,000 micros
                            // becomes 1.25.
                            extra.put("value", adValue.getValueMicros() / 1000000.0d);
                            extra.put("precisionType", adValue.getPrecisionType());
                            extra.put("currency", adValue.getCurrencyCode());
                            // If any put above throws, this revenue callback is skipped, but the
                            // tracking call below still runs with whatever fields were added.
                            ZenInterstitialAdListener.onAdPaid(adValue.getValueMicros() / 1000000.0d);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ZenTrackingManager.getInstance().onPaidEvent(extra);
                    }
                });
                // Runs after the paid listener is attached, so revenue from this ad is captured
                // before the base class learns the ad is ready.
                self.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                self.onAdFailedToLoad(loadAdError.getCode());
            }
        });
    }

    @Override
    public void showImpl() {
        final AdmobInterstitialViewController self = this;
        // The callbacks must be registered before show, or dismissal, impression and click events
        // would not reach the base class.
        m_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Dismissal is the only path that ends the show; onAdClosed reports the dismiss
                // and then the close.
                self.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // An impression, not onAdShowedFullScreenContent, is what counts as a successful
                // show.
                self.interstitialShowSucceed();
            }

            @Override
            public void onAdClicked() {
                self.onAdClicked();
            }
        });
        m_interstitial.show(ZenSDK.getActivity());
    }

    @Override
    public void onAdLoaded() {
        ZenLog.print(TAG, this.getAdChannelName() + ": [" + getAdUnitId() + "] [onAdLoaded] isLoaded: true");
        super.interstitialDidLoad();
    }

    public void onAdFailedToLoad(int errorCode) {
        // The index is the SDK error code. For example, code 3 gives "ERROR_CODE_NO_FILL", while
        // -1 or 9 fall outside 0..3 and keep "unknown error".
        String[] MSG = {"ERROR_CODE_INTERNAL_ERROR", "ERROR_CODE_INVALID_REQUEST", "ERROR_CODE_NETWORK_ERROR", "ERROR_CODE_NO_FILL"};

        String msg = "unknown error";
        if(errorCode >= 0 && errorCode < MSG.length){
            msg = MSG[errorCode];
        }
        super.interstitialFailedToLoad(msg);
    }

    @Override
    public void onAdOpened() {
        super.interstitialShowSucceed();
    }

    @Override
    public void onAdClosed() {
        // The dismiss is reported before the close.
        super.interstitialDidDismiss();
        super.interstitialClosed();
    }

    @Override
    public void onAdClicked() {
        super.interstitialDidClick();
    }

    @Override
    public String getAdUnitId() {
        return m_admobUnitId;
    }
}

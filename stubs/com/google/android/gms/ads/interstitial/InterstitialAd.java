// Stand-in for the Google Mobile Ads SDK (not served here): an interstitial that "loads" on the
// main looper and shows as a plain full-screen dialog.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * No network request is made: load hands back an ad for any non-empty unit id, and show displays a
 * plain text Dialog instead of the SDK's full-screen activity, firing the showed and impression
 * callbacks at once.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        Log.d(TAG, "load " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id",
                            "com.google.android.gms.ads"));
                    return;
                }
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Interstitial ad " + adUnitId);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAdClicked();
                }
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        dialog.show();

        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        // Paid events fire only when a value has been set through
        // AdValue.setImpressionValueMicros, always in USD with precision type 1, rather than
        // revenue reported by a network.
        long micros = AdValue.getImpressionValueMicros();
        if (micros != 0 && onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(1, "USD", micros));
        }
    }
}

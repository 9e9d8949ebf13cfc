// Stand-in for the Google Mobile Ads SDK (not served here): a banner view that "loads" on the main
// looper and reports impressions, clicks and paid events to its listeners.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * No network request is made: loadAd succeeds for any non-empty ad unit id, and an impression
 * fires once the loaded view is attached to a window; pause, resume and destroy only log.
 */
public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        Log.d(TAG, "load " + unitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The real SDK throws IllegalStateException when the ad size or unit id is unset
                // before loadAd; this stub ignores the size and reports a missing id as load error
                // code 1.
                if (unitId == null || unitId.isEmpty()) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id",
                                "com.google.android.gms.ads"));
                    }
                    return;
                }
                responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                if (isAttachedToWindow()) {
                    recordImpression();
                }
            }
        });
    }

    public void pause() {
        Log.d(TAG, "pause " + adUnitId);
    }

    public void resume() {
        Log.d(TAG, "resume " + adUnitId);
    }

    public void destroy() {
        Log.d(TAG, "destroy " + adUnitId);
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            recordImpression();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = adSize.getWidthInPixels(getContext());
        int height = adSize.getHeightInPixels(getContext());
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void recordImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
        long micros = AdValue.getImpressionValueMicros();
        if (micros != 0 && onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(1, "USD", micros));
        }
    }
}

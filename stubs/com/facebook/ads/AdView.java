// Stand-in for the Meta Audience Network SDK (not served here): a banner view that "loads" on the
// main looper and reports impressions and clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private static final int ERROR_INVALID_PLACEMENT = 1002;

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config == null ? null : config.listener;
        // No network request, unlike the Audience Network SDK: any non-empty placement loads on
        // the next main-looper pass.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(AdView.this, new AdError(ERROR_INVALID_PLACEMENT, "Invalid placement id"));
                    }
                    return;
                }
                loaded = true;
                impressionLogged = false;
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
                if (isAttachedToWindow()) {
                    logImpression();
                }
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(adSize.getWidth() * density);
        int height = Math.round(adSize.getHeight() * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Logs one impression per load once the view is both loaded and attached, with no check on how
     * much of it shows, which the SDK does make.
     */
    private void logImpression() {
        if (!loaded || impressionLogged) {
            return;
        }
        impressionLogged = true;
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        private AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}

// Stand-in for the Meta Audience Network SDK (not served here): an interstitial that "loads" on
// the main looper, expires after 60 minutes and shows as a plain full-screen dialog.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

/**
 * No network request is made: loadAd succeeds for any non-empty placement id, and show displays a
 * plain text Dialog rather than the SDK's own full-screen activity, reporting display and
 * impression right away.
 */
public class InterstitialAd implements Ad {
    private static final int ERROR_INVALID_PLACEMENT = 1002;
    private static final long EXPIRY_MS = 60L * 60L * 1000L;

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private long loadTime;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialAdLoadConfig config) {
        listener = config == null ? null : config.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(InterstitialAd.this,
                                new AdError(ERROR_INVALID_PLACEMENT, "Invalid placement id"));
                    }
                    return;
                }
                loaded = true;
                loadTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return loaded && SystemClock.elapsedRealtime() - loadTime > EXPIRY_MS;
    }

    public boolean show() {
        if (!loaded || isAdInvalidated()) {
            return false;
        }
        loaded = false;

        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(context);
        text.setText("Audience Network interstitial " + placementId);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();

        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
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

    public static class InterstitialAdLoadConfig {
        private final InterstitialAdListener listener;

        private InterstitialAdLoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfig build() {
            return new InterstitialAdLoadConfig(listener);
        }
    }
}

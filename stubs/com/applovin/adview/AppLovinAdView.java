// Stand-in for the AppLovin SDK (not served here): a banner view that renders a given ad and
// reports display and click events.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private static final String TAG = "AppLovinAdView";

    private final AppLovinAdSize size;
    /**
     * Only stored; nothing in this stub calls it, while the SDK's view reports loads to it.
     */
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only notifies the listener; the SDK also opens the ad's click
                // destination.
                if (ad != null && adClickListener != null) {
                    adClickListener.adClicked(ad);
                }
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void renderAd(AppLovinAd ad) {
        if (ad == null) {
            Log.d(TAG, "renderAd: no ad to render");
            return;
        }
        this.ad = ad;
        if (adDisplayListener != null) {
            adDisplayListener.adDisplayed(ad);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(size.getWidth() * density);
        int height = Math.round(size.getHeight() * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

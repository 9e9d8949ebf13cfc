// Stand-in for the AppLovin SDK (not served here): "loads" an ad for a zone on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class AppLovinAdService {
    private static final String TAG = "AppLovinAdService";
    private static final int ERROR_INVALID_ZONE = -7;
    private static final AtomicLong sNextAdId = new AtomicLong(1);

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        Log.d(TAG, "loadNextAdForZoneId " + zoneId);
        // No network request, unlike the AppLovin SDK: any non-empty zone gets a new ad on the
        // next main-looper pass, with ids counting up from 1.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (zoneId == null || zoneId.isEmpty()) {
                    listener.failedToReceiveAd(ERROR_INVALID_ZONE);
                    return;
                }
                listener.adReceived(new LoadedAd(sNextAdId.getAndIncrement(), zoneId));
            }
        });
    }

    private static class LoadedAd implements AppLovinAd {
        private final long adIdNumber;
        private final String zoneId;

        LoadedAd(long adIdNumber, String zoneId) {
            this.adIdNumber = adIdNumber;
            this.zoneId = zoneId;
        }

        @Override
        public long getAdIdNumber() {
            return adIdNumber;
        }

        @Override
        public String getZoneId() {
            return zoneId;
        }

        @Override
        public String getType() {
            return "REGULAR";
        }

        @Override
        public String toString() {
            return "AppLovinAd{id=" + adIdNumber + ", zone=" + zoneId + "}";
        }
    }
}

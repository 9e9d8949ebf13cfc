/*
 * Tests the Facebook-to-AdMob custom event banner and interstitial by calling their request
 * methods directly, with Host standing in as the mediation listener and recording each callback it
 * receives. Load results arrive only after idle(), but empty or null placements fail during the
 * request call itself. Each test calls destroy() twice, expecting the repeated call not to throw.
 */
package com.torreno.ad;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;

import net.brilano.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The test plays the host, AdMob mediation. */
public class CustomEventsTest extends GameTestBase {
    /**
     * Implements both listener interfaces so one object can take the banner and interstitial
     * callbacks; it keeps the banner's view for inspection.
     */
    static class Host implements CustomEventBannerListener, CustomEventInterstitialListener {
        final List<String> calls = new ArrayList<>();
        View view;

        public void onReceivedAd(View v) { view = v; calls.add("received"); }
        /**
         * The no-argument form is what the interstitial calls.
         */
        public void onReceivedAd() { calls.add("received"); }
        public void onFailedToReceiveAd() { calls.add("failed"); }
        public void onClick() { calls.add("click"); }
        public void onPresentScreen() { calls.add("present"); }
        public void onDismissScreen() { calls.add("dismiss"); }
        public void onLeaveApplication() { calls.add("leave"); }
    }

    @Test
    public void bannerLoadsAndReportsClicks() {
        Activity a = start();
        Host host = new Host();
        FacebookAdmobCustomEventBanner event = new FacebookAdmobCustomEventBanner();
        // The placement id arrives as the server parameter string and is read back from the
        // AdView.
        event.requestBannerAd(host, a, "label", "fb_banner", AdSize.BANNER, new MediationAdRequest(), null);
        idle();
        assertEquals(List.of("received"), host.calls);
        AdView view = (AdView) host.view;
        assertEquals("fb_banner", view.getPlacementId());
        view.measure(0, 0);
        float d = a.getResources().getDisplayMetrics().density;
        // BANNER is 320 by 50 dp, so the measured size is those numbers times the screen density,
        // rounded.
        assertEquals(Math.round(320 * d), view.getMeasuredWidth());
        assertEquals(Math.round(50 * d), view.getMeasuredHeight());
        view.performClick();
        // A click on the banner view is reported to the host as onClick.
        assertEquals(List.of("received", "click"), host.calls);
        event.destroy();
        event.destroy();
    }

    @Test
    public void interstitialLoadsShowsAndReports() {
        Activity a = start();
        Host host = new Host();
        FacebookAdmobCustomEventInterstitial event = new FacebookAdmobCustomEventInterstitial();
        event.requestInterstitialAd(host, a, "label", "fb_inter", new MediationAdRequest(), null);
        idle();
        assertEquals(List.of("received"), host.calls);
        event.showInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // present is reported as soon as the dialog shows, with no idle needed.
        assertEquals(List.of("received", "present"), host.calls);
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
        // Clicking inside the interstitial reports leave rather than click, and the dismiss
        // callback follows once idle runs.
        assertEquals(List.of("received", "present", "leave", "dismiss"), host.calls);
        event.destroy();
        event.destroy();
    }

    @Test
    public void emptyOrNullPlacementFailsAtOnce() {
        Activity a = start();
        for (String placement : new String[] {"", null}) {
            Host host = new Host();
            FacebookAdmobCustomEventBanner banner = new FacebookAdmobCustomEventBanner();
            banner.requestBannerAd(host, a, "label", placement, AdSize.BANNER, new MediationAdRequest(), null);
            FacebookAdmobCustomEventInterstitial inter = new FacebookAdmobCustomEventInterstitial();
            inter.requestInterstitialAd(host, a, "label", placement, new MediationAdRequest(), null);
            // Both failures are reported during the request calls, before any idle.
            assertEquals(List.of("failed", "failed"), host.calls);
            idle();
            // Idling adds nothing, so no late load callback follows a failure.
            assertEquals(List.of("failed", "failed"), host.calls);
            assertNull(host.view);
            banner.destroy();
            inter.destroy();
        }
    }
}

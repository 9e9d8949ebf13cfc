/*
 * Robolectric tests for the game activity's AdMob and AppLovin banners and for
 * ApplovinBannerViewManager. Each test opens SolitaireJS, then shows, hides, rotates or pauses it,
 * reading which banner views sit in the content frame through shown() and which load or resume
 * steps ran through tagged log lines. turn changes the resource qualifiers and pushes a
 * configuration change to the same activity. later advances the main looper in milliseconds to
 * time the AppLovin bounce.
 */
package net.brilano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.brilano.ad.ApplovinBannerViewManager;
import com.brilano.ad.ZenAdManager;
import com.brilano.newBannerAd.NewBannerAdAdmob;
import com.brilano.newBannerAd.NewBannerAdApplovin;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BannersTest extends GameTestBase {
    /**
     * Kept so a test can rotate, pause and resume the same activity.
     */
    private ActivityController<SolitaireJS> ctl;
    private SolitaireJS a;

    private void open() {
        ctl = Robolectric.buildActivity(SolitaireJS.class).setup();
        a = ctl.get();
        // Lets the banner loads started during setup complete before the test looks.
        idle();
    }

    // the game puts nothing in the content, so its children are the banners
    private List<View> shown() {
        ViewGroup content = a.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) views.add(content.getChildAt(i));
        return views;
    }

    private void turn(String orientation) {
        // The leading "+" adds the qualifier to the current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        ctl.configurationChange();
        idle();
    }

    @Test
    public void admobBanner() {
        // Set before open() so the first banner request already carries rdp=1.
        ZenAdManager.getInstance().configCCPA();
        open();
        assertTrue(log("AdView").contains("load sample-admob-banner AdRequest{AdMobAdapter{rdp=1}}"));
        AdValue.setImpressionValueMicros(1500000);
        a.mAdmobBanner.showBanner();
        a.mAdmobBanner.showBanner();
        idle();
        // A second show adds no second view.
        assertEquals(1, shown().size());
        View view = shown().get(0);
        assertTrue(view instanceof AdView);
        // The default placement is bottom center.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        assertTrue(gameCalls.contains("paid 1.5"));
        assertTrue(log("Adjust").contains("trackAdRevenue source=admob_sdk revenue=1.5 currency=USD"));

        a.mAdmobBanner.hideBanner();
        assertEquals(0, shown().size());
        a.mAdmobBanner.showBanner();
        // Showing again after a hide resumes the view, so the last AdView line is a resume.
        assertEquals("resume sample-admob-banner", last("AdView"));
        turn("land");
        // After rotation the same view instance stays in place and visible.
        assertEquals(List.of(view), shown());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("resume sample-admob-banner", last("AdView"));

        int resumes = log("AdView").size();
        ctl.pause().resume();
        idle();
        // The first AdView line logged after the pause and resume is a resume.
        assertEquals("resume sample-admob-banner", log("AdView").get(resumes));
        a.mAdmobBanner.hideBanner();
        new NewBannerAdAdmob(a, "top", 1, true, 0).showBanner();
        // A banner built with "top" lays out with TOP gravity.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) shown().get(0).getLayoutParams()).gravity);
    }

    @Test
    public void admobErrorNames() {
        open();
        // Only codes 0 and 3 have names here; 4 and -1 both map to UNKNOWN ERROR.
        String[] names = {"ERROR_CODE_INTERNAL_ERROR", "ERROR_CODE_NO_FILL", "UNKNOWN ERROR", "UNKNOWN ERROR"};
        int[] codes = {0, 3, 4, -1};
        for (int i = 0; i < 4; i++) {
            a.mAdmobBanner.onAdFailedToLoad(new LoadAdError(codes[i], "", ""));
            assertEquals("channel_admob [sample-admob-banner] cache failed: " + names[i], last("NewBannerAd"));
        }
    }

    @Test
    public void applovinBanner() {
        open();
        assertTrue(log("AppLovinAdService").contains("loadNextAdForZoneId sampleApplovinZone"));
        new NewBannerAdApplovin(a, "unloaded", 0, false, 0);
        idle();
        // Built with zone "unloaded" and false; the test expects no load request for that zone.
        assertFalse(log("AppLovinAdService").contains("loadNextAdForZoneId unloaded"));

        a.mApplovinBanner.showBanner();
        a.mApplovinBanner.showBanner();
        assertEquals(1, shown().size());
        ViewGroup layout = (ViewGroup) shown().get(0);
        // The shown child is a layout that wraps the AppLovinAdView.
        assertTrue(layout.getChildAt(0) instanceof AppLovinAdView);
        assertTrue(log("NewBannerAppLovin").contains("[sampleApplovinZone] the applovin banner ad is display"));
        a.mApplovinBanner.hideBanner();
        assertEquals(0, shown().size());
        a.mApplovinBanner.showBanner();
        turn("land");
        assertEquals(List.of(layout), shown());
    }

    @Test
    public void applovinViewWaitsForLoadAndFollowsOrientation() {
        open();
        ApplovinBannerViewManager fresh = new ApplovinBannerViewManager(a, "freshZone");
        fresh.showBannerAd(false, true);
        // Nothing appears until idle lets the fresh zone's ad load.
        assertEquals(0, shown().size());
        idle();
        assertEquals(1, shown().size());
        assertTrue(log("adchannel_applovin").contains("[freshZone] the applovin banner ad is display"));
        fresh.hideBannerAd();
        assertEquals(0, shown().size());

        ApplovinBannerViewManager m = a.mApplovinBannerViewManager;
        m.showBannerAd(false, true);
        m.showBannerAd(false, true);
        assertEquals(1, shown().size());
        View layout = shown().get(0);
        turn("land");
        // Shown with (false, true), the banner is removed in landscape and comes back in portrait
        // as the same view.
        assertEquals(0, shown().size());
        turn("port");
        assertEquals(List.of(layout), shown());
        m.getController().setBannerPosition(1);
        // Changing the position keeps the same view and moves it to the top center.
        assertEquals(List.of(layout), shown());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, layout.getVisibility());
        m.hideBannerAd();
        assertEquals(0, shown().size());

        m.showBannerAd(true, false);
        // With (true, false) the banner stays hidden in portrait and appears after turning to
        // landscape.
        assertEquals(0, shown().size());
        turn("land");
        assertEquals(List.of(layout), shown());
    }

    @Test
    public void applovinViewBounces() {
        open();
        a.mApplovinBannerViewManager.showBannerAd(false, true);
        View layout = shown().get(0);
        a.mApplovinBannerViewManager.getController().setBannerAnimationInterval(5);
        try {
            // a bounce (played whole by Robolectric) ends at 0: first at 120 s, then every 5 s
            for (long before : new long[] {119_000, 3_000, 3_000}) {
                layout.setTranslationX(5);
                later(before);
                assertEquals(5f, layout.getTranslationX(), 0f);
                later(2_000);
                assertEquals(0f, layout.getTranslationX(), 0f);
            }
        } finally {
            // Restores 120, the first-bounce time the loop above relies on.
            a.mApplovinBannerViewManager.getController().setBannerAnimationInterval(120);
        }
    }

    /**
     * The last line logged under the tag.
     */
    private static String last(String tag) {
        List<String> l = log(tag);
        return l.get(l.size() - 1);
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

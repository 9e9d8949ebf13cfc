/*
 * Robolectric tests that drive the ZenAdManager singleton through its interstitial channels, its
 * ECPM list and its ignore rules. Results are read from tagged log lines, from the game callbacks
 * in gameCalls and from the call list of the Probe channel. Tests that use the real AdMob and
 * Audience Network channels edit the app's metadata through meta() before start(), and removing
 * one unit key leaves only the other channel loading. Retry timing and the one-hour expiry are
 * driven by advancing the main looper with idleFor. Constructing a Probe registers it with the
 * manager, so a test needs nothing more to add a channel.
 */
package com.brilano.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdValue;
import com.torreno.ad.InterstitialViewControllerBase;
import com.torreno.ad.ZenShowAdProtocal;

import java.time.Duration;
import java.util.*;

import net.brilano.GameTestBase;
import net.brilano.SolitaireJS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ZenAdManagerTest extends GameTestBase {
    /**
     * Unit ids the real channels report for their loaded ads, used both to request a show and to
     * match expected log lines.
     */
    static final String ADMOB = "sample-admob-interstitial", FB = "sample_facebook_interstitial";
    /**
     * In seconds, because idleFor takes seconds; HOUR + 1 moves just past the expiry the Audience
     * Network tests expect.
     */
    static final long HOUR = 3600;

    /** A channel of always-loaded units that records what reaches it. */
    static class Probe extends ZenSDKAdChannel implements ZenShowAdProtocal {
        /**
         * Method names in arrival order; the lifecycle test compares the whole list, so order
         * matters.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Every id given to the constructor maps to the probe itself, so the manager sees each id
         * as a loaded unit of this channel.
         */
        final Map<String, ZenShowAdProtocal> units = new HashMap<>();
        final String name;

        Probe(String name, String... ids) {
            this.name = name;
            for (String id : ids) units.put(id, this);
            // Registering here means constructing a Probe is enough to put its channel in the
            // manager's set.
            m().registerAdChannel(this, 1, false);
        }

        public String getChannelName() { return name; }
        /**
         * Ready whenever at least one id was given; the id-less probe in the lifecycle test is
         * never ready.
         */
        public boolean isAdReady() { return !units.isEmpty(); }
        public void loadAd() { calls.add("load"); }
        public void reloadOutOfDateAds(int n) { calls.add("reload"); }
        public Map<String, ZenShowAdProtocal> getLoadedAdUnits() { return units; }
        public boolean getSinglePlacement() { return true; }
        /**
         * Recorded as "random" so the show test can tell an id-less show apart from a show of a
         * named unit.
         */
        public void doShowAd(int type) { calls.add("random"); }
        public void doShowAd(int type, String id) { calls.add("show " + id); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }
        public void onBackPressed() { calls.add("back"); }
        public void onOrientationChanged() { calls.add("orientation"); }
    }

    static ZenAdManager m() { return ZenAdManager.getInstance(); }

    static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        // The package info's metadata Bundle; puts and removes made before start() change the unit
        // ids the channels find when they are set up.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Runs every main-looper task due within the given number of seconds, such as retries and
     * expiry checks.
     */
    static void idleFor(long seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    /**
     * Counts matching lines rather than comparing the whole log, since loads and failures repeat
     * over time.
     */
    static long count(String tag, String text) { return log(tag).stream().filter(s -> s.contains(text)).count(); }

    /**
     * Returns the insert result, which the ordering test expects to be false for zero or negative
     * ECPM.
     */
    static boolean ins(String partner, String unit, double ecpm) { return m().insertRTBEcpmData(new EcpmDataAdpter(partner, unit, ecpm)); }

    /**
     * Clicks the first child of the showing dialog's content and dismisses it; the final idle lets
     * the close callbacks and the follow-up load run.
     */
    static void clickAndClose() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).performClick();
        d.dismiss();
        idle();
    }

    @Test
    public void admobInterstitialShowsPaysClosesAndLoadsTheNext() {
        // With the Audience Network key gone, the only InterstitialAd request is AdMob's.
        meta().remove("FacebookInterstitialPlacementId");
        start();
        assertEquals(List.of("load " + ADMOB + " AdRequest{}"), log("InterstitialAd"));
        assertEquals(1, count("channel_admob", "loaded."));
        // 1,500,000 micros is 1.5, the value expected both in the Adjust revenue line and in the
        // "paid 1.5" game call.
        AdValue.setImpressionValueMicros(1_500_000);
        m().showAdByEcpms(new String[]{ADMOB}, 1, "");
        assertEquals(1, count("Adjust", "trackAdRevenue source=admob_sdk revenue=1.5 currency=USD"));
        clickAndClose();
        assertEquals(1, count("channel_admob", "clicked."));
        // The game hears the payment before the finish.
        assertEquals(List.of("paid 1.5", "finished channel_admob 1 0"), gameCalls);
        // A second "loaded." shows that closing the ad started a new load.
        assertEquals(2, count("channel_admob", "loaded."));
    }

    @Test
    public void failedLoadRetriesEveryIntervalUpToMaxRetries() {
        // An empty unit id makes every AdMob load fail.
        meta().putString("AdmobInterstitialUnitId", "");
        meta().remove("FacebookInterstitialPlacementId");
        start();
        assertEquals(1, count("channel_admob", "failed to load"));
        // Trace: the first failure happens at start, nothing more by 29 s, the second at 30 s.
        idleFor(29);
        assertEquals(1, count("channel_admob", "failed to load"));
        idleFor(1);
        assertEquals(2, count("channel_admob", "failed to load"));
        idleFor(HOUR);
        // After an hour the count stops at 4: the first load plus three retries, far fewer than an
        // hour of 30-second intervals would give.
        assertEquals(4, count("channel_admob", "failed to load"));
        assertNull(m().trySelectAdReadyChannel());
        m().showAdByEcpms(new String[]{ADMOB}, 2, "");
        // With nothing loaded the show falls to channel_invalid, which reports both finished and
        // showFailed.
        assertEquals(List.of("finished channel_invalid 2 1", "showFailed channel_invalid 2"), gameCalls);
    }

    @Test
    public void ccpaRequestCarriesRdp() {
        // Set before start() so the very first request already carries rdp=1.
        m().configCCPA();
        start();
        assertEquals(List.of("load " + ADMOB + " AdRequest{AdMobAdapter{rdp=1}}"), log("InterstitialAd"));
    }

    @Test
    public void facebookInterstitialShowsClosesExpiresAndReportsAFailedShow() {
        meta().remove("AdmobInterstitialUnitId");
        start();
        // The unit object itself is held so its isReady state can be checked directly.
        InterstitialViewControllerBase fb = (InterstitialViewControllerBase) m().getAdChannel("channel_facebook").getLoadedAdUnits().get(FB);
        m().showAdByEcpms(new String[]{FB}, 1, "");
        assertFalse(fb.isReady()); // the shown ad is no longer loaded
        clickAndClose();
        assertEquals(1, count("channel_facebook", "clicked."));
        assertEquals(List.of("finished channel_facebook 1 0"), gameCalls);
        assertTrue(fb.isReady());
        // HOUR + 1 seconds after loading, the ad reports not ready.
        idleFor(HOUR + 1);
        assertFalse(fb.isReady());
        fb.cacheInterstitial(); // goes ahead only because isReady reset the state
        idle();
        assertTrue(fb.isReady());
        idleFor(HOUR + 1);
        fb.doShowAd(3);
        // Showing an expired ad adds only showFailed with the requested type 3, and no new
        // finished call.
        assertEquals(List.of("finished channel_facebook 1 0", "showFailed channel_facebook 3"), gameCalls);
    }

    @Test
    public void showAdByEcpmsShowsTheFirstLoadedUnitInTheGivenOrder() {
        // a holds u1 and b holds u2; u0 belongs to no channel, so the first loaded id in the order
        // u0, u2, u1 is u2.
        Probe a = new Probe("channel_a", "u1"), b = new Probe("channel_b", "u2");
        // About one call in 100 takes the random pick instead, which may show u1; the log tells
        // the paths apart. Twenty calls all taking the random pick is out of reach.
        for (int i = 0; i < 20; i++) m().showAdByEcpms(new String[]{"u0", "u2", "u1"}, 1, "");
        assertTrue(b.calls.contains("show u2"));
        for (String line : log("showAdByEcpms")) {
            // Each log line is either the random path's "didn't find" line or a show of u2.
            assertTrue(line, line.startsWith("didn't find") || line.contains("(id: u2)"));
        }
        m().showAdByEcpms(new String[]{"u0"}, 1, ""); // none listed is loaded: a random pick
        // The test expects the random pick not to reach the id-less doShowAd(int) of either probe.
        assertFalse(a.calls.contains("random") || b.calls.contains("random"));
    }

    @Test
    public void ignoredChannelGivesNoneOnItsTimeline() {
        meta().remove("FacebookInterstitialPlacementId");
        start();
        // Each rule names one channel and the timeline tags on which it must not show.
        m().configIgnoreAds("[{\"channel\":\"channel_admob\",\"timeline\":[\"t1\"]}]");
        m().showAdByEcpms(new String[]{ADMOB}, 1, "t1");
        // On a listed timeline the show is refused and reported as channel_invalid.
        assertEquals(List.of("finished channel_invalid 1 1", "showFailed channel_invalid 1"), gameCalls);
        m().showAdByEcpms(new String[]{ADMOB}, 2, "t2");
        // t2 is not listed, so AdMob shows with type 2.
        assertEquals(1, count("channel_admob", "show, type 2."));
    }

    @Test
    public void ignoreRuleMatchesTheChannelsTimelinesExactly() {
        // With no rules configured nothing is ignored.
        assertFalse(m().isIgnoreChannel("channel_admob", "t1"));
        m().configIgnoreAds("[{\"channel\":\"channel_admob\",\"timeline\":[\"t1\",\"t2\"]}]");
        assertTrue(m().isIgnoreChannel("channel_admob", "t2"));
        // "t" is not in the list, so the match is on the whole tag, not a prefix.
        assertFalse(m().isIgnoreChannel("channel_admob", "t"));
        assertFalse(m().isIgnoreChannel("channel_facebook", "t1"));
    }

    @Test
    public void ecpmListStaysInDescendingOrder() {
        assertTrue(ins("a", "u5", 5)); // into an empty list
        assertTrue(ins("b", "u2", 2)); // below the lowest
        assertTrue(ins("c", "u3", 3)); // between
        assertTrue(ins("a", "u9", 9));
        // An equal ECPM goes after the existing entry, so u3 stays ahead of u3b.
        assertTrue(ins("d", "u3b", 3)); // after its equal
        assertFalse(ins("d", "u0", 0));
        assertFalse(ins("d", "un", -1));
        assertFalse(m().insertRTBEcpmData(null));
        assertArrayEquals(new String[]{"u9", "u5", "u3", "u3b", "u2"}, m().getOriginEcpmUnitId());
        // Removes u9, the first entry of "a", and leaves u5 in place.
        assertTrue(m().removeRTBEcpmDataByChannelName("a")); // the first entry of "a" only
        assertFalse(m().removeRTBEcpmDataByChannelName("z"));
        assertFalse(m().removeRTBEcpmDataByChannelName(""));
        assertArrayEquals(new String[]{"u5", "u3", "u3b", "u2"}, m().getOriginEcpmUnitId());
    }

    @Test
    public void rtbPositionCountsLoadedHigherBidsAndRtbShowFollowsTheList() {
        start();
        ins("channel_x", "nowhere", 9);
        ins("channel_facebook", FB, 4);
        ins("channel_admob", ADMOB, 5);
        // The list is nowhere 9 (never loaded), admob 5, facebook 4; a bid of 6 has no loaded
        // entry above it.
        assertEquals(0, m().getFacebookRTBinEcpmPos(6, 3)); // "nowhere" is not loaded
        assertEquals(1, m().getFacebookRTBinEcpmPos(4.5, 3));
        // A bid of 4.5 has one loaded entry above it, giving 1; a bid of 3 has two, which is -1
        // with a limit of 3 but 2 with a limit of 4.
        assertEquals(-1, m().getFacebookRTBinEcpmPos(3, 3));
        assertEquals(2, m().getFacebookRTBinEcpmPos(3, 4));
        assertEquals(-1, m().getFacebookRTBinEcpmPos(4.5, 2));
        assertEquals(0, m().getFacebookRTBinEcpmPos(6, 1));
        idleFor(HOUR + 1); // the Audience Network ad expires
        // Once the Audience Network ad expires, only AdMob is above 3, so the result becomes 1.
        assertEquals(1, m().getFacebookRTBinEcpmPos(3, 3));
        // Following the list, "nowhere" is not loaded and the Audience Network ad has expired, so
        // AdMob shows.
        m().showAdByEcpmsWithRTB(4);
        assertEquals(1, count("channel_admob", "show, type 4."));
    }

    @Test
    public void lifecycleReachesEveryChannel() {
        // A probe with no units, so it only receives the forwarded lifecycle calls.
        Probe p = new Probe("channel_probe");
        ActivityController<SolitaireJS> c = Robolectric.buildActivity(SolitaireJS.class).setup();
        Configuration land = new Configuration(c.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The switch to landscape is what produces the "orientation" entry.
        c.configurationChange(land);
        c.get().onBackPressed();
        c.pause().stop().destroy();
        assertEquals(List.of("load", "start", "resume", "orientation", "back", "pause", "stop", "destroy"), p.calls);
    }

    @Test
    public void channelQueriesAnswerFromTheRealChannels() {
        start();
        assertEquals(Set.of(ADMOB, FB), Set.of(m().getLoadedAdUnitIds()));
        assertTrue(m().trySelectAdReadyChannel().isAdReady());
        idleFor(HOUR + 1);
        // After an hour only the AdMob unit is still counted as loaded.
        assertArrayEquals(new String[]{ADMOB}, m().getLoadedAdUnitIds());
        m().loadAdInAllChannels();
        idle();
        assertEquals(2, m().getLoadedAdUnitIds().length);
        // Still one InterstitialAd line: loading all channels skips the AdMob unit that is still
        // ready.
        assertEquals(1, log("InterstitialAd").size()); // the ready AdMob unit is not loaded again
        idleFor(HOUR + 1);
        m().reloadAllOutOfDateAds(1);
        idle();
        assertEquals(2, m().getLoadedAdUnitIds().length);
        // The third "loaded." comes from the reload of the expired Audience Network ad, after the
        // loads from start() and from loadAdInAllChannels.
        assertEquals(3, count("channel_facebook", "loaded."));
    }
}

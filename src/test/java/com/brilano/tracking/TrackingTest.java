/*
 * Tests for ZenTrackingManager and its Adjust and Firebase providers under Robolectric, reading
 * results from tagged log lines and, in one test, from the Bundle captured by ShadowAnalytics.
 * They cover Adjust startup from the manifest secret and deep link, how events map to Adjust
 * tokens, typed Firebase parameters and properties, paid revenue carried until above one cent, and
 * per-day AdLTV thresholds. Fan-out to providers is checked with Proxy recorders.
 * isSameDayOfMillis depends on the default TimeZone, so that test sets the zone and restores it in
 * a finally block.
 */
package com.brilano.tracking;

import static com.brilano.tracking.FirebaseTrackingProvider.MILLIS_IN_DAY;
import static com.brilano.tracking.FirebaseTrackingProvider.isSameDayOfMillis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.brilano.ad.ZenAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import net.brilano.GameTestBase;
import net.brilano.SolitaireJS;
import net.brilano.ZNativeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends GameTestBase {
    /**
     * The suffix after "secret=" shows whether the app secret was accepted ("set") or not
     * ("none").
     */
    private static final String CREATED = "onCreate token=sampleAppToken environment=sandbox secret=";

    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        static Bundle last;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            last = params;
        }
    }

    private static ZenTrackingManager m() {
        return ZenTrackingManager.getInstance();
    }

    /**
     * Builds the paid-event payload with a value and USD.
     */
    private static void paid(double value) throws Exception {
        m().onPaidEvent(new JSONObject().put("value", value).put("currency", "USD"));
    }

    private static List<String> adLtv() {
        // Keeps only the AdLTV day-total events out of all FirebaseAnalytics lines.
        return log("FirebaseAnalytics").stream().filter(s -> s.contains("AdLTV")).collect(Collectors.toList());
    }

    @Test
    public void adjustStartsFromManifestWithDeepLinkAndLifecycle() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("solitairejs://open?level=3"));
        Robolectric.buildActivity(SolitaireJS.class, intent).setup().pause().stop();
        // Expected order: secret, creation, the intent's deep link, resume, pause; the stop shows
        // up under zentracking from the Firebase provider.
        assertEquals(List.of("setAppSecret secretId=1", CREATED + "set",
                "appWillOpenUrl solitairejs://open?level=3", "onResume", "onPause"), log("Adjust"));
        assertTrue(log("zentracking").contains("FirebaseTrackingProvider.onStop"));
    }

    @Test
    public void appSecretNeedsFiveNumbers() {
        // Four numbers are not enough, so startup logs "none".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("net.brilano")
                .applicationInfo.metaData.putString("AdjustAppSecret", "1,2,3,4");
        SolitaireJS activity = start();
        assertTrue(log("Adjust").contains(CREATED + "none"));
        // A non-numeric part fails, six numbers still pass, and null fails.
        String[][] cases = {{"1,2,x,4,5", "none"}, {"1,2,3,4,5,6", "set"}, {null, "none"}};
        for (String[] c : cases) {
            ShadowLog.clear();
            // Builds a provider straight from the given secret string so each case logs its own
            // startup line.
            new AdjustTrackingProvider(activity, null, c[0]).onCreate(null);
            assertTrue(c[0], log("Adjust").contains(CREATED + c[1]));
        }
    }

    @Test
    public void adjustSendsEventsWithTokensAndDropsOthers() throws Exception {
        start();
        ShadowLog.clear();
        HashMap<String, String> info = new HashMap<>();
        info.put("mode", "klondike");
        m().onEventSocialLogin("fb1", "u1");
        m().onEventPurchase("gems", "o1", 2.5f, "EUR", "fb1", "u1");
        m().onEventLevelRecord("1", "fb1", "u1");
        m().onEventLevelRecord("2", "fb1", "u1");
        m().onEventCommon("game_start", info);
        // "no_token" appears nowhere in the expected Adjust lines, so an event without a token is
        // dropped.
        m().onEventCommon("no_token", info);
        m().onEventCommonNew("adjust", "game_start", "{\"score\":12,\"won\":true}");
        // onEventCommonNew with "adjust" also maps through tokens: game_start keeps its JSON
        // fields as params, while no_token is dropped.
        m().onEventCommonNew("adjust", "no_token", "{}");
        paid(0.5);
        String none = " revenue=null currency=null";
        // Level 2 sends nothing, and the purchase keeps EUR only as the currency_code param while
        // its revenue goes out in USD.
        assertEquals(List.of("trackEvent token=tokenSocial params={social_user_id=fb1, udid=u1}" + none,
                "trackEvent token=tokenPurchase params={social_user_id=fb1, udid=u1, transaction_id=o1, product_id=gems,"
                        + " currency_code=EUR} revenue=2.5 currency=USD",
                "trackEvent token=tokenLevel1 params={social_user_id=fb1, udid=u1, level_id=1}" + none,
                "trackEvent token=tokenGameStart params={mode=klondike}" + none,
                "trackEvent token=tokenGameStart params={score=12, won=true}" + none,
                "trackAdRevenue source=admob_sdk revenue=0.5 currency=USD"), log("Adjust"));
        // None of these calls produces a FirebaseAnalytics line.
        assertEquals(List.of(), log("FirebaseAnalytics"));
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.analytics", shadows = ShadowAnalytics.class)
    public void firebaseLogsTypedValuesAndSetsPropertyByKey() {
        start();
        ShadowLog.clear();
        m().onEventCommonNew("firebase", "game_start",
                "{\"mode\":\"spider\",\"moves\":42,\"time\":1.5,\"won\":true,\"big\":12345678901,\"deck\":{}}");
        Bundle b = ShadowAnalytics.last;
        // Each JSON value keeps its type: string, int, double, boolean, a long for a number past
        // int range, and null for a nested object.
        assertEquals(Arrays.asList("spider", 42, 1.5, true, 12345678901L, null),
                Arrays.asList(b.get("mode"), b.get("moves"), b.get("time"), b.get("won"), b.get("big"), b.get("deck")));
        m().setProperty("vip_level", "firebase", "3");
        m().setProperty("other", "adjust", "x");
        // Properties go only to the named provider, so the "adjust" one logs nothing under Adjust
        // either.
        assertEquals(List.of("setUserProperty vip_level=3"), log("FirebaseAnalytics"));
        assertEquals(List.of(), log("Adjust"));
    }

    @Test
    public void paidRevenueIsCarriedUntilAboveOneCent() throws Exception {
        start();
        // Paid before a country code is set; the first value sent later is 0.011, so this 0.02 was
        // not carried.
        paid(0.02);
        ZNativeUtil.setCountryCode("US");
        assertNull(ZenAdManager.getInstance().getThreshold()); // no threshold was ever set
        paid(0.01);
        // 0.01 alone is not above one cent, so nothing is sent yet.
        assertEquals(List.of(), log("FirebaseAnalytics"));
        paid(0.001);
        paid(0.02);
        List<String> sent = log("FirebaseAnalytics");
        assertEquals(4, sent.size());
        // Trace: the carried 0.01 plus 0.001 gives 0.011, which is above one cent and is sent as
        // two events.
        assertTrue(sent.get(0), sent.get(0).startsWith("logEvent Ad_Impression_Revenue_New {currency=USD, value=0.01099999"));
        assertTrue(sent.get(1), sent.get(1).startsWith("logEvent Total_Ads_Revenue_001 {currency=USD, value=0.01099999"));
        // The later 0.02 is above one cent by itself and goes out unchanged as events 3 and 4.
        assertEquals("logEvent Total_Ads_Revenue_001 {currency=USD, value=0.02}", sent.get(3));
    }

    @Test
    public void dayTotalFiresEachThresholdOnceAndRestartsNextDay() throws Exception {
        start();
        ZNativeUtil.setCountryCode("US");
        ZNativeUtil.setThreshold("{\"US\":[2,1.5,1,0.5]}");
        // With this four-entry list the payment logs no AdLTV event.
        paid(0.75);
        assertEquals(List.of(), adLtv());
        ZNativeUtil.setThreshold("{\"US\":[4,2,1.5,1,0.5]}");
        paid(0.75);
        paid(0.75);
        paid(0.25);
        String e = "logEvent AdLTV_OneDay_";
        // Each threshold crossed fires once, with the threshold as its value; the 4 and 2 steps do
        // not fire here.
        assertEquals(List.of(e + "Top50Percent {currency=USD, value=0.5}", e + "Top40Percent {currency=USD, value=1.0}",
                e + "Top30Percent {currency=USD, value=1.5}"), adLtv());
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        // Moving the stored timestamp back one day makes the next payment start a new day total,
        // so the 0.5 step fires again.
        data.edit().putLong("timestamp", data.getLong("timestamp", 0) - MILLIS_IN_DAY).commit();
        ShadowLog.clear();
        paid(0.75);
        assertEquals(List.of(e + "Top50Percent {currency=USD, value=0.5}"), adLtv());
    }

    private static ITrackingProvider recorder(String name, List<String> calls) {
        // A dynamic proxy: getName answers with the given name so the manager can address it, and
        // every other call is recorded, setProperty together with its arguments.
        return (ITrackingProvider) Proxy.newProxyInstance(ITrackingProvider.class.getClassLoader(),
                new Class<?>[] {ITrackingProvider.class}, (p, method, args) -> {
                    if (method.getName().equals("getName")) {
                        return name;
                    }
                    calls.add(method.getName().equals("setProperty") ? "setProperty " + Arrays.toString(args) : method.getName());
                    return null;
                });
    }

    @Test
    public void managerFansOutAndAddressesPropertiesByName() throws Exception {
        List<String> a = new ArrayList<>();
        List<String> b = new ArrayList<>();
        ZenTrackingManager tm = m();
        tm.RegisterTrackingProvider(recorder("a", a));
        tm.RegisterTrackingProvider(recorder("b", b));
        tm.onCreate(null);
        tm.setExistingUser(true);
        tm.onStart();
        tm.onResume();
        tm.onEventSocialLogin("s", "u");
        tm.onEventPurchase("p", "o", 1f, "USD", "s", "u");
        tm.onEventLevelRecord("1", "s", "u");
        tm.onEventCommon("e", new HashMap<>());
        // Although addressed to "b", this call is expected on "a" as well.
        tm.onEventCommonNew("b", "e", "{}");
        tm.onPaidEvent(new JSONObject());
        tm.setProperty("key", "b", "value");
        tm.onPause();
        tm.onStop();
        tm.onDestroy();
        List<String> all = new ArrayList<>(List.of("onCreate", "setExistingUser", "onStart", "onResume", "onEventSocialLogin",
                "onEventPurchase", "onEventLevelRecord", "onEventCommon", "onEventCommonNew", "onPaidEvent", "onPause",
                "onStop", "onDestroy"));
        assertEquals(all, a);
        // Index 10 falls right after onPaidEvent, matching the order of the calls above; only "b"
        // gets the property, and the provider name is not among its arguments.
        all.add(10, "setProperty [key, value]");
        assertEquals(all, b);
        // After onDestroy, getInstance hands out a different manager.
        assertNotSame(tm, m());
    }

    @Test
    public void sameDayFollowsLocalMidnight() {
        TimeZone saved = TimeZone.getDefault();
        // 19000 whole days after the epoch, so midnight is a UTC midnight.
        long day = MILLIS_IN_DAY, midnight = 19000 * day;
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertTrue(isSameDayOfMillis(midnight, midnight + day - 1));
            assertTrue(isSameDayOfMillis(midnight + day - 1, midnight));
            assertFalse(isSameDayOfMillis(midnight - 1, midnight));
            assertFalse(isSameDayOfMillis(midnight, midnight + day));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            // In GMT+8 the next local midnight is 16:00 UTC of the same UTC day, so midnight
            // (08:00 local) and localMidnight - 1 share a local day.
            long localMidnight = midnight + 16 * 3600000L;
            assertTrue(isSameDayOfMillis(localMidnight - 1, midnight));
            assertFalse(isSameDayOfMillis(localMidnight, localMidnight - 1));
        } finally {
            // Restored so other tests run under the zone they started with.
            TimeZone.setDefault(saved);
        }
    }
}

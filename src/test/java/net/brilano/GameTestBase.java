/*
 * Sets up every Robolectric test in the package. Two shadows replace static callbacks of
 * ZenSDKAdChannel and ZenInterstitialAdListener, and each call appends one string to gameCalls, so
 * tests can assert on what the ad code reported. Before each test, resetStatics clears the manager
 * singletons, ZNativeUtil's pending state, the ad value and the captured log. Tests then call
 * start() for a running SolitaireJS, idle() to run posted work and log(tag) to read the output.
 */
package net.brilano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilano.ad.ZenAdManager;
import com.brilano.ad.ZenSDKAdChannel;
import com.brilano.tracking.ZenTrackingManager;
import com.google.android.gms.ads.AdValue;
import com.torreno.ad.ZenInterstitialAdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests: the singletons start empty in each test, the calls into the game's native
 * side are recorded in gameCalls, and start() brings SolitaireJS up as the program does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTestBase.ShadowAdChannel.class, GameTestBase.ShadowAdListener.class})
public abstract class GameTestBase {
    // Static because the shadow methods are static and have no test instance; resetStatics empties
    // it so one test's calls never reach the next.
    protected static final List<String> gameCalls = new ArrayList<>();

    @Implements(ZenSDKAdChannel.class)
    public static class ShadowAdChannel {
        @Implementation
        protected static void OnAdFinished(String adChannelName, int showType, int result) {
            // One space-separated line per call, e.g. channel "X", showType 1 and result 0 give
            // "finished X 1 0", and tests compare these exact strings.
            gameCalls.add("finished " + adChannelName + " " + showType + " " + result);
        }
    }

    @Implements(ZenInterstitialAdListener.class)
    public static class ShadowAdListener {
        @Implementation
        protected static void onShowAdFailed(String adChannelName, int showType) {
            gameCalls.add("showFailed " + adChannelName + " " + showType);
        }

        @Implementation
        protected static void onAdPaid(double value) {
            gameCalls.add("paid " + value);
        }
    }

    @Before
    public void resetStatics() throws Exception {
        // Static fields can keep their values from one test to the next, so the singletons are
        // nulled and each test starts without them.
        setStatic(ZenAdManager.class, "mInstance", null);
        setStatic(ZenTrackingManager.class, "mInstance", null);
        setStatic(ZNativeUtil.class, "deepLinkUrl", "");
        setStatic(ZNativeUtil.class, "notifications", "");
        ZNativeUtil.notifyList.clear();
        AdValue.setImpressionValueMicros(0);
        gameCalls.clear();
        ShadowLog.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static SolitaireJS start() {
        SolitaireJS activity = Robolectric.buildActivity(SolitaireJS.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The messages logged under the tag, in order.
     */
    protected static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}

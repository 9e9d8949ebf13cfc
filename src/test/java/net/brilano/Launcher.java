package net.brilano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts SolitaireJS here in place of an Android device, and the app's log
 * shows what it did. Run with `mvn test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(SolitaireJS.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SolitaireJS is up.");
    }
}

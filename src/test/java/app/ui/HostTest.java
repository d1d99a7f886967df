/*
 * Tests share one static screen, set before keys are pressed, and key events go straight into its
 * callbacks instead of through the host.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Test helper: starts MicroEmulator's headless host in the test JVM and presses keys on a GameScreen. */
abstract class HostTest {

    static GameScreen screen;

    static void startHost(String... midlet) {
        System.setProperty("java.awt.headless", "true");
        // 240 by 320 matches the fixed sizes GameScreen paints.
        List<String> args = new ArrayList<>(Arrays.asList("--appclassloader", "system", "--resizableDevice", "240", "320"));
        args.addAll(Arrays.asList(midlet));
        Headless.main(args.toArray(new String[0]));
    }

    /** Presses and releases each key, then leaves the dialog time to take them. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            screen.keyPressed(key);
            screen.keyReleased(key);
        }
        Thread.sleep(150);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 250 tries, about five seconds, then fails if the condition
        // still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        // Extra time for the dialog thread to move past the point the condition saw.
        Thread.sleep(100);
    }
}

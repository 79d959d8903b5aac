package galderix.orbbasto52;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** Starts the app on the heater stand-in the way Start does, and stops both after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    HeaterStandIn heater;
    MainActivity activity;

    @Before
    public void pairHeater() throws Exception {
        // A new heater is paired before each test; the app lists it after the prompt and the add
        // entry, which is why connected picks position 2.
        heater = new HeaterStandIn(Start.HEATER_ADDRESS, Start.HEATER_NAME);
    }

    /**
     * Launches the app with Bulgarian saved, then picks the heater. Unless the test is about the
     * status poll, the poll is stopped before it can start, so that it does not talk to the heater
     * at the same time as the test.
     */
    MainActivity connected(boolean polling) throws Exception {
        // With a language saved the app skips the language menu and goes straight to the Bluetooth
        // restart.
        Start.saveLanguage("bg");
        activity = Start.launch();
        if (!polling)
            activity.mainTimer.cancel();
        Start.pick(activity, 2);
        return activity;
    }

    @After
    public void stopApp() {
        // activity stays null in tests that never launch the app.
        if (activity != null && activity.mainTimer != null)
            activity.mainTimer.cancel();
        heater.stop();
    }

    /** Runs the action with System.exit intercepted; returns the status it exited with, or -1. */
    static int exitStatus(Runnable action) {
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Every other permission is let through, including the call that puts the old manager
        // back; only exit is stopped, by throwing before the JVM ends.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException exited) {
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}

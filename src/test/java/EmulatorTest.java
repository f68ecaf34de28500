import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import ZalvoTix.GameView;

/**
 * Starts MidWrecker in MicroEmulator's headless host before each test and ends it after; presses
 * keys through its display, as a player does.
 */
public abstract class EmulatorTest
{
    /** The game screen of the running MIDlet. */
    protected GameScreen game;

    @Before
    public void startTheGame() throws Exception {
        this.game = EmulatorTest.start();
    }

    @After
    public void stopTheGame() {
        EmulatorTest.stop(this.game);
    }

    /**
     * Starts the MIDlet in a new headless emulator with an empty in-memory record store, and
     * waits until its game screen shows the title menu.
     */
    static GameScreen start() throws Exception {
        final GameScreen game = EmulatorTest.launch(null);
        EmulatorTest.waitFor(() -> game.state == GameView.STATE_TITLE);
        return game;
    }

    /**
     * Starts the MIDlet again in a new headless emulator that keeps the record store of the last
     * one, and waits until the splash image is over.
     */
    static GameScreen startAgain() throws Exception {
        return EmulatorTest.launch(MIDletBridge.getRecordStoreManager());
    }

    /** Starts the MIDlet as MicroEmulator's Headless.main does, with the given record store. */
    private static GameScreen launch(final RecordStoreManager store) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // A new process would start with the statics of GameView unset.
        GameView.savedState = -1;
        new Headless();
        final Common emulator = (Common) MIDletBridge.getMicroEmulator();
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "MidWrecker")), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (store != null) {
            emulator.setRecordStoreManager(store);
        }
        emulator.initMIDlet(true);
        Thread.sleep(2500);
        return MenuScreen.game;
    }

    /** Ends the game's loop and the MIDlet, as a player leaving the game would. */
    static void stop(final GameScreen game) {
        game.stopped = true;
        if (MIDletBridge.getCurrentMIDlet() == MidWrecker.instance) {
            MidWrecker.quit();
        }
    }

    /** Presses a key until the game has taken it, then lets it go. */
    static void press(final int key) throws Exception {
        final DisplayAccess display = MIDletBridge.getMIDletAccess(MidWrecker.instance).getDisplayAccess();
        final GameView game = (GameView) display.getCurrent();
        display.keyPressed(key);
        Thread.sleep(40);
        EmulatorTest.waitFor(() -> game.keyCode == 0);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    /** Holds a key down for a while. */
    static void hold(final int key, final int millis) throws Exception {
        final DisplayAccess display = MIDletBridge.getMIDletAccess(MidWrecker.instance).getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    /** Presses the keys of digits in turn. */
    static void type(final String digits) throws Exception {
        for (int i = 0; i < digits.length(); ++i) {
            EmulatorTest.press(digits.charAt(i));
        }
    }

    static void waitFor(final BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}

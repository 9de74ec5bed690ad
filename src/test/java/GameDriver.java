import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless runner, once per test class (each class runs in
 * its own JVM), and drives it through the canvas keys and the game's public state.
 */
public abstract class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6;

    static MainPRG midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainPRG"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof MainPRG);
        midlet = (MainPRG) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        waitFor("the title menu", () -> shows("开始游戏"));
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + "; the screen shows " + canvas.queued_t[0]);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Holds a key until the game has taken it (the game releases the keys it acts on). */
    static void press(int key) {
        hold(key, "key " + key + " to be taken", () -> !canvas.isKeyHeld(key));
    }

    static void hold(int key, String what, BooleanSupplier until) {
        canvas.keyPressed(key);
        try {
            waitFor(what, until);
        } finally {
            canvas.keyReleased(key);
        }
    }

    /** True when the first text of the last frame drawn is this one. */
    static boolean shows(String text) {
        return text.equals(canvas.queued_t[0]);
    }

    /** True when a recent frame drew this text anywhere. */
    static boolean drawn(String text) {
        for (int i = 0; i < canvas.queued_t.length; i++) {
            if (text.equals(canvas.queued_t[i])) {
                return true;
            }
        }
        return false;
    }

    static boolean showsStart(String prefix) {
        String text = canvas.queued_t[0];
        return text != null && text.startsWith(prefix);
    }

    /** From the title menu, starts a race and waits for its intro. */
    static void startRace() {
        press(FIRE);
        waitForIntro();
    }

    static void waitForIntro() {
        waitFor("a race's intro", () -> midlet.raceStarted == 0 && midlet.introTimer > 0);
    }

    /** Ends the 70-frame intro at once. */
    static void skipIntro() {
        midlet.introTimer = 69;
        waitFor("the race to start", () -> midlet.raceStarted > 0);
    }

    /** Takes the traffic off the road, so that only the cars a test places are there. */
    static void parkTraffic() {
        for (int i = 2; i <= 6; i++) {
            midlet.cars[i].active = false;
        }
    }

    /** Puts traffic car 2 at these coordinates relative to the player, at this speed. */
    static void placeCar(int type, int sideways, int ahead, int speed) {
        Car car = midlet.cars[2];
        car.type = type;
        car.posX = midlet.cars[1].posX + sideways;
        car.trackPos = midlet.cars[1].trackPos + ahead;
        car.speed = speed;
        car.targetSpeed = speed;
        car.steerSpeed = 0;
        car.checked = false;
        car.active = true;
    }

    /** From the results after a run has ended, back to the title menu. */
    static void leaveResults() {
        waitFor("the game-over results", () -> showsStart("游戏结束"));
        press(FIRE);
        waitFor("the title menu", () -> shows("开始游戏"));
    }
}

package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the game once in this JVM under MicroEmulator's headless host, whose thread then runs the
 * game loop at 20 ticks a second, and presses keys on the canvas as the phone does.
 */
final class GameDriver {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean started;

    private GameDriver() {
    }

    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "alrotec.GameMIDlet"});
            await(() -> GameCanvas.instance != null);
        }
    }

    /** Waits up to ten seconds for the condition. */
    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** A press and release, then waits until a tick has taken the key and finished with it. */
    static void press(int key) throws Exception {
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        await(() -> GameData.keyAction == 100);
        Thread.sleep(120);
    }

    /** Starts the game if needed and passes the splash and begin screens to the menu. */
    static void toMenu() throws Exception {
        start();
        while (GameCanvas.sceneState == 0 || GameCanvas.sceneState == 1)
            press(FIRE);
        await(() -> GameCanvas.sceneState == 2);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}

package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import alrotec.GameMIDlet;

/**
 * Starts the game once in this JVM under MicroEmulator's headless host, whose thread then runs the
 * game loop at 20 ticks a second, and presses keys on the canvas as the phone does.
 */
final class GameDriver {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int KEY_5 = 53;
    static final int KEY_7 = 55;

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
            // as a player may set it: a machine with no sound device fails to open the MIDI player
            GameMIDlet.soundOn = false;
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

    static LevelScene level() throws Exception {
        return (LevelScene) field(GameCanvas.class, "levelScene");
    }

    /** While set, play makes the hero grab the fighters that come close instead of only hitting them. */
    static boolean grab;

    /** The screen that tick paints into, as the loop's repaint does. */
    static Image screen;

    /** Stops the game's own loop, so that the test steps the level itself, faster than 20 ticks a second. */
    static void stopLoop() throws Exception {
        GameCanvas.instance.stopLoop();
        Thread.sleep(200);
        if (screen == null)
            screen = Image.createImage(176, 220);
    }

    static void startLoop() {
        GameCanvas.instance.startLoop();
    }

    /** One pass of the loop in scene 6, with the key pressed (0 for none) before it. */
    static void tick(int key) throws Exception {
        if (key != 0) {
            GameCanvas.instance.keyPressed(key);
            GameCanvas.instance.keyReleased(key);
        }
        level().update();
        if (GameCanvas.sceneState == 6)
            GameCanvas.instance.paint(screen.getGraphics());
    }

    /**
     * Plays the level as a player would until done holds: pages dialogs with 5 and, in play, walks
     * to the nearest fighter, lines up with it and attacks.
     */
    static void play(Condition done, int maxTicks) throws Exception {
        for (int ticks = 0; !done.holds(); ticks++) {
            if (ticks == maxTicks)
                throw new AssertionError("not done in " + maxTicks + " ticks");
            LevelScene level = level();
            tick(level.sceneType == 4 ? KEY_5 : level.sceneType == 0 ? nextMove(level) : 0);
        }
    }

    private static int nextMove(LevelScene level) {
        // In a grab, fire strikes again once the last strike has landed (the timer below 17).
        if (level.heroState == 7)
            return level.stateTimer < 17 ? FIRE : 0;
        if (level.heroState > 1)
            return 0;
        int[][] xs = {level.enemyX, level.soldierX, level.bossX, level.generalX, level.riderX, level.guardX};
        int[][] ys = {level.enemyY, level.soldierY, level.bossY, level.generalY, level.riderY, level.guardY};
        int[][] states = {level.enemyState, level.soldierState, level.bossState, level.generalState, level.riderState, level.guardState};
        int[] counts = {level.enemyCount, level.soldierCount, level.bossCount, level.generalCount, level.riderCount, level.guardCount};
        int best = Integer.MAX_VALUE;
        int dx = 0;
        int dy = 0;
        for (int group = 0; group < 6; group++)
            for (int i = 0; i < counts[group]; i++) {
                int x = xs[group][i] - level.heroX;
                int y = ys[group][i] - level.heroY;
                if (states[group][i] != 4 && Math.abs(x) + Math.abs(y) < best) {
                    best = Math.abs(x) + Math.abs(y);
                    dx = x;
                    dy = y;
                }
            }
        if (best == Integer.MAX_VALUE)
            return RIGHT;
        // The hero lines up with the fighter; to grab, he stands 1 to 5 px below it.
        if (dy < -5 && level.heroY > level.minY)
            return UP;
        if (dy > (grab ? -1 : 2) && level.heroY + 18 < level.maxY)
            return DOWN;
        // The swing reaches a fighter standing 0 to 52 px in front of the hero, the grab 0 to 34.
        int ahead = dx >= 0 ? dx : -dx;
        boolean facing = (dx >= 0) == (level.heroFacing == 1);
        if (ahead > (grab ? 20 : 44))
            return dx >= 0 ? RIGHT : LEFT;
        if (ahead >= 8 && facing)
            return FIRE;
        if (ahead >= 12)
            return dx >= 0 ? RIGHT : LEFT;
        return dx >= 0 ? LEFT : RIGHT;
    }

    /** Paints the level and tells whether the boss health bar is on the screen. */
    static boolean bossBarShown() throws Exception {
        GameCanvas.instance.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 16, 197, 1, 1);
        return (pixel[0] & 0xffffff) != 0;
    }

    /** Moves the menu's selection to the item and fires it. */
    static void choose(int item) throws Exception {
        while (MenuScreen.selectedIndex != item)
            press(DOWN);
        press(FIRE);
    }

    /**
     * From the menu, chooses the stage in stage select and stops the loop once the level runs, with
     * the level's random numbers seeded so that a play takes the same course every time.
     */
    static LevelScene startStage(int stage) throws Exception {
        choose(1);
        await(() -> GameCanvas.sceneState == 7);
        MenuScreen menu = (MenuScreen) field(GameCanvas.class, "menuScreen");
        while (menu.cursor < stage)
            press(DOWN);
        while (menu.cursor > stage)
            press(UP);
        press(FIRE);
        await(() -> GameCanvas.sceneState == 6);
        stopLoop();
        level().random = new java.util.Random(stage);
        return level();
    }

    /** A field of the class or object given, or of a class that it extends. */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; type = type.getSuperclass())
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null)
                    throw e;
            }
    }
}

/*
 * Checks hideNotify on the running loop. In the opening dialog it leaves the scene as it is. In
 * play it pauses the level, and right soft resumes it. From the pause, left soft goes to the menu
 * and sets debugFlag. Choosing item 0 then clears the flag and carries on the same level, with the
 * hero where he stood.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingTheCanvasPausesAndTheMenuContinuesTheLevel() throws Exception {
        GameDriver.toMenu();
        GameDriver.choose(0);
        GameDriver.await(() -> GameCanvas.sceneState == 6);
        LevelScene level = GameDriver.level();
        GameDriver.press(GameDriver.LEFT_SOFT);
        // the opening dialog keeps its own return state: hiding the canvas there does not pause
        GameCanvas.instance.hideNotify();
        assertEquals(4, level.sceneType);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.press(GameDriver.RIGHT);
        int heroX = level.heroX;
        // One step right from x 32, as in the stepped fight test.
        assertEquals(36, heroX);

        GameCanvas.instance.hideNotify();
        GameCanvas.instance.hideNotify();
        // After the hide calls the level stands in scene type 5, the pause; right soft returns it
        // to play.
        assertEquals(5, level.sceneType);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, level.sceneType);

        GameCanvas.instance.hideNotify();
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(2, GameCanvas.sceneState);
        assertTrue(GameData.debugFlag);
        GameDriver.choose(0);
        GameDriver.await(() -> GameCanvas.sceneState == 6);
        assertFalse(GameData.debugFlag);
        assertEquals(0, level.sceneType);
        // The same hero x shows the level went on rather than starting again.
        assertEquals(heroX, level.heroX);
    }
}

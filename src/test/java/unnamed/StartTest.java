/*
 * Holds only when start launches the game in this run: splash (0), then the begin screen (1) by
 * itself, then fire opens the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashPassesToBeginScreenAndAKeyOpensTheMenu() throws Exception {
        GameDriver.start();
        assertEquals(0, GameCanvas.sceneState);
        GameDriver.await(() -> GameCanvas.sceneState == 1);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameCanvas.sceneState);
    }
}

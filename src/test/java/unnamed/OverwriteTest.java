/*
 * With progress in memory, choosing a new game first shows a prompt (scene state 8). Right soft
 * backs out to the menu and leaves the unlock as it was. Fire confirms: unlock and selection both
 * reset to 0 and the stage-0 story starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OverwriteTest {
    @Test
    public void newGameWithProgressAsksFirstAndResetsItOnlyWhenConfirmed() throws Exception {
        GameDriver.toMenu();
        // progress as a saved record gives it
        GameData.unlockedStage = 2;
        GameData.selectedStage = 2;
        GameDriver.choose(0);
        assertEquals(8, GameCanvas.sceneState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(2, GameCanvas.sceneState);
        assertEquals(2, GameData.unlockedStage);

        GameDriver.choose(0);
        assertEquals(8, GameCanvas.sceneState);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.await(() -> GameCanvas.sceneState == 6);
        assertEquals(0, GameData.unlockedStage);
        assertEquals(0, GameData.selectedStage);
        assertEquals(6, GameDriver.level().sceneType);
    }
}

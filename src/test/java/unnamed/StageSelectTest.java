/*
 * With stages 0 to 2 open, picking stage 2 in stage select starts the level with stage 2 selected.
 * The map is 153 tiles of 16 px wide, the top limit is at tile row 7, and there are three generals
 * and one boss of 400 health.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageSelectTest {
    @Test
    public void aStageChosenThereStartsWithItsMap() throws Exception {
        GameDriver.toMenu();
        // progress as a saved record gives it: stages 0 to 2 are open
        GameData.unlockedStage = 2;
        GameDriver.choose(1);
        MenuScreen menu = (MenuScreen) GameDriver.field(GameCanvas.class, "menuScreen");
        for (int i = 0; i < 3; i++)
            GameDriver.press(GameDriver.DOWN);
        // Three presses end the cursor on 2, the highest open stage.
        assertEquals(2, menu.cursor);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.await(() -> GameCanvas.sceneState == 6);
        LevelScene level = GameDriver.level();
        assertEquals(2, GameData.selectedStage);
        assertEquals(153 * 16, level.pixelWidth);
        assertEquals(7 * 16, level.minY);
        assertEquals(3, level.generalCount);
        assertEquals(1, level.bossCount);
        assertEquals(400, level.bossHealth[0]);
    }
}

/*
 * With the loop running, a new game opens stage 0 with its scrolling story (scene type 6). Left
 * soft skips to the opening dialog (4) with twelve enemies placed, and 5 starts play (0).
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameShowsTheStoryThenTheFirstDialog() throws Exception {
        GameDriver.toMenu();
        GameDriver.choose(0);
        GameDriver.await(() -> GameCanvas.sceneState == 6);
        LevelScene level = GameDriver.level();
        assertEquals(0, GameData.selectedStage);
        assertEquals(6, level.sceneType);
        int y = level.introY;
        // The story must move up by itself, which shows the loop is stepping the level.
        GameDriver.await(() -> level.introY < y);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(4, level.sceneType);
        assertEquals(12, level.enemyCount);
        GameDriver.press(GameDriver.KEY_5);
        assertEquals(0, level.sceneType);
    }
}

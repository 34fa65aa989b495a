package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FailScreenTest {
    @Test
    public void losingTheLastLifeShowsTheFailScreenAndBackGoesToTheMenu() throws Exception {
        GameDriver.toMenu();
        // progress as a saved record gives it; the stage-0 story is not shown in this run
        GameData.unlockedStage = 1;
        LevelScene level = GameDriver.startStage(1);
        GameDriver.play(() -> level.sceneType == 0, 100);
        // the hero stands still until the foot soldiers have taken his last life
        for (int ticks = 0; level.sceneType != 3; ticks++) {
            if (ticks == 20000)
                throw new AssertionError("the hero still lives");
            GameDriver.tick(0);
        }
        assertEquals(0, level.lives);
        for (int i = 0; i < 40; i++)
            GameDriver.tick(0);
        assertEquals(3, level.sceneType);

        GameDriver.tick(GameDriver.RIGHT_SOFT);
        assertEquals(2, GameCanvas.sceneState);
    }
}

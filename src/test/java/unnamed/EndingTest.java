package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class EndingTest {
    @Test
    public void clearingStageFourScrollsTheCreditsBackToTheMenu() throws Exception {
        GameDriver.toMenu();
        // progress as a saved record gives it: every stage is open
        GameData.unlockedStage = 4;
        LevelScene level = GameDriver.startStage(4);
        GameDriver.play(() -> level.sceneType == 0 && level.segment == 5, 5000);
        assertTrue(GameDriver.bossBarShown());
        Set<Object> dialogs = new HashSet<Object>();
        GameDriver.play(() -> {
            if (level.sceneType == 4)
                dialogs.add(GameDriver.field(level, "dialogData"));
            return level.sceneType == 2;
        }, 5000);
        assertEquals(0, level.guardCount);
        assertTrue(dialogs.contains(GameData.finalDialog));

        int y = level.introY;
        GameDriver.tick(0);
        assertTrue(level.introY < y);
        GameDriver.play(() -> GameCanvas.sceneState == 2, 2000);
        assertEquals(0, MenuScreen.selectedIndex);
    }
}

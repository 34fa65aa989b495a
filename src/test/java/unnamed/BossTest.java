package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BossTest {
    @Test
    public void stagesOneToThreeEndByTheirOwnRule() throws Exception {
        GameDriver.toMenu();
        // progress as a saved record gives it: stages 0 to 3 are open
        GameData.unlockedStage = 3;
        for (int stage = 1; stage <= 3; stage++) {
            LevelScene level = GameDriver.startStage(stage);
            int segments = 1;
            while (Stage.thresholds[stage][segments] != -1)
                segments++;
            int lastSegment = segments - 1;
            GameDriver.play(() -> level.sceneType == 0, 100);
            assertFalse(GameDriver.bossBarShown());
            GameDriver.play(() -> level.sceneType == 0 && level.segment == lastSegment, 5000);
            assertTrue(GameDriver.bossBarShown());

            Set<Object> dialogs = new HashSet<Object>();
            GameDriver.play(() -> {
                if (level.sceneType == 4)
                    dialogs.add(GameDriver.field(level, "dialogData"));
                return level.sceneType == 1;
            }, 5000);
            if (stage == 1)
                assertEquals(0, level.generalCount);
            else if (stage == 2)
                assertEquals(0, level.bossCount);
            else {
                assertTrue(level.bossDefeated);
                assertTrue(dialogs.contains(GameData.confrontationDialog));
            }
            assertEquals(stage + 1, GameData.selectedStage);

            GameDriver.tick(GameDriver.RIGHT_SOFT);
            assertEquals(2, GameCanvas.sceneState);
            GameDriver.startLoop();
        }
    }
}

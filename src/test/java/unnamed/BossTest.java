/*
 * Plays stages 1 to 3 in turn in the stepped loop and checks that each one ends by its own rule.
 * The boss bar stays off at the start of play and shows once the last map segment is reached.
 * Stage 3 must also show the confrontation dialog and outlast a thrown actor. startStage stops the
 * game's loop, so each pass ends with startLoop; the next pass's menu presses wait on a loop tick
 * to take each key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
    @Test
    public void stagesOneToThreeEndByTheirOwnRule() throws Exception {
        GameDriver.toMenu();
        // progress as a saved record gives it: stages 0 to 3 are open
        GameData.unlockedStage = 3;
        for (int stage = 1; stage <= 3; stage++) {
            LevelScene level = GameDriver.startStage(stage);
            // The stage's thresholds row ends at -1: for a row {a, b, c, -1} the count stops at 3,
            // so the last segment is 2.
            int segments = 1;
            while (Stage.thresholds[stage][segments] != -1)
                segments++;
            int lastSegment = segments - 1;
            // play pages any opening dialog with 5 until the stage is in play.
            GameDriver.play(() -> level.sceneType == 0, 100);
            assertFalse(GameDriver.bossBarShown());
            GameDriver.play(() -> level.sceneType == 0 && level.segment == lastSegment, 5000);
            assertTrue(GameDriver.bossBarShown());
            if (stage == 3) {
                GameDriver.play(() -> level.subStep == 99, 1000);
                // Compared by identity: the level must hold that very dialog object.
                assertSame(GameData.confrontationDialog, GameDriver.field(level, "dialogData"));
                // an actor thrown into yuanji pushes him; he recovers and fights on
                level.damageActor(6, 0, 10);
                // Eight idle steps give him time to recover; his state must no longer be 6.
                for (int i = 0; i < 8; i++)
                    GameDriver.tick(0);
                assertNotEquals(6, level.riderState[0]);
            }

            GameDriver.play(() -> level.sceneType == 1, 5000);
            // Stage 1 ends with no generals left, stage 2 with no bosses, and stage 3 on the boss
            // flag.
            if (stage == 1)
                assertEquals(0, level.generalCount);
            else if (stage == 2)
                assertEquals(0, level.bossCount);
            else
                assertTrue(level.bossDefeated);
            // The clear runs advanceStage, which moves the selection on by one.
            assertEquals(stage + 1, GameData.selectedStage);

            // Right soft on the clear screen returns to the menu (scene 2).
            GameDriver.tick(GameDriver.RIGHT_SOFT);
            assertEquals(2, GameCanvas.sceneState);
            GameDriver.startLoop();
        }
    }
}

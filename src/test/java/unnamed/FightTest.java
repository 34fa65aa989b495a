/*
 * Walks through the first segment of stage 0 in the stepped loop: moving, striking, the gold-paid
 * move on 7, a grab and throw, and the segment change. Left soft skips the story and 5 closes the
 * dialog, and then each step is one level update. The final part relies on the seeded random
 * numbers from startStage, so that the counts it checks come out the same each run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void heroMovesFightsAndClearsTheFirstSegment() throws Exception {
        GameDriver.toMenu();
        LevelScene level = GameDriver.startStage(0);
        GameDriver.tick(GameDriver.LEFT_SOFT);
        GameDriver.tick(GameDriver.KEY_5);
        assertEquals(0, level.sceneType);

        // One step moves the hero 4 px: right takes x from 32 to 36, and left brings it back to 32
        // facing left (0).
        GameDriver.tick(GameDriver.RIGHT);
        assertEquals(36, level.heroX);
        GameDriver.tick(GameDriver.LEFT);
        assertEquals(32, level.heroX);
        assertEquals(0, level.heroFacing);
        GameDriver.tick(GameDriver.DOWN);
        assertEquals(162, level.heroY);
        GameDriver.tick(GameDriver.KEY_5);
        assertEquals(2, level.heroState);

        // Plays until either of the first two enemies has dropped below 60 health.
        GameDriver.play(() -> level.enemyHealth[0] < 60 || level.enemyHealth[1] < 60, 1000);
        // Waits for the swing to end (state 1 or below) before pressing 7.
        GameDriver.play(() -> level.heroState <= 1, 100);
        int health = enemyHealth(level);
        int gold = level.gold;
        GameDriver.tick(GameDriver.KEY_7);
        assertEquals(6, level.heroState);
        // The move on 7 costs 10 gold at once, and the summed enemy health must fall before the
        // hero leaves state 6.
        assertEquals(gold - 10, level.gold);
        GameDriver.play(() -> level.heroState != 6, 100);
        assertTrue(enemyHealth(level) < health);

        // With grab set, nextMove stops 1 to 5 px below a fighter and within 20 px of it. It is
        // cleared again so that later play only strikes.
        GameDriver.grab = true;
        GameDriver.play(() -> level.heroState == 8, 1000);
        GameDriver.grab = false;
        // Read while the hero is still in state 8: the index of the held enemy, which must be in
        // state 9 once the throw ends.
        int thrown = level.targetIndex;
        GameDriver.play(() -> level.heroState != 8, 100);
        assertEquals(9, level.enemyState[thrown]);

        GameDriver.play(() -> level.enemyCount < 12, 1000);
        assertEquals(1, level.activeCount);
        GameDriver.play(() -> level.segment == 1, 1000);
        // The right limit in segment 1 is the end of 16-px tile 33 less the 176-px screen: 528 - 1
        // - 176 = 351.
        assertEquals((33 << 4) - 1 - 176, level.maxX);
        assertTrue(level.holdTimer > 40);
        assertEquals(3, level.activeCount);
    }

    /**
     * Sums health over the first enemyCount slots only, so enemies past the count do not add to
     * it.
     */
    private static int enemyHealth(LevelScene level) {
        int health = 0;
        for (int i = 0; i < level.enemyCount; i++)
            health += level.enemyHealth[i];
        return health;
    }
}

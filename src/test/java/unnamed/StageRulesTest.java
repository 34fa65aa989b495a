/*
 * Tests the rules of a single Stage instance, built after the emulator starts, without running the
 * game loop. The box test, hits on the hero, enemy refills and item pickup are each checked here.
 * All tests share the one static Stage. Each test sets only the fields its method reads, so the
 * values left from another test must not change its outcome.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of Stage that the fights rest on. */
public class StageRulesTest {
    private static Stage stage;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        stage = new Stage();
    }

    @Test
    public void boxesOverlapWhenEitherHoldsAPointOfTheOther() {
        // the 8-px grid of the large box steps over the small one, whose own points fall inside
        assertTrue(stage.rectsOverlap(0, 0, 40, 40, 10, 10, 4, 4));
        assertTrue(stage.rectsOverlap(10, 10, 4, 4, 0, 0, 40, 40));
        // The edges count: boxes that meet only at the point 16,16 overlap, and a 1-px gap at x 17
        // does not.
        assertTrue(stage.rectsOverlap(0, 0, 16, 16, 16, 16, 8, 8));
        assertFalse(stage.rectsOverlap(0, 0, 16, 16, 17, 0, 8, 8));
    }

    @Test
    public void aHitHurtsOnlyAnOpenHeroAndGoldStopsAtZero() {
        stage.heroX = 100;
        stage.heroY = 150;
        // In state 2 the hit still reports a hit, but gold stays at 15.
        stage.heroState = 2;
        stage.stateTimer = 3;
        stage.gold = 15;
        assertTrue(stage.hitHero(20, 0, 100, 150, 16, 16));
        assertEquals(15, stage.gold);
        stage.heroState = 0;
        // A hit box at x 200 misses a hero at 100, so nothing changes.
        assertFalse(stage.hitHero(20, 0, 200, 150, 16, 16));
        assertEquals(15, stage.gold);
        // An open hero (state 0) is hurt: 20 off 15 gold stops at 0, he goes to state 5 and faces
        // 1.
        assertTrue(stage.hitHero(20, 0, 100, 150, 16, 16));
        assertEquals(0, stage.gold);
        assertEquals(5, stage.heroState);
        assertEquals(1, stage.heroFacing);
    }

    @Test
    public void refillsComeFromTheRightWhileTheMapRunsOnThere() {
        stage.maxY = 224;
        stage.pixelWidth = 2000;
        stage.enemyX = new int[6];
        stage.enemyY = new int[6];
        stage.enemyDrift = new int[6];
        stage.enemySpeed = new int[6];
        stage.enemyPhase = new int[6];
        stage.enemyDirection = new int[6];
        stage.enemyHealth = new int[6];
        stage.enemyState = new int[6];
        stage.enemyTimer = new int[6];
        stage.cameraX = 1000;
        stage.spawnEnemies();
        // With the camera at 1000, refill slot 3 comes in at x 1264, moving with direction 0, at y
        // 200 under a maxY of 224.
        assertEquals(1264, stage.enemyX[3]);
        assertEquals(0, stage.enemyDirection[3]);
        assertEquals(200, stage.enemyY[3]);
        // within 32 px of the map's end they join the left side
        stage.cameraX = 1800;
        stage.spawnEnemies();
        // Near the end the slot comes in at cameraX - 112 with direction 1 instead.
        assertEquals(1800 - 112, stage.enemyX[3]);
        assertEquals(1, stage.enemyDirection[3]);
    }

    @Test
    public void anItemInReachIsTakenAndGoldStopsAt200() {
        stage.heroX = 100;
        stage.heroY = 150;
        stage.gold = 150;
        stage.goldCount = 2;
        stage.goldX = new int[] {400, 100};
        stage.goldY = new int[] {150, 150};
        stage.goldType = new int[] {1, 0};
        // Only the item at the hero's point is taken: 150 gold plus its value stops at 200. The
        // count drops to 1, and the item at x 400 stays in slot 0.
        assertTrue(stage.pickUpItem());
        assertEquals(200, stage.gold);
        assertEquals(1, stage.goldCount);
        assertEquals(400, stage.goldX[0]);
        // The one item left lies 300 px away, so nothing is taken.
        assertFalse(stage.pickUpItem());
    }
}

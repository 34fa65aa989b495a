/*
 * Plays stage 4 to its end and follows the ending back to the menu. The boss bar shows at segment
 * 5, the final dialog appears at subStep 99, and a thrown actor does not stop the guard. Once no
 * guards are left the level turns to scene type 2, whose text moves up a little each tick. That
 * scene gives way to the menu with item 0 selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        GameDriver.play(() -> level.subStep == 99, 1000);
        assertSame(GameData.finalDialog, GameDriver.field(level, "dialogData"));
        // an actor thrown into jiancheng pushes him; he recovers and fights on
        level.damageActor(7, 0, 10);
        for (int i = 0; i < 8; i++)
            GameDriver.tick(0);
        // After eight idle steps the pushed guard must have left state 6.
        assertNotEquals(6, level.guardState[0]);
        GameDriver.play(() -> level.sceneType == 2, 5000);
        assertEquals(0, level.guardCount);

        // A single step must lower introY, so the credits scroll up rather than stand.
        int y = level.introY;
        GameDriver.tick(0);
        assertTrue(level.introY < y);
        // Still in the stepped loop: play keeps updating the level until the canvas itself is back
        // on the menu.
        GameDriver.play(() -> GameCanvas.sceneState == 2, 2000);
        assertEquals(0, MenuScreen.selectedIndex);
    }
}

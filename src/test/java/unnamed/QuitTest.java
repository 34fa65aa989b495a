/*
 * From item 0, up wraps to the last menu item. Firing it ends the MIDlet, which clears its
 * instance and stops the canvas loop.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import alrotec.GameMIDlet;

public class QuitTest {
    @Test
    public void lastMenuItemEndsTheMidlet() throws Exception {
        GameDriver.toMenu();
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.await(() -> GameMIDlet.instance == null);
        assertFalse((Boolean) GameDriver.field(GameCanvas.instance, "running"));
    }
}

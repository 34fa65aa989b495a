/*
 * Drives the main menu through the game's own loop: wrapping of the six items, the sound option
 * and its store, and the help and about pages. The game runs once per JVM, so the selection
 * carries over from earlier tests. Each test therefore first brings it back to item 0. Every press
 * waits for a loop tick to take the key, so each assertion sees its result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import alrotec.GameMIDlet;

public class MenuTest {
    @Before
    public void toMenu() throws Exception {
        GameDriver.toMenu();
        // DOWN wraps, so this reaches item 0 from any item.
        while (MenuScreen.selectedIndex != 0)
            GameDriver.press(GameDriver.DOWN);
    }

    @Test
    public void upAndDownWrapAroundTheSixItems() throws Exception {
        // From item 0, up wraps to item 5, the last of six, and down wraps back.
        GameDriver.press(GameDriver.UP);
        assertEquals(5, MenuScreen.selectedIndex);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, MenuScreen.selectedIndex);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, MenuScreen.selectedIndex);
    }

    @Test
    public void optionsToggleAndStoreTheSoundFlag() throws Exception {
        GameDriver.choose(2);
        // Item 2 opens the options screen, scene state 3.
        assertEquals(3, GameCanvas.sceneState);
        boolean before = GameMIDlet.soundOn;
        GameDriver.press(GameDriver.FIRE);
        assertEquals(!before, GameMIDlet.soundOn);
        // The field is set back by hand, so only a stored value can bring the flipped flag back
        // through loadOptions.
        GameMIDlet.soundOn = before;
        GameMIDlet.loadOptions();
        assertEquals(!before, GameMIDlet.soundOn);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(2, GameCanvas.sceneState);
    }

    @Test
    public void helpAndAboutWrapScrollAndGoBack() throws Exception {
        for (int item = 3; item <= 4; item++) {
            GameDriver.choose(item);
            // Help (item 3) opens scene state 4 and about (item 4) state 5.
            assertEquals(item + 1, GameCanvas.sceneState);
            Object menu = GameDriver.field(GameCanvas.class, "menuScreen");
            Vector lines = (Vector) GameDriver.field(menu, "lines");
            byte visible = (Byte) GameDriver.field(menu, "visibleLines");
            // help always overflows the screen; about may fit, and then down stays at the top
            if (item == 3)
                assertTrue(lines.size() > visible);
            for (int i = 0; i < lines.size(); i++)
                assertTrue(GameData.font.stringWidth((String) lines.elementAt(i)) <= 154);
            GameDriver.press(GameDriver.DOWN);
            // The (byte) cast boxes the expected value as a Byte, so it equals the boxed field.
            // One DOWN scrolls by a line only when the lines overflow the visible count.
            assertEquals((byte) (lines.size() > visible ? 1 : 0), GameDriver.field(menu, "scrollOffset"));
            GameDriver.press(GameDriver.RIGHT_SOFT);
            assertEquals(2, GameCanvas.sceneState);
        }
    }
}

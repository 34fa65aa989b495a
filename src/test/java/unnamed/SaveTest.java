/*
 * Saves an unlock of 2, clears it and the record id in memory, and loads it back. The stage select
 * cursor then reaches stage 2 and goes no further. A later clear of stage 2 must rewrite that same
 * record rather than add another one, with 3 in byte 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSavedUnlockIsReadBackAndALaterUnlockOverwritesIt() throws Exception {
        GameDriver.toMenu();
        // an earlier run unlocked stage 2 and saved it
        GameData.unlockedStage = 2;
        GameData.saveRecord();
        // a new start reads it, as GameMIDlet does before the canvas exists
        GameData.unlockedStage = 0;
        // With the record id cleared, loadRecord must find the saved record again from the store.
        GameData.recordId = 0;
        GameData.loadRecord();

        GameDriver.choose(1);
        MenuScreen menu = (MenuScreen) GameDriver.field(GameCanvas.class, "menuScreen");
        for (int i = 0; i < 3; i++)
            GameDriver.press(GameDriver.DOWN);
        // Three presses end the cursor on the loaded unlock of 2, not beyond it.
        assertEquals(2, menu.cursor);

        GameData.selectedStage = 2;
        GameData.advanceStage();
        RecordStore store = RecordStore.openRecordStore("stagedb", false);
        // One record only: the save overwrote the earlier record.
        assertEquals(1, store.getNumRecords());
        assertEquals(3, store.enumerateRecords(null, null, false).nextRecord()[1]);
        store.closeRecordStore();
    }
}

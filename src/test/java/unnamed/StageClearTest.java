/*
 * Plays stage 0 in the stepped loop until its clear screen (scene type 1). The clear must open
 * stage 1 and save it as byte 1 of the current record. Left soft then leads to stage select (scene
 * state 7) with the cursor on stage 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StageClearTest {
    @Test
    public void stageZeroPlayedToItsEndUnlocksAndSavesStageOne() throws Exception {
        GameDriver.toMenu();
        LevelScene level = GameDriver.startStage(0);
        // Left soft skips the stage-0 story before play starts.
        GameDriver.tick(GameDriver.LEFT_SOFT);
        GameDriver.play(() -> level.sceneType == 1, 5000);
        assertEquals(1, GameData.unlockedStage);
        RecordStore store = RecordStore.openRecordStore("stagedb", false);
        assertEquals(1, store.getRecord(GameData.recordId)[1]);
        store.closeRecordStore();

        GameDriver.tick(GameDriver.LEFT_SOFT);
        assertEquals(7, GameCanvas.sceneState);
        MenuScreen menu = (MenuScreen) GameDriver.field(GameCanvas.class, "menuScreen");
        assertEquals(1, menu.cursor);
    }
}

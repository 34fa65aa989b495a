/*
 * Calls advanceStage on the shared static progress fields. Clearing the highest open stage opens
 * the next one and selects it. An earlier stage only moves the selection on. Stage 4 keeps the
 * unlock at 4 and wraps the selection to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** GameData.advanceStage, which every stage clear runs. */
public class ProgressTest {
    /**
     * Both fields are bytes, so the values are cast before advanceStage reads them.
     */
    private static void clear(int selected, int unlocked) {
        GameData.selectedStage = (byte) selected;
        GameData.unlockedStage = (byte) unlocked;
        GameData.advanceStage();
    }

    @Test
    public void clearingTheHighestStageUnlocksTheNext() {
        clear(1, 1);
        assertEquals(2, GameData.unlockedStage);
        assertEquals(2, GameData.selectedStage);
    }

    @Test
    public void replayingAnEarlierStageUnlocksNothing() {
        clear(0, 3);
        assertEquals(3, GameData.unlockedStage);
        assertEquals(1, GameData.selectedStage);
    }

    @Test
    public void clearingTheLastStageWrapsTheSelectionToTheFirst() {
        clear(4, 4);
        assertEquals(4, GameData.unlockedStage);
        assertEquals(0, GameData.selectedStage);
    }
}

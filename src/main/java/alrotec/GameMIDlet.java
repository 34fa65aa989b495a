/*
 * Boots the game, keeps the single MIDlet and canvas in static fields, and owns background music
 * and the saved sound setting. The constructor reads the sound flag from the "optiondb" record
 * store and the game record through GameData, then builds the canvas and shows it, so both are
 * loaded before any scene runs. soundOn is shared state: startMusic reads it and saveOptions
 * writes it back as one byte.
 */
package alrotec;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.GameData;

public class GameMIDlet extends MIDlet {
    private static Display display;
    public static GameMIDlet instance;
    private static GameCanvas canvas;
    public static boolean soundOn = true;
    public static Player player;

    public GameMIDlet() {
        loadOptions();
        GameData.loadRecord();
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        display.setCurrent(canvas);
    }

    /**
     * All setup happens in the constructor, so resuming does nothing here.
     */
    public final void startApp() {}

    public final void pauseApp() {
        // Pausing releases the player; music plays again only when startMusic is called.
        stopMusic();
        notifyPaused();
    }

    public final void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    public static final void quit() {
        canvas.stopLoop();
        // The canvas loop is stopped first so no further tick runs once the MIDlet is destroyed.
        instance.destroyApp(true);
        instance = null;
    }

    /**
     * With sound on and no player, this loads /background.mid, loops it without end (loop count
     * -1) and starts it; an existing player that is not started is closed and cleared so a later
     * call builds a new one, and a started player is left as is.
     */
    public final void startMusic() {
        if (!soundOn) {
            stopMusic();
        } else {
            try {
                if (player != null) {
                    // 400 is Player.STARTED
                    if (player.getState() != 400) {
                        player.close();
                        player = null;
                    }
                } else {
                    InputStream stream = this.getClass().getResourceAsStream("/background.mid");
                    player = Manager.createPlayer(stream, "audio/midi");
                    player.realize();
                    player.setLoopCount(-1);
                    player.start();
                }
            } catch (Exception e) {
                System.out.println("sound error");
                stopMusic();
            }

        }
    }

    public final void stopMusic() {
        try {
            if (player != null) {
                player.close();
                player = null;
                System.gc();
            }
        } catch (Exception e) {
        }

    }

    public static final void saveOptions() {
        try {
            // Recreate the store so it holds a single sound-flag record
            RecordStore store;
            RecordStore.openRecordStore("optiondb", true).closeRecordStore();
            // The open-with-create just before ensures the store exists, so deleting it cannot
            // fail for a missing store on the first save.
            RecordStore.deleteRecordStore("optiondb");
            (store = RecordStore.openRecordStore("optiondb", true)).addRecord(new byte[]{(byte)(soundOn ? 1 : 0)}, 0, 1);
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    public static final void loadOptions() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("optiondb", true)).getNumRecords() > 0) {
                RecordEnumeration enumeration;
                byte[] data = (enumeration = store.enumerateRecords(null, null, false)).nextRecord();
                // Any byte other than 1 reads as off; an empty store or any failure keeps the
                // current value, which defaults to true.
                soundOn = data[0] == 1;
                enumeration.destroy();
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

    }
}

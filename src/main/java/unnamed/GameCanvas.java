/*
 * Full-screen MIDP canvas that runs the game: the constructor loads the shared button images,
 * enters scene 0 and starts a thread that, at most once every 50 ms, calls the active scene's
 * update method and then repaints. The active scene is the byte in sceneState, which picks the
 * branch in both run and paint. setScene loads a scene's images and prepares its menu or level
 * object, updateScene re-enters scene 6 by resuming it, and unloadScene drops a scene's images and
 * sets sceneState to -1, so no update or paint branch runs until the next setScene. Key events are
 * stored in GameData.keyAction and keyHeld for the scenes to poll.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import alrotec.GameMIDlet;

public final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Set by the constructor, so it holds the most recently created canvas.
   */
  public static GameCanvas instance;
  private static MenuScreen menuScreen;
  private static LevelScene levelScene;
  /**
   * Scene selector read on every tick and every paint; it is -1 between unloadScene and the next
   * setScene or updateScene.
   */
  public static byte sceneState;
  public static byte lastScene;
  /**
   * The loop in run repeats while this is true; stopLoop clears it, and the thread exits after its
   * current pass.
   */
  private boolean running;

  public GameCanvas()
  {
    super.setFullScreenMode(true);
    instance = this;
    GameData.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    GameData.buttonImage = GameData.getImage("button");
    GameData.dcImage = GameData.getImage("dc");
    GameData.ardImage = GameData.getImage("ard");
    setScene((byte)0);
    startLoop();
  }

  public final void run() {
    // Starting at 0 makes the first delta equal the current time, so the first pass runs at once.
    long lastTime = 0L;
    do {
      Thread.yield();
      // The loop spins with yield between ticks; after a tick at t=1000 ms the next one runs at
      // t=1050 ms or later.
      long delta = System.currentTimeMillis() - lastTime;
      if (delta >= 50L) {
        lastTime = System.currentTimeMillis();
        switch (sceneState) {
        case 0:
          menuScreen.updateSplash();
          break;
        case 1:
          menuScreen.skipSplash();
          break;
        case 2:
          menuScreen.updateMenu();
          break;
        case 3:
          menuScreen.updateOptions();
          break;
        case 4:
        case 5:
          menuScreen.updateHelp();
          break;
        case 6:
          levelScene.update();
          break;
        case 7:
          menuScreen.updateAbout();
          break;
        case 8:
          menuScreen.updateConfirm();
          break;
        }
        // serviceRepaints blocks until the pending paint has finished, so the next update never
        // overlaps a paint.
        if (running) {
          repaint();
          this.serviceRepaints();
        }
      }
    } while (running);
  }

  public final void startLoop() {
    running = true;
    Thread t = new Thread(this);
    t.start();
  }

  public final void stopLoop()
  {
    running = false;
  }

  /**
   * Digit keys (codes 48 to 57), '*' (42), '#' (35), -6, -7 and 100 come back unchanged; any other
   * code is turned into a game action by getGameAction, which gives 0 when none applies.
   */
  public final int mapKey(int keyCode)
  {
    switch (keyCode)
    {
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 42:
    case 35:
    case -6:
    case -7:
    case 100:
      return keyCode;
    }
    return super.getGameAction(keyCode);
  }

  /**
   * Resetting keyAction to 100 keeps a key pressed in the previous scene from reaching the new
   * one. menuScreen is built on first need; scene 1 assumes it already exists from scene 0.
   * sceneState is written last, after the scene's images and objects are in place.
   */
  public static final void setScene(byte scene)
  {
    lastScene = scene;
    GameData.keyAction = 100;
    switch (scene)
    {
    case 0:
      GameData.logoImage = GameData.getImage("logo");
      GameData.logoSparkImage = GameData.getImage("logosp");
      if (menuScreen == null)
        menuScreen = new MenuScreen();
      break;
    case 1:
      GameData.beginImage = GameData.getImage("begin");
      break;
    case 2:
      GameData.fontImage = GameData.getImage("font");
      GameData.menuBgImage = GameData.getImage("menubg");
      if (menuScreen == null)
        menuScreen = new MenuScreen();
      break;
    case 3:
      if (menuScreen == null)
        menuScreen = new MenuScreen();
      break;
    case 4:
    case 5:
      if (menuScreen == null)
        menuScreen = new MenuScreen();
      else {
        menuScreen.init();
      }
      break;
    case 6:
      if (levelScene == null)
        levelScene = new LevelScene();
      else
        levelScene.reset();
      break;
    case 7:
      GameData.menuBgImage = GameData.getImage("menubg");
      GameData.selectStageImage = GameData.getImage("selectstage");
      if (menuScreen == null)
        menuScreen = new MenuScreen();
      menuScreen.initSelect();
    }

    sceneState = scene;
  }

  /**
   * Unlike setScene, loads no images; for scene 6 it resumes the existing level instead of
   * resetting it, so levelScene must already exist.
   */
  public static final void updateScene(byte scene)
  {
    lastScene = scene;
    GameData.keyAction = 100;
    switch (scene)
    {
    case 6:
      levelScene.resume();
    }

    sceneState = scene;
  }

  /**
   * Each image field is overwritten with whatever getImage returns for "n", which drops the last
   * reference to the scene's image before System.gc runs; scene 6 stops the music instead.
   */
  public static final void unloadScene(byte scene) {
    sceneState = -1;
    GameData.keyAction = 100;
    switch (scene)
    {
    case 0:
      GameData.logoImage = GameData.getImage("n");
      GameData.logoSparkImage = GameData.getImage("n");
      break;
    case 1:
      GameData.beginImage = GameData.getImage("n");
      break;
    case 2:
      GameData.fontImage = GameData.getImage("n");
      GameData.menuBgImage = GameData.getImage("n");
      break;
    case 6:
      GameMIDlet.instance.stopMusic();
      break;
    case 7:
      GameData.menuBgImage = GameData.getImage("n");
      GameData.selectStageImage = GameData.getImage("n");
    }

    System.gc();
  }

  public final void keyPressed(int key)
  {
    // Key presses made while loading are dropped rather than queued.
    if (GameData.loading)
      return;
    GameData.keyAction = mapKey(key);
    GameData.keyHeld = true;
  }

  /**
   * Only keyHeld is cleared; keyAction keeps the last key until a scene or setScene overwrites it.
   */
  public final void keyReleased(int key)
  {
    GameData.keyHeld = false;
  }

  public final void paint(Graphics g)
  {
    // The loading screen takes priority over every scene.
    if (GameData.loading) {
      drawLoading(g);
      return;
    }
    switch (sceneState)
    {
    case 0:
      menuScreen.paintSplash(g);
      break;
    case 1:
      menuScreen.paintBackground(g);
      break;
    case 2:
      menuScreen.paintMenu(g);
      break;
    case 3:
      menuScreen.paintOptions(g);
      break;
    case 4:
    case 5:
      menuScreen.paintHelp(g);
      break;
    case 6:
      levelScene.renderScene(g);
      break;
    case 7:
      menuScreen.paintSelect(g);
      break;
    case 8:
      menuScreen.paintAbout(g);
    }
  }

  public final void drawLoading(Graphics g)
  {
    g.setColor(0);
    // Clears a 176 x 220 area in black and centres the text at (88, 110); anchor 17 is HCENTER |
    // TOP, and 16777215 is white (0xFFFFFF).
    g.fillRect(0, 0, 176, 220);
    g.setColor(16777215);
    g.drawString(GameData.loadingText, 88, 110, 17);
  }

  /**
   * Draws one 12 x 12 cell of buttonImage through a clip with anchor 20 (TOP | LEFT). Type 1 shows
   * the image's first 12 columns in the bottom-right corner. Types 0, 2 and 3 draw at x = -10, so
   * image columns 12 to 23 land in the clip at x = 2 to 13 in the bottom-left corner. Any other
   * type draws nothing, and the clip is left set.
   */
  private void drawControl(Graphics g, int controlType)
  {
    switch (controlType)
    {
    case 1:
      g.setClip(161, 205, 12, 12);
      g.drawImage(GameData.buttonImage, 161, 205, 20);
      break;
    case 0:
    case 2:
    case 3:
      g.setClip(2, 205, 12, 12);
      g.drawImage(GameData.buttonImage, -10, 205, 20);
    }
  }

  public final void drawControls(Graphics g, int left, int right)
  {
    drawControl(g, left);
    drawControl(g, right);
  }

  /**
   * When the canvas is hidden during scene 6, the level is paused so play doesn't run on unseen.
   */
  public final void hideNotify() {
    if (sceneState == 6)
      levelScene.pauseGame();
  }
}

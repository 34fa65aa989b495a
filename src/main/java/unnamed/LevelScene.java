/*
 * LevelScene runs one playable stage as a state machine on sceneType: 0 is play, 1 the clear
 * screen, 2 the ending scroll, 3 the retry screen, 4 a dialog over the play field, 5 pause and 6
 * the opening story scroll. Each frame, update runs updateLogic and then handleInput, and
 * renderScene draws whatever the same state selects. reset either starts the story on stage 0 or
 * loads the map at once. loadMap reads tile layers and actor groups from a resource, and
 * checkSegmentAdvance then widens the camera bounds one segment at a time and ends the stage.
 * dialogType holds the state to return to after a dialog or pause, and introY is shared by both
 * scrolling texts.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import alrotec.GameMIDlet;

/**
 * All screen math assumes a 176×220 display, and world positions are in pixels, converted from the
 * map's 16-pixel tiles.
 */
public final class LevelScene extends Stage {

   /**
    * Sets up the 15-slot frame table in GameData, a 100-slot draw list and 20 cloud streaks for
    * the cloud screen, then hands the rest of the setup to reset.
    */
   public LevelScene() {
      GameData.frames = new Image[15];

      this.drawCount = 0;
      this.drawY = new int[100];
      this.drawIndex = new int[100];
      this.drawType = new int[100];
      // debrisY holds each streak's width, not a position; drawCloudScreen derives a row's y from
      // its index.
      this.debrisX = new int[20];
      this.debrisSpeed = new int[20];
      this.debrisType = new int[20];
      this.debrisY = new int[20];

      for(int i = 0; i < 20; ++i) {
         // This is evaluated as ((i % 3) * 88) / 2 + 32, so widths cycle through 32, 76 and 120;
         // for example, i = 4 gives 1 * 88 / 2 + 32 = 76.
         this.debrisY[i] = 32 + i % 3 * 88 / 2;
         // Even streaks start at the left edge, and odd ones start so that their right end touches
         // x = 176; for example, i = 1 has width 76 and starts at x = 100.
         this.debrisX[i] = i % 2 == 0 ? 0 : 176 - this.debrisY[i];
         // Even streaks move right and odd ones move left, each by 18 plus randomInt(24) pixels
         // per drawn frame.
         this.debrisSpeed[i] = (i % 2 == 0 ? 1 : -1) * (randomInt(24) + 18);
         // The type cycles 0..3 and picks the cloud band height used in drawCloudScreen.
         this.debrisType[i] = i % 4;
      }

      this.reset();
   }

   /**
    * Restores every per-run value to its starting state: 200 gold, 2 lives and inactive timers. It
    * then starts the stage's opening dialog and either begins the story or loads the level.
    */
   public final void reset() {
      GameData.debugFlag = false;
      this.sceneType = 0;
      // dialogType becomes 0 here, so a dialog that was opened from this point returns to play.
      this.dialogType = this.sceneType;
      this.segment = 0;
      this.inTransition = false;
      this.inputEnabled = true;
      this.phase = 0;
      this.subStep = 0;
      // -1 means "off" for these countdowns; updateGame only decrements a timer that is above -1.
      this.holdTimer = -1;
      this.flashTimer = -1;
      this.flashCount = -1;
      this.targetType = -1;
      this.targetIndex = -1;
      this.heroFacing = 1;
      this.heroState = 0;
      this.gold = 200;
      this.stateTimer = -1;
      this.pendingTimer = -1;
      this.cooldown = -1;
      this.lives = 2;
      // Only stages 0 to 2 get a dialog at this point; stages 3 and 4 start theirs from updateGame
      // when the rider or guard comes into view.
      if (GameData.selectedStage == 0) {
         this.startDialog(GameData.minionDialog, this.sceneType);
      } else if (GameData.selectedStage == 1) {
         this.startDialog(GameData.guardDialog, this.sceneType);
      } else if (GameData.selectedStage == 2) {
         this.startDialog(GameData.palaceDialog, this.sceneType);
      }

      // Stage 0 shows the story first, and its map is loaded only when the story ends
      // (scrollStoryText) or when -6 skips it. The other stages load the map and images right
      // away.
      if (GameData.selectedStage == 0) {
         GameData.introImage = GameData.getImage("intro");
         this.sceneType = 6;
         // The image is drawn bottom-anchored and text is clipped above it, so starting at 220
         // minus its height puts the first line just below the visible area, from where it scrolls
         // up.
         this.introY = 220 - GameData.introImage.getHeight();
      } else {
         this.loadMap();
         this.loadImages();
      }

   }

   /**
    * Logic runs before input, so a key is handled against the state this frame's logic left
    * behind; for example, after a segment or stage change.
    */
   public final void update() {
      this.updateLogic();
      this.handleInput();
   }

   /**
    * Clears debugFlag and reloads the images that were dropped when leaving the scene.
    */
   public final void resume() {
      GameData.debugFlag = false;
      this.loadImages();
   }

   // Reads the stage's map file: tile layers first, then the start positions of every actor group.
   private void loadMap() {
      // The resource name follows the stage; for example, stage 2 reads "/m2.map".
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/m" + GameData.selectedStage + ".map"));

      try {
         this.mapHeight = stream.readInt();
         this.mapWidth = stream.readInt();
         // Everything from the map file is in 16-pixel tile units and is shifted left by 4 to get
         // pixels. mapHeight holds the column count and mapWidth the row count, so pixelWidth
         // comes from mapHeight.
         this.minY = stepSizes[GameData.selectedStage] << 4;
         this.pixelWidth = this.mapHeight << 4;
         this.maxY = this.mapWidth << 4;
         this.tilesA = new byte[this.mapWidth][this.mapHeight];
         this.tilesB = new byte[this.mapWidth][this.mapHeight];

         // Cells are stored column by column, each as an A byte followed by a B byte; with 3 rows,
         // column 0 takes six bytes before column 1 starts.
         int index;
         for(index = 0; index < this.mapHeight; ++index) {
            for(int row = 0; row < this.mapWidth; ++row) {
               this.tilesA[row][index] = stream.readByte();
               this.tilesB[row][index] = stream.readByte();
            }
         }

         // The groups must be read in exactly this order: enemies, soldiers, generals, bosses,
         // riders, guards, gold. Each group is an int count followed by that many x,y
         // pairs, and gold also carries a type. A count of zero yields empty arrays.
         this.enemyCount = stream.readInt();
         // Every per-actor array is sized by the count just read, so all of them share the same
         // index for one actor.
         this.enemyX = new int[this.enemyCount];
         this.enemyY = new int[this.enemyCount];
         this.enemyDrift = new int[this.enemyCount];
         this.enemySpeed = new int[this.enemyCount];
         this.enemyPhase = new int[this.enemyCount];
         this.enemyDirection = new int[this.enemyCount];
         this.enemyHealth = new int[this.enemyCount];
         this.enemyState = new int[this.enemyCount];
         this.enemyTimer = new int[this.enemyCount];

         for(index = 0; index < this.enemyCount; ++index) {
            this.enemyX[index] = stream.readInt();
            this.enemyY[index] = stream.readInt();
            this.enemyDrift[index] = 0;
            this.enemySpeed[index] = 0;
            this.enemyPhase[index] = 0;
            this.enemyDirection[index] = 0;
            // Starting health is fixed per group: enemies 60, soldiers 80, riders 600 and guards
            // 800. Generals and bosses take theirs from a table by variant.
            this.enemyHealth[index] = 60;
            this.enemyState[index] = 0;
            // A timer of -1 marks the actor's timer as unused until its update logic sets one.
            this.enemyTimer[index] = -1;
         }

         this.soldierCount = stream.readInt();
         this.soldierX = new int[this.soldierCount];
         this.soldierY = new int[this.soldierCount];
         this.soldierDrift = new int[this.soldierCount];
         this.soldierSpeed = new int[this.soldierCount];
         this.soldierPhase = new int[this.soldierCount];
         this.soldierDirection = new int[this.soldierCount];
         this.soldierHealth = new int[this.soldierCount];
         this.soldierState = new int[this.soldierCount];
         this.soldierTimer = new int[this.soldierCount];

         for(index = 0; index < this.soldierCount; ++index) {
            this.soldierX[index] = stream.readInt();
            this.soldierY[index] = stream.readInt();
            this.soldierDrift[index] = 0;
            this.soldierSpeed[index] = 0;
            this.soldierPhase[index] = 0;
            this.soldierDirection[index] = 0;
            this.soldierHealth[index] = 80;
            this.soldierState[index] = 0;
            this.soldierTimer[index] = -1;
         }

         // Arrows are not in the file: a fixed pool of 10 slots, of which arrowCount are live, is
         // reused during play.
         this.arrowCount = 0;
         this.arrowX = new int[10];
         this.arrowY = new int[10];
         this.arrowVx = new int[10];
         this.arrowVy = new int[10];
         this.arrowTicks = new int[10];
         this.generalCount = stream.readInt();
         // The variant is 1 only on stage 1, and it chooses the general's starting health from
         // generalLimitX.
         this.generalVariant = GameData.selectedStage == 1 ? 1 : 0;
         this.generalX = new int[this.generalCount];
         this.generalY = new int[this.generalCount];
         this.generalDrift = new int[this.generalCount];
         this.generalSpeed = new int[this.generalCount];
         this.generalPhase = new int[this.generalCount];
         this.generalDirection = new int[this.generalCount];
         this.generalHealth = new int[this.generalCount];
         this.generalState = new int[this.generalCount];
         this.generalTimer = new int[this.generalCount];

         for(index = 0; index < this.generalCount; ++index) {
            this.generalX[index] = stream.readInt();
            this.generalY[index] = stream.readInt();
            this.generalDrift[index] = 0;
            this.generalSpeed[index] = 0;
            this.generalPhase[index] = 0;
            this.generalDirection[index] = 0;
            this.generalHealth[index] = generalLimitX[this.generalVariant];
            this.generalState[index] = 0;
            this.generalTimer[index] = -1;
         }

         this.bossCount = stream.readInt();
         // The variant is 1 only on stage 2, and it chooses the boss's starting health from
         // bossLimitX.
         this.bossVariant = GameData.selectedStage == 2 ? 1 : 0;
         this.bossX = new int[this.bossCount];
         this.bossY = new int[this.bossCount];
         this.bossDrift = new int[this.bossCount];
         this.bossSpeedX = new int[this.bossCount];
         this.bossSpeedY = new int[this.bossCount];
         this.bossDirection = new int[this.bossCount];
         this.bossHealth = new int[this.bossCount];
         this.bossState = new int[this.bossCount];
         this.bossTimer = new int[this.bossCount];

         for(index = 0; index < this.bossCount; ++index) {
            this.bossX[index] = stream.readInt();
            this.bossY[index] = stream.readInt();
            this.bossDrift[index] = 0;
            this.bossSpeedX[index] = 0;
            this.bossSpeedY[index] = 0;
            this.bossDirection[index] = 0;
            this.bossHealth[index] = bossLimitX[this.bossVariant];
            this.bossState[index] = 0;
            this.bossTimer[index] = -1;
         }

         this.riderCount = stream.readInt();
         // bossDefeated is stage 3's clear condition in checkSegmentAdvance, so it must start
         // false on each load.
         this.bossDefeated = false;
         this.riderX = new int[this.riderCount];
         this.riderY = new int[this.riderCount];
         this.riderDrift = new int[this.riderCount];
         this.riderSpeed = new int[this.riderCount];
         this.riderPhase = new int[this.riderCount];
         this.riderDirection = new int[this.riderCount];
         this.riderHealth = new int[this.riderCount];
         this.riderState = new int[this.riderCount];
         this.riderTimer = new int[this.riderCount];

         for(index = 0; index < this.riderCount; ++index) {
            this.riderX[index] = stream.readInt();
            this.riderY[index] = stream.readInt();
            this.riderDrift[index] = 0;
            this.riderSpeed[index] = 0;
            this.riderPhase[index] = 0;
            this.riderDirection[index] = 0;
            this.riderHealth[index] = 600;
            // State 14 keeps the rider idle until updateGame sets state 0 after the
            // confrontation dialog. The guard below is handled the same way.
            this.riderState[index] = 14;
            this.riderTimer[index] = -1;
         }

         this.guardCount = stream.readInt();
         this.guardX = new int[this.guardCount];
         this.guardY = new int[this.guardCount];
         this.guardDrift = new int[this.guardCount];
         this.guardSpeed = new int[this.guardCount];
         this.guardPhase = new int[this.guardCount];
         this.guardDirection = new int[this.guardCount];
         this.guardHealth = new int[this.guardCount];
         this.guardState = new int[this.guardCount];
         this.guardTimer = new int[this.guardCount];

         for(index = 0; index < this.guardCount; ++index) {
            this.guardX[index] = stream.readInt();
            this.guardY[index] = stream.readInt();
            this.guardDrift[index] = 0;
            this.guardSpeed[index] = 0;
            this.guardPhase[index] = 0;
            this.guardDirection[index] = 0;
            this.guardHealth[index] = 800;
            this.guardState[index] = 14;
            this.guardTimer[index] = -1;
         }

         // Each gold entry carries three ints, x, y and type, unlike the two-int actor entries.
         this.goldCount = stream.readInt();
         this.goldX = new int[this.goldCount];
         this.goldY = new int[this.goldCount];
         this.goldType = new int[this.goldCount];

         for(index = 0; index < this.goldCount; ++index) {
            this.goldX[index] = stream.readInt();
            this.goldY[index] = stream.readInt();
            this.goldType[index] = stream.readInt();
         }

         // The hero always starts at pixel (32, 160), whatever the map says.
         this.heroX = 32;
         this.heroY = 160;
         this.minX = 0;
         // This is the right camera limit for the current segment: the threshold in tiles times
         // 16, minus 1, minus the 176-pixel screen width. A threshold of 20 gives 320 - 1 - 176 =
         // 143, so the screen's right edge stops one pixel short of that column.
         this.maxX = (thresholds[GameData.selectedStage][this.segment] << 4) - 1 - 176;
         // The camera and actor count are worked out only after minX and maxX are set, because
         // both depend on those bounds.
         this.updateCamera(true);
         // The argument maxX + 176 is the last pixel before the segment threshold; the count of
         // actors there feeds checkSegmentAdvance.
         this.activeCount = this.countActorsBefore(this.maxX + 176);
         // Builds the first draw list, so that a frame drawn before the first sortSprites already
         // has sprites.
         this.buildDrawList();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // The stream is closed whether or not reading failed, and an error while closing is
         // ignored.
         try {
            stream.close();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Routes the frame's key to the handler for the current state. States 2 and any unlisted values
    * take no key here.
    */
   private void handleInput() {
      switch(this.sceneType) {
      case 0:
         this.handleKeyPress(GameData.keyAction);
         break;
      case 1:
         this.handleClearKey(GameData.keyAction);
         break;
      case 3:
         this.handleRetryKey(GameData.keyAction);
         break;
      case 4:
         // When the dialog reports that it is finished, the key is consumed (keyHeld cleared,
         // keyAction set to 100) so it cannot also act in the restored state.
         if (this.handleDialogKey(GameData.keyAction)) {
            GameData.keyHeld = false;
            GameData.keyAction = 100;
            this.sceneType = this.dialogType;
         }
         break;
      case 5:
         // In pause, -7 resumes the saved state, and -6 leaves the level for scene 2 after
         // unloading this scene's images.
         if (GameData.keyAction == -7) {
            this.sceneType = this.dialogType;
            break;
         }

         if (GameData.keyAction == -6) {
            this.sceneType = this.dialogType;
            GameData.debugFlag = true;
            this.unloadImages();
            GameCanvas.unloadScene((byte)6);
            GameCanvas.setScene((byte)2);
         }
         break;
      case 6:
         // -6 skips the story and runs the same start-up steps that scrollStoryText runs when the
         // text has scrolled away.
         if (GameData.keyAction == -6) {
            this.sceneType = 4;
            this.dialogType = 0;
            GameData.loading = true;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
            GameData.introImage = GameData.getImage("n");
            this.loadMap();
            this.loadImages();
            GameData.loading = false;
         }
         break;
      default:
         break;
      }

      // Unless the key is held, the action is reset to 100 (no key), so a single press is handled
      // in only one frame.
      if (!GameData.keyHeld) {
         GameData.keyAction = 100;
      }

   }

   /**
    * -6 leaves the level even while inputEnabled is false; every other key reaches handleGameKey
    * only when input is enabled.
    */
   private void handleKeyPress(int key) {
      if (key == -6) {
         GameData.debugFlag = true;
         this.unloadImages();
         GameCanvas.unloadScene((byte)6);
         GameCanvas.setScene((byte)2);
      } else {
         if (!this.inputEnabled) {
            return;
         }

         this.handleGameKey(key);
      }
   }

   /**
    * Only -7 reacts on the retry screen; it returns to scene 2 with the menu selection reset to 0.
    */
   private void handleRetryKey(int key) {
      if (key == -7) {
         GameData.keyHeld = false;
         GameData.keyAction = 100;
         // Setting loading and forcing a synchronous repaint puts the loading frame on screen
         // before the slow unload and scene switch.
         GameData.loading = true;
         GameCanvas.instance.repaint();
         GameCanvas.instance.serviceRepaints();
         this.unloadImages();
         GameCanvas.unloadScene((byte)6);
         MenuScreen.selectedIndex = 0;
         GameCanvas.setScene((byte)2);
         GameData.loading = false;
      }

   }

   /**
    * Music is started in play and stopped in every other state, and this runs again on every
    * frame.
    */
   private void updateLogic() {
      switch(this.sceneType) {
      case 0:
         GameMIDlet.instance.startMusic();
         break;
      default:
         GameMIDlet.instance.stopMusic();
      }

      // The segment check runs first and can switch sceneType to 1 or 2. The switch below reads
      // the new value, so updateGame is skipped on that frame.
      if (this.sceneType == 0) {
         this.checkSegmentAdvance();
      }

      // States 1, 3, 4 and 5 have no per-frame logic; they only wait for keys in handleInput.
      switch(this.sceneType) {
      case 0:
         this.updateGame();
         break;
      case 1:
      case 3:
      case 4:
      case 5:
      default:
         break;
      case 2:
         this.scrollEndingText();
         break;
      case 6:
         this.scrollStoryText();
         break;
      }

   }

   private void scrollStoryText() {
      // -8888 is set by drawStoryText once the last line has scrolled off. It ends the state-6
      // text and loads the map.
      if (this.introY == -8888) {
         // Moves to the dialog state with return state 0, so the dialog started in reset plays
         // over the freshly loaded stage before play begins.
         this.sceneType = 4;
         this.dialogType = 0;
         GameData.loading = true;
         GameCanvas.instance.repaint();
         GameCanvas.instance.serviceRepaints();
         GameData.introImage = GameData.getImage("n");
         this.loadMap();
         this.loadImages();
         GameData.loading = false;
      } else {
         // The text rises 2 pixels per frame until drawStoryText sets the sentinel.
         this.introY -= 2;
      }
   }

   /**
    * Lays out creditsText the same way drawStoryText lays out the story. When the last line has
    * left the screen it switches straight to scene 2 from inside the paint call, instead of
    * setting a sentinel.
    */
   private void drawEndingText(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setColor(16777215);
      graphics.drawImage(GameData.introImage, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
      // The clip stops at the top of the bottom image, so text disappears before it reaches the
      // picture.
      graphics.setClip(0, 0, 176, 220 - GameData.introImage.getHeight());
      graphics.setFont(GameData.font);
      String text = GameData.creditsText;
      int lineHeight = GameData.font.getHeight() + 2;
      int x = 16;
      int y = this.introY;

      // '~' forces a line break; lines also wrap at the right margin.
      for(int index = 0; index < text.length(); ++index) {
         char ch;
         if ((ch = text.charAt(index)) == '~') {
            x = 16;
            y += lineHeight;
         } else {
            int charWidth = GameData.font.charWidth(ch);
            // A character that would pass x = 164 starts a new line, which leaves a 16-pixel left
            // margin and a 12-pixel right one. At x = 160, a 6-pixel character gives 166 and
            // wraps.
            if (x + charWidth > 164) {
               x = 16;
               y += lineHeight;
            }

            graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
            x += charWidth;
         }
      }

      // After the loop, y is the top of the last line, so y + lineHeight < 0 means the whole text
      // is above the screen.
      if (y + lineHeight < 0) {
         MenuScreen.selectedIndex = 0;
         this.unloadImages();
         GameCanvas.unloadScene((byte)6);
         GameCanvas.setScene((byte)2);
      }

      GameCanvas.instance.drawControls(graphics, 4, 4);
   }

   /**
    * The ending scroll has no sentinel; drawEndingText detects its end from the laid-out text
    * position.
    */
   private void scrollEndingText() {
      this.introY -= 2;
   }

   private void checkSegmentAdvance() {
      // The single & operators are not short-circuit, so thresholds[stage][segment + 1] is
      // read on every call for every stage. Each stage's row must therefore hold a -1 terminator
      // after its last segment. Each clause is that stage's clear condition; when all fail, the
      // level keeps running.
      if (!(GameData.selectedStage == 0 & thresholds[GameData.selectedStage][this.segment + 1] == -1 & this.activeCount == 0)
            && !(GameData.selectedStage == 1 & this.generalCount == 0)
            && !(GameData.selectedStage == 2 & this.bossCount == 0)
            && !(GameData.selectedStage == 3 & this.bossDefeated)
            && !(GameData.selectedStage == 4 & this.guardCount == 0)) {
         // An activeCount of zero means the current segment is clear. In that case the next
         // segment starts, with a 50-frame flash.
         if (this.activeCount == 0) {
            // With a thresholds row of {20, 45, -1}, clearing segment 0 moves to segment 1 and
            // sets maxX = 45 * 16 - 1 - 176 = 543. Because index 2 is -1, phase becomes 1, which
            // starts the final-segment image changes in updateGame. holdTimer = 50 makes goImage
            // blink.
            ++this.segment;
            this.holdTimer = 50;
            this.maxX = (thresholds[GameData.selectedStage][this.segment] << 4) - 1 - 176;
            this.activeCount = this.countActorsBefore(this.maxX + 176);
            if (thresholds[GameData.selectedStage][this.segment + 1] == -1) {
               this.phase = 1;
            }
         } else if (this.segment > 0) {
            // While the segment still holds actors, minX follows the camera rightwards so the
            // player cannot scroll back, until it reaches the previous threshold. With a previous
            // threshold of 20 (pixel 320), cameraX 300 and minX 250, minX becomes 300.
            int previousEdge = thresholds[GameData.selectedStage][this.segment - 1] << 4;
            if (this.minX < previousEdge) {
               this.minX = GameData.max(this.cameraX, this.minX);
            }

         }
      } else if (GameData.selectedStage != 4) {
         // Any stage other than 4 is cleared here. The loading frame is shown, the stage advances
         // and the clear screen (state 1) follows.
         GameData.loading = true;
         GameCanvas.instance.repaint();
         GameCanvas.instance.serviceRepaints();
         this.unloadImages();
         GameData.advanceStage();
         this.sceneType = 1;
         this.loadImages();
         GameData.loading = false;
      } else {
         // Stage 4 leads to the ending scroll. introY is set after loadImages because it uses
         // introImage's height.
         GameData.loading = true;
         GameCanvas.instance.repaint();
         GameCanvas.instance.serviceRepaints();
         this.unloadImages();
         GameData.advanceStage();
         this.sceneType = 2;
         this.loadImages();
         this.introY = 220 - GameData.introImage.getHeight();
         GameData.loading = false;
      }
   }

   /**
    * On the clear screen, -7 goes to scene 2 and -6 to scene 7; other keys do nothing.
    */
   private void handleClearKey(int key) {
      switch(key) {
      case -7:
         this.unloadImages();
         GameCanvas.setScene((byte)2);
         break;
      case -6:
         this.unloadImages();
         GameCanvas.setScene((byte)7);
      }

   }

   /**
    * The 39×19 clip at (68, 90) shows the top band of successFailImage; the retry screen shows the
    * band below it.
    */
   private void drawClearScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setClip(68, 90, 39, 19);
      graphics.drawImage(GameData.successFailImage, 68, 90, Graphics.TOP | Graphics.LEFT);
      GameCanvas.instance.drawControls(graphics, 0, 1);
   }

   /**
    * Order per play frame: the scripted encounters for stages 3 and 4, the staged image changes,
    * the hero, then every actor group unless inTransition is set, then depth sorting and timers.
    */
   private void updateGame() {
      if (GameData.selectedStage == 3) {
         if (this.subStep == 0) {
            // When rider 0 is less than 140 pixels from the camera's left edge, the dialog starts
            // and the frame ends early. On the next play frame, subStep 1 sets the rider's state
            // to 0 with a 20-frame timer. Stage 3's map must hold at least one rider.
            if (this.riderX[0] - this.cameraX < 140) {
               this.startDialog(GameData.confrontationDialog, (byte)0);
               ++this.subStep;
               return;
            }
         } else if (this.subStep == 1) {
            this.riderState[0] = 0;
            this.riderTimer[0] = 20;
            this.subStep = 99;
         }
      } else if (GameData.selectedStage == 4) {
         // Stage 4 repeats the same script with guard 0 and the final dialog, so its map must hold
         // at least one guard.
         if (this.subStep == 0) {
            if (this.guardX[0] - this.cameraX < 140) {
               this.startDialog(GameData.finalDialog, (byte)0);
               ++this.subStep;
               return;
            }
         } else if (this.subStep == 1) {
            this.guardState[0] = 0;
            this.guardTimer[0] = 20;
            this.subStep = 99;
         }
      }

      // Phase 1 is set by checkSegmentAdvance on reaching the last segment. Each later phase does
      // one image load or unload per frame and ends at 99; for example, stage 4 spends six frames
      // (phases 1 to 6) before reaching 99.
      if (this.phase > 0) {
         if (GameData.selectedStage == 1) {
            if (this.phase == 1) {
               this.loadOfficerImages();
               this.phase = 99;
            }
         } else if (GameData.selectedStage == 2) {
            if (this.phase == 1) {
               this.unloadOfficerImages();
               ++this.phase;
            } else if (this.phase == 2) {
               this.loadStrongmanImages();
               this.phase = 99;
            }
         } else if (GameData.selectedStage == 3) {
            if (this.phase == 1) {
               this.unloadOfficerImages();
               ++this.phase;
            } else if (this.phase == 2) {
               this.unloadStrongmanImages();
               ++this.phase;
            } else if (this.phase == 3) {
               GameData.dialogYuanjiImage = GameData.getImage("dialogyuanji");
               ++this.phase;
            } else if (this.phase == 4) {
               this.loadYuanjiImages();
               this.phase = 99;
            }
         } else if (GameData.selectedStage == 4) {
            if (this.phase == 1) {
               this.unloadSoldierImages();
               ++this.phase;
            } else if (this.phase == 2) {
               this.unloadArcherImages();
               ++this.phase;
            } else if (this.phase == 3) {
               this.unloadOfficerImages();
               ++this.phase;
            } else if (this.phase == 4) {
               this.unloadStrongmanImages();
               ++this.phase;
            } else if (this.phase == 5) {
               GameData.dialogJianchengImage = GameData.getImage("dialogjiancheng");
               ++this.phase;
            } else if (this.phase == 6) {
               this.loadJianchengImages();
               this.phase = 99;
            }
         }
      }

      // The hero updates even during a transition; only the other actors are frozen.
      this.updateHero();
      if (!this.inTransition) {
         // Once phase is 99 on stages other than 4 and both enemies and soldiers are gone, a new
         // wave spawns: randomInt(200) above 100 picks enemies, otherwise soldiers.
         if ((this.phase == 99 & GameData.selectedStage != 4) && (this.enemyCount == 0 & this.soldierCount == 0)) {
            if (randomInt(200) > 100) {
               this.spawnEnemies();
            } else {
               this.spawnSoldiers();
            }
         }

         this.updateEnemies();
         this.updateArrows();
         this.updateSoldiers();
         this.updateBosses();
         this.updateGenerals();
         this.updateRiders();
         this.updateGuards();
      }

      // The draw list is rebuilt and re-sorted after every movement so depth order follows the new
      // positions.
      this.sortSprites();
      if (this.holdTimer > -1) {
         --this.holdTimer;
      }

      if (this.flashTimer > -1) {
         --this.flashTimer;
         // When the countdown runs out, flashCount is cleared so the digits stop drawing.
         if (this.flashTimer == -1) {
            this.flashCount = -1;
         }
      }

   }

   /**
    * Draws the current state. State 4 draws the play field with the dialog on top, and state 5
    * paints a black pause screen with its caption centered at (88, 110).
    */
   public final void renderScene(Graphics graphics) {
      switch(this.sceneType) {
      case 0:
         this.drawGameScene(graphics);
         return;
      case 1:
         this.drawClearScreen(graphics);
         return;
      // State 2 falls through to drawEndingText after the switch.
      case 2:
         break;
      case 3:
         this.drawRetryScreen(graphics);
         return;
      case 4:
         this.drawGameScene(graphics);
         this.drawDialog(graphics);
         return;
      case 5:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 220);
         graphics.setColor(16777215);
         graphics.drawString("游戏暂停", 88, 110, Graphics.TOP | Graphics.HCENTER);
         GameCanvas.instance.drawControls(graphics, 0, 1);
         return;
      case 6:
         this.drawStoryText(graphics);
         return;
      default:
         return;
      }

      this.drawEndingText(graphics);
   }

   /**
    * When the last line has left the screen, introY is set to the sentinel instead of changing
    * scene while drawing.
    */
   private void drawStoryText(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setColor(16777215);
      graphics.drawImage(GameData.introImage, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
      graphics.setClip(0, 0, 176, 220 - GameData.introImage.getHeight());
      graphics.setFont(GameData.font);
      String text = GameData.storyText;
      int lineHeight = GameData.font.getHeight() + 2;
      int x = 16;
      int y = this.introY;

      for(int index = 0; index < text.length(); ++index) {
         char ch;
         if ((ch = text.charAt(index)) == '~') {
            x = 16;
            y += lineHeight;
         } else {
            int charWidth = GameData.font.charWidth(ch);
            if (x + charWidth > 164) {
               x = 16;
               y += lineHeight;
            }

            graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
            x += charWidth;
         }
      }

      // Marks the text as fully scrolled so the next update starts the stage.
      if (y + lineHeight < 0) {
         this.introY = -8888;
      }

      GameCanvas.instance.drawControls(graphics, 0, 4);
   }

   private void drawGameScene(Graphics graphics) {
      // heroState 6 replaces the map with the cloud screen. 8 fills the screen red or white
      // depending on stateTimer.
      if (this.heroState == 6) {
         this.drawCloudScreen(graphics);
      } else if (this.heroState == 8 & this.stateTimer / 2 != 8) {
         if (this.stateTimer / 2 == 0) {
            graphics.setColor(16711680);
         } else {
            graphics.setColor(16777215);
         }

         graphics.fillRect(0, 0, 176, 220);
      } else {
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 220);
         // Stages 1 and 4 draw one fixed background at y = 18. Stages 0, 2 and 3 tile it across
         // the screen with the camera; cameraX 200 starts the tiles at -24 and 152.
         if (GameData.selectedStage != 0 && GameData.selectedStage != 2 && GameData.selectedStage != 3) {
            if (GameData.selectedStage == 1 || GameData.selectedStage == 4) {
               graphics.drawImage(GameData.backgroundImage, 0, 18, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            for(int backgroundX = -(this.cameraX % 176); backgroundX < 176; backgroundX += 176) {
               graphics.drawImage(GameData.backgroundImage, backgroundX, 18, Graphics.TOP | Graphics.LEFT);
            }
         }

         // Columns run from 64 pixels left of the camera, so sprites that span several cells and
         // begin off-screen still draw, to one tile past the right edge, clamped to the map.
         // cameraX 100 gives columns 2 to 18 when the map is wide enough.
         int firstColumn = GameData.max(0, this.cameraX - 64) >> 4;
         int lastColumn = GameData.min(this.pixelWidth, this.cameraX + 176 + 16) >> 4;
         this.drawBackLayer(graphics, firstColumn, lastColumn);
         this.drawFrontLayer(graphics, firstColumn, lastColumn);
         // Paint order is background, back tiles, front tiles, shadows, items, actors and HUD, so
         // each later layer covers the earlier ones.
         this.drawShadows(graphics);
      }

      this.drawItems(graphics);
      this.drawActors(graphics);
      this.drawHud(graphics);
      // goImage blinks while holdTimer runs: it shows when holdTimer % 3 is 1 or 2 and hides when
      // it is 0.
      if (this.holdTimer > -1 && this.holdTimer % 3 > 0) {
         graphics.setClip(134, 110, 26, 15);
         graphics.drawImage(GameData.goImage, 134, 110, Graphics.TOP | Graphics.LEFT);
      }

      // The count shows on even flashTimer frames. For 27, the tens digit draws at 4 - 26 = -22
      // and the ones digit at 17 - 91 = -74, each inside its 13-pixel clip, and the label follows
      // at digitX 30.
      if (this.flashTimer > -1 & this.flashTimer % 2 == 0 & this.flashCount > 0) {
         int digitX = 4;
         if (this.flashCount < 10) {
            graphics.setClip(4, 35, 13, 15);
            // numberImage is a strip of 13-pixel digits. Shifting it left by 13 × digit shows that
            // digit inside the clip. Only two digits are drawn, so values are expected below 100.
            graphics.drawImage(GameData.numberImage, 4 - 13 * this.flashCount, 35, Graphics.TOP | Graphics.LEFT);
            digitX += 13;
         } else {
            int tens = this.flashCount / 10;
            int ones = this.flashCount % 10;
            graphics.setClip(4, 35, 13, 15);
            graphics.drawImage(GameData.numberImage, 4 - 13 * tens, 35, Graphics.TOP | Graphics.LEFT);
            digitX += 13;
            graphics.setClip(17, 35, 13, 15);
            graphics.drawImage(GameData.numberImage, 17 - 13 * ones, 35, Graphics.TOP | Graphics.LEFT);
            digitX += 13;
         }

         graphics.setClip(digitX, 35, 26, 15);
         // The image sits 15 pixels above the clip, so this shows the 15-pixel band starting 15
         // pixels into goImage. The flash above shows the band at its top.
         graphics.drawImage(GameData.goImage, digitX, 20, Graphics.TOP | Graphics.LEFT);
      }

      this.drawHealthBar(graphics);
      GameCanvas.instance.drawControls(graphics, 2, 4);
   }

   /**
    * Fills the screen white and draws cloud streaks 15 pixels apart starting at y = 3. Row 14 sits
    * at 213 and row 15 would be at 228, so only rows 0 to 14 are drawn, but all 20 streaks move.
    */
   private void drawCloudScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 176, 220);

      int y;
      for(int row = 0; row < 20 && (y = row * 15 + 3) < 220; ++row) {
         int x = this.debrisX[row];
         int width = this.debrisY[row];
         // Each cloud is a left cap, repeated 2-pixel middle slices and a right cap, all cut from
         // cloudImage. The type selects the band height and vertical offset in the sheet.
         switch(this.debrisType[row]) {
         case 0:
            graphics.setClip(x, y, 4, 8);
            graphics.drawImage(GameData.cloudImage, x - 0, y - 0, Graphics.TOP | Graphics.LEFT);
            // The middle is filled with 2-pixel slices cut from sheet column 5. A width of 76
            // gives (76 - 8) / 2 = 34 slices covering x + 4 to x + 72, where the right cap, taken
            // from sheet column 8 on, begins.
            for(int part = 0; part < (width - 8) / 2; ++part) {
               int partX = x + 4 + part * 2;
               graphics.setClip(partX, y, 2, 8);
               graphics.drawImage(GameData.cloudImage, partX - 5, y, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(x + width - 4, y, 4, 8);
            graphics.drawImage(GameData.cloudImage, x + width - 4 - 8, y, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            graphics.setClip(x, y, 4, 4);
            graphics.drawImage(GameData.cloudImage, x - 0, y - 8, Graphics.TOP | Graphics.LEFT);
            for(int part = 0; part < (width - 8) / 2; ++part) {
               int partX = x + 4 + part * 2;
               graphics.setClip(partX, y, 2, 4);
               graphics.drawImage(GameData.cloudImage, partX - 5, y - 8, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(x + width - 4, y, 4, 4);
            graphics.drawImage(GameData.cloudImage, x + width - 4 - 8, y - 8, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            graphics.setClip(x, y, 3, 4);
            graphics.drawImage(GameData.cloudImage, x - 1, y - 12, Graphics.TOP | Graphics.LEFT);
            for(int part = 0; part < (width - 6) / 2; ++part) {
               int partX = x + 3 + part * 2;
               graphics.setClip(partX, y, 2, 4);
               graphics.drawImage(GameData.cloudImage, partX - 5, y - 12, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(x + width - 3, y, 3, 4);
            graphics.drawImage(GameData.cloudImage, x + width - 3 - 8, y - 12, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            graphics.setClip(x, y, 2, 3);
            graphics.drawImage(GameData.cloudImage, x - 2, y - 17, Graphics.TOP | Graphics.LEFT);
            for(int part = 0; part < (width - 4) / 2; ++part) {
               int partX = x + 2 + part * 2;
               graphics.setClip(partX, y, 2, 3);
               graphics.drawImage(GameData.cloudImage, partX - 5, y - 17, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(x + width - 2, y, 2, 3);
            graphics.drawImage(GameData.cloudImage, x + width - 2 - 8, y - 17, Graphics.TOP | Graphics.LEFT);
            break;
         default:
            break;
         }
      }

      // Streaks move after drawing. One passing x = 176 wraps to 0, and one more than 32 pixels
      // off the left wraps to 144; for example, x 170 moving 20 reaches 190 and resets to 0.
      for(int row = 0; row < 20; ++row) {
         this.debrisX[row] += this.debrisSpeed[row];
         if (this.debrisX[row] >= 176) {
            this.debrisX[row] = 0;
         } else if (this.debrisX[row] + 32 < 0) {
            this.debrisX[row] = 144;
         }
      }

   }

   /**
    * The bar appears only on the last segment of stages 1 to 4, and it reads element 0 of that
    * stage's general, boss, rider or guard group.
    */
   private void drawHealthBar(Graphics graphics) {
      if (thresholds[GameData.selectedStage][this.segment + 1] == -1 & GameData.selectedStage != 0) {
         int health = 0;
         if (GameData.selectedStage == 1) {
            health = this.generalHealth[0];
         } else if (GameData.selectedStage == 2) {
            health = this.bossHealth[0];
         } else if (GameData.selectedStage == 3) {
            health = this.riderHealth[0];
         } else if (GameData.selectedStage == 4) {
            health = this.guardHealth[0];
         }

         // The bar is drawn in up to three overlapping layers of 146 pixels each.
         int barLength = health * 146 / 300;
         int firstColor = 16711680;
         int secondColor = 65280;
         int thirdColor = 6710784;
         int secondWidth = 0;
         int thirdWidth = 0;
         graphics.setClip(13, 194, 150, 7);
         // The frame image is clipped to 150×7 at (13, 194), the bar fills 3 pixels tall inside it
         // at (15, 196), and the clip is reset to the full screen before filling.
         graphics.drawImage(GameData.bossBarImage, 13, 194, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 0, 176, 220);
         if (barLength > 0) {
            graphics.setColor(firstColor);
            int firstWidth = 0;
            if (barLength > 146) {
               firstWidth = 146;
            } else {
               firstWidth = barLength;
            }

            barLength -= firstWidth;
            graphics.fillRect(15, 196, firstWidth, 3);
         }

         if (barLength > 0) {
            graphics.setColor(secondColor);
            if (barLength > 146) {
               secondWidth = 146;
            } else {
               secondWidth = barLength;
            }

            barLength -= secondWidth;
            graphics.fillRect(15, 196, secondWidth, 3);
         }

         if (barLength > 0) {
            graphics.setColor(thirdColor);
            if (barLength > 146) {
               thirdWidth = 146;
            } else {
               thirdWidth = barLength;
            }

            graphics.fillRect(15, 196, thirdWidth, 3);
         }
      }

   }

   private void drawRetryScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setClip(68, 90, 39, 19);
      // The clip is at 90 but the image is at 71, so the 19-pixel band starting 19 pixels down in
      // successFailImage is shown. The clear screen shows the top band.
      graphics.drawImage(GameData.successFailImage, 68, 71, Graphics.TOP | Graphics.LEFT);
      GameCanvas.instance.drawControls(graphics, 4, 1);
   }

   // A stored tile value of -128 marks an empty cell.
   private void drawBackLayer(Graphics graphics, int firstColumn, int lastColumn) {
      // A stored byte plus 127 gives the tile index, so -127 maps to tile 0. frameGroups picks the
      // image, frameDuration and frameLayer give the clip's width and height in cells, and
      // frameIndices and frameShiftX give the cell offset in the sheet. Offsets 2 and 1 shift the
      // image 32 left and 16 up.
      for(int column = firstColumn; column < lastColumn; ++column) {
         for(int row = 0; row < this.mapWidth; ++row) {
            int tile;
            if ((tile = this.tilesA[row][column] + 127) != -1) {
               int frame = frameGroups[tile];
               int screenX = (column << 4) - this.cameraX;
               int screenY = (row << 4) - this.cameraY;
               graphics.setClip(screenX, screenY, frameDuration[tile] << 4, frameLayer[tile] << 4);
               int imageX = screenX - (frameIndices[tile] << 4);
               int imageY = screenY - (frameShiftX[tile] << 4);
               graphics.drawImage(GameData.frames[frame], imageX, imageY, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   /**
    * Uses the same per-tile lookup on tilesB, and is called after drawBackLayer so these tiles
    * cover the back layer.
    */
   private void drawFrontLayer(Graphics graphics, int firstColumn, int lastColumn) {
      for(int column = firstColumn; column < lastColumn; ++column) {
         for(int row = 0; row < this.mapWidth; ++row) {
            int tile;
            if ((tile = this.tilesB[row][column] + 127) != -1) {
               int frame = frameGroups[tile];
               int screenX = (column << 4) - this.cameraX;
               int screenY = (row << 4) - this.cameraY;
               graphics.setClip(screenX, screenY, frameDuration[tile] << 4, frameLayer[tile] << 4);
               int imageX = screenX - (frameIndices[tile] << 4);
               int imageY = screenY - (frameShiftX[tile] << 4);
               graphics.drawImage(GameData.frames[frame], imageX, imageY, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }

   public final void pauseGame() {
      GameMIDlet.instance.stopMusic();
      // Pausing is refused on the clear, retry and ending screens, in a dialog, whose own return
      // state dialogType holds, and in the pause itself. The saved state is restored by key -7 in
      // state 5.
      if (this.sceneType != 1 & this.sceneType != 3 & this.sceneType != 2 & this.sceneType != 4 & this.sceneType != 5) {
         this.dialogType = this.sceneType;
         this.sceneType = 5;
      }

   }

   // Orders the draw list by depth; the slot after the last entry serves as swap space.
   private void sortSprites() {
      this.buildDrawList();
      // The arrays hold 100 entries and index drawCount is used as swap space, so at most 99
      // sprites may be listed. Lower depth sorts first.
      if (this.drawCount >= 2) {
         // An exchange sort over drawCount entries, which costs about n²/2 comparisons. Depths 50
         // and 20 in slots 0 and 1 are swapped so that 20 comes first.
         for(int first = 0; first < this.drawCount - 1; ++first) {
            for(int second = first + 1; second < this.drawCount; ++second) {
               if (this.drawY[first] > this.drawY[second]) {
                  this.drawY[this.drawCount] = this.drawY[first];
                  this.drawType[this.drawCount] = this.drawType[first];
                  this.drawIndex[this.drawCount] = this.drawIndex[first];
                  this.drawY[first] = this.drawY[second];
                  this.drawType[first] = this.drawType[second];
                  this.drawIndex[first] = this.drawIndex[second];
                  this.drawY[second] = this.drawY[this.drawCount];
                  this.drawType[second] = this.drawType[this.drawCount];
                  this.drawIndex[second] = this.drawIndex[this.drawCount];
               }
            }
         }

      }
   }
}

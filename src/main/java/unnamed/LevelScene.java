package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import alrotec.GameMIDlet;

public final class LevelScene extends Stage {

   public LevelScene() {
      GameData.frames = new Image[15];

      this.spriteCount = 0;
      this.spriteDepth = new int[100];
      this.spriteX = new int[100];
      this.spriteY = new int[100];
      this.cloudX = new int[20];
      this.cloudSpeed = new int[20];
      this.cloudType1 = new int[20];
      this.cloudType2 = new int[20];

      for(int i = 0; i < 20; ++i) {
         // i % 3 * 88 / 2 evaluates left to right, giving widths of 32, 76 and 120 in turn.
         this.cloudType2[i] = 32 + i % 3 * 88 / 2;
         // Even rows start at the left edge and odd rows end flush with the right edge, 176 pixels
         // wide.
         this.cloudX[i] = i % 2 == 0 ? 0 : 176 - this.cloudType2[i];
         // Even rows drift right and odd rows drift left.
         this.cloudSpeed[i] = (i % 2 == 0 ? 1 : -1) * (randomInt(24) + 18);
         this.cloudType1[i] = i % 4;
      }

      this.reset();
   }

   public final void reset() {
      GameData.debugFlag = false;
      this.state = 0;
      this.previousState = this.state;
      this.segment = 0;
      this.paused = false;
      this.inputEnabled = true;
      this.phase = 0;
      this.subStep = 0;
      this.flashTimer = -1;
      this.blinkTimer = -1;
      this.blinkValue = -1;
      this.selectedA = -1;
      this.selectedB = -1;
      this.animFrame = 1;
      this.animIndex = 0;
      this.mapSpeed = 200;
      this.hoverA = -1;
      this.hoverB = -1;
      this.hoverC = -1;
      this.lives = 2;
      // The dialog is queued with state still 0. Stage 0 then switches to state 6 to scroll its
      // text first and loads the map only after that.
      if (GameData.selectedStage == 0) {
         this.startDialog(GameData.minionDialog, this.state);
      } else if (GameData.selectedStage == 1) {
         this.startDialog(GameData.guardDialog, this.state);
      } else if (GameData.selectedStage == 2) {
         this.startDialog(GameData.palaceDialog, this.state);
      }

      if (GameData.selectedStage == 0) {
         GameData.sprite53 = GameData.getImage("intro");
         this.state = 6;
         // Text starts just above the image anchored to the bottom edge, which is 220 minus its
         // height.
         this.scrollY = 220 - GameData.sprite53.getHeight();
      } else {
         this.resetDialog();
         this.loadStageImages();
      }

   }

   public final void update() {
      // Logic runs before input, so a key press acts after this frame's update.
      this.updateLogic();
      this.wrapDialogText();
   }

   public final void resume() {
      GameData.debugFlag = false;
      this.loadStageImages();
   }

   // Reads the stage's map file: tile layers first, then the start positions of every actor group.
   private void resetDialog() {
      InputStream resourceAsStream = this.getClass().getResourceAsStream("/m" + GameData.selectedStage + ".map");
      DataInputStream stream = new DataInputStream(resourceAsStream);

      try {
         this.mapHeight = stream.readInt();
         this.mapStartX = stream.readInt();
         // Everything from the map file is in 16-pixel tile units and is shifted left by 4 to get
         // pixels. mapHeight holds the column count and mapStartX the row count, so pixelWidth
         // comes from mapHeight.
         this.scrollLimit = stageScrollLimits[GameData.selectedStage] << 4;
         this.pixelWidth = this.mapHeight << 4;
         this.pixelHeight = this.mapStartX << 4;
         // The arrays are indexed [row][column]. The file stores them column by column, with the
         // two layer bytes interleaved per cell.
         this.tilesA = new byte[this.mapStartX][this.mapHeight];
         this.tilesB = new byte[this.mapStartX][this.mapHeight];

         int index;
         for(index = 0; index < this.mapHeight; ++index) {
            for(int row = 0; row < this.mapStartX; ++row) {
               this.tilesA[row][index] = stream.readByte();
               this.tilesB[row][index] = stream.readByte();
            }
         }

         // The groups must be read in exactly this order: enemies, soldiers, guards, captains,
         // generals, warlords, pickups. Each group is an int count followed by that many x,y
         // pairs, and pickups also carry a type. A count of zero yields empty arrays.
         this.enemyCount = stream.readInt();
         this.enemyX = new int[this.enemyCount];
         this.enemyY = new int[this.enemyCount];
         this.enemyVx = new int[this.enemyCount];
         this.enemyVy = new int[this.enemyCount];
         this.enemyFrame = new int[this.enemyCount];
         this.enemyDir = new int[this.enemyCount];
         this.enemyHealth = new int[this.enemyCount];
         this.enemyState = new int[this.enemyCount];
         this.enemyTimer = new int[this.enemyCount];

         for(index = 0; index < this.enemyCount; ++index) {
            this.enemyX[index] = stream.readInt();
            this.enemyY[index] = stream.readInt();
            this.enemyVx[index] = 0;
            this.enemyVy[index] = 0;
            this.enemyFrame[index] = 0;
            this.enemyDir[index] = 0;
            this.enemyHealth[index] = 60;
            this.enemyState[index] = 0;
            this.enemyTimer[index] = -1;
         }

         this.soldierCount = stream.readInt();
         this.soldierX = new int[this.soldierCount];
         this.soldierY = new int[this.soldierCount];
         this.soldierVx = new int[this.soldierCount];
         this.soldierVy = new int[this.soldierCount];
         this.soldierFrame = new int[this.soldierCount];
         this.soldierDir = new int[this.soldierCount];
         this.soldierHealth = new int[this.soldierCount];
         this.soldierState = new int[this.soldierCount];
         this.soldierTimer = new int[this.soldierCount];

         for(index = 0; index < this.soldierCount; ++index) {
            this.soldierX[index] = stream.readInt();
            this.soldierY[index] = stream.readInt();
            this.soldierVx[index] = 0;
            this.soldierVy[index] = 0;
            this.soldierFrame[index] = 0;
            this.soldierDir[index] = 0;
            this.soldierHealth[index] = 80;
            this.soldierState[index] = 0;
            this.soldierTimer[index] = -1;
         }

         this.arrowCount = 0;
         // Arrows use a fixed pool of 10 slots, and arrowCount starts empty.
         this.arrowX = new int[10];
         this.arrowY = new int[10];
         this.arrowVx = new int[10];
         this.arrowVy = new int[10];
         this.arrowType = new int[10];
         this.guardCount = stream.readInt();
         this.coinTypeIndex = GameData.selectedStage == 1 ? 1 : 0;
         this.guardX = new int[this.guardCount];
         this.guardY = new int[this.guardCount];
         this.guardVx = new int[this.guardCount];
         this.guardVy = new int[this.guardCount];
         this.guardFrame = new int[this.guardCount];
         this.guardDir = new int[this.guardCount];
         this.guardHealth = new int[this.guardCount];
         this.guardState = new int[this.guardCount];
         this.guardTimer = new int[this.guardCount];

         for(index = 0; index < this.guardCount; ++index) {
            this.guardX[index] = stream.readInt();
            this.guardY[index] = stream.readInt();
            this.guardVx[index] = 0;
            this.guardVy[index] = 0;
            this.guardFrame[index] = 0;
            this.guardDir[index] = 0;
            this.guardHealth[index] = coinValues[this.coinTypeIndex];
            this.guardState[index] = 0;
            this.guardTimer[index] = -1;
         }

         this.captainCount = stream.readInt();
         this.enemyTypeIndex = GameData.selectedStage == 2 ? 1 : 0;
         this.captainX = new int[this.captainCount];
         this.captainY = new int[this.captainCount];
         this.captainVx = new int[this.captainCount];
         this.captainVy = new int[this.captainCount];
         this.captainFrame = new int[this.captainCount];
         this.captainDir = new int[this.captainCount];
         this.captainHealth = new int[this.captainCount];
         this.captainState = new int[this.captainCount];
         this.captainTimer = new int[this.captainCount];

         for(index = 0; index < this.captainCount; ++index) {
            this.captainX[index] = stream.readInt();
            this.captainY[index] = stream.readInt();
            this.captainVx[index] = 0;
            this.captainVy[index] = 0;
            this.captainFrame[index] = 0;
            this.captainDir[index] = 0;
            this.captainHealth[index] = enemyHealths[this.enemyTypeIndex];
            this.captainState[index] = 0;
            this.captainTimer[index] = -1;
         }

         this.generalCount = stream.readInt();
         this.bossDefeated = false;
         this.generalX = new int[this.generalCount];
         this.generalY = new int[this.generalCount];
         this.generalVx = new int[this.generalCount];
         this.generalVy = new int[this.generalCount];
         this.generalFrame = new int[this.generalCount];
         this.generalDir = new int[this.generalCount];
         this.generalHealth = new int[this.generalCount];
         this.generalState = new int[this.generalCount];
         this.generalTimer = new int[this.generalCount];

         for(index = 0; index < this.generalCount; ++index) {
            this.generalX[index] = stream.readInt();
            this.generalY[index] = stream.readInt();
            this.generalVx[index] = 0;
            this.generalVy[index] = 0;
            this.generalFrame[index] = 0;
            this.generalDir[index] = 0;
            this.generalHealth[index] = 600;
            // State 14 keeps the general idle until updateGame sets state 0 after the
            // confrontation dialog. The warlord below is handled the same way.
            this.generalState[index] = 14;
            this.generalTimer[index] = -1;
         }

         this.warlordCount = stream.readInt();
         this.warlordX = new int[this.warlordCount];
         this.warlordY = new int[this.warlordCount];
         this.warlordVx = new int[this.warlordCount];
         this.warlordVy = new int[this.warlordCount];
         this.warlordFrame = new int[this.warlordCount];
         this.warlordDir = new int[this.warlordCount];
         this.warlordHealth = new int[this.warlordCount];
         this.warlordState = new int[this.warlordCount];
         this.warlordTimer = new int[this.warlordCount];

         for(index = 0; index < this.warlordCount; ++index) {
            this.warlordX[index] = stream.readInt();
            this.warlordY[index] = stream.readInt();
            this.warlordVx[index] = 0;
            this.warlordVy[index] = 0;
            this.warlordFrame[index] = 0;
            this.warlordDir[index] = 0;
            this.warlordHealth[index] = 800;
            this.warlordState[index] = 14;
            this.warlordTimer[index] = -1;
         }

         this.pickupCount = stream.readInt();
         this.pickupX = new int[this.pickupCount];
         this.pickupY = new int[this.pickupCount];
         this.pickupType = new int[this.pickupCount];

         for(index = 0; index < this.pickupCount; ++index) {
            this.pickupX[index] = stream.readInt();
            this.pickupY[index] = stream.readInt();
            this.pickupType[index] = stream.readInt();
         }

         this.startX = 32;
         this.startY = 160;
         this.cameraLimit = 0;
         // The offset is one pixel before a point 176 pixels, one screen width, left of the
         // segment's start. For example, segment start 20 gives 320 - 1 - 176 = 143.
         this.mapOffset = (segmentOffsets[GameData.selectedStage][this.segment] << 4) - 1 - 176;
         this.updateCamera(true);
         this.segmentHeight = this.countBehind(this.mapOffset + 176);
         this.collectDrawList();
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

   }

   private void wrapDialogText() {
      switch(this.state) {
      case 0:
         this.handleKeyPress(GameData.keyAction);
         break;
      case 1:
         this.handleMenuKey(GameData.keyAction);
         break;
      case 3:
         this.handleCutsceneKey(GameData.keyAction);
         break;
      case 4:
         if (this.onDialogKey(GameData.keyAction)) {
            GameData.keyHeld = false;
            // 100 stands for no key. It is cleared here so the key that closed the dialog does not
            // also act in the restored state.
            GameData.keyAction = 100;
            this.state = this.previousState;
         }
         break;
      case 5:
         // In pause, -7 resumes the saved state and -6 quits to scene 2.
         if (GameData.keyAction == -7) {
            this.state = this.previousState;
            break;
         }

         if (GameData.keyAction == -6) {
            this.state = this.previousState;
            GameData.debugFlag = true;
            this.unloadStageImages();
            GameCanvas.unloadScene((byte)6);
            GameCanvas.setScene((byte)2);
         }
         break;
      case 6:
         if (GameData.keyAction == -6) {
            this.state = 4;
            this.previousState = 0;
            GameData.loading = true;
            ((Canvas)GameCanvas.instance).repaint();
            ((Canvas)GameCanvas.instance).serviceRepaints();
            GameData.sprite53 = GameData.getImage("n");
            this.resetDialog();
            this.loadStageImages();
            GameData.loading = false;
         }
         break;
      default:
         break;
      }

      // A held key keeps its action for the next frame. Otherwise the action is cleared after one
      // use.
      if (!GameData.keyHeld) {
         GameData.keyAction = 100;
      }

   }

   private void handleKeyPress(int key) {
      // -6 always leaves the level, even while inputEnabled is false.
      if (key == -6) {
         GameData.debugFlag = true;
         this.unloadStageImages();
         GameCanvas.unloadScene((byte)6);
         GameCanvas.setScene((byte)2);
      } else {
         if (!this.inputEnabled) {
            return;
         }

         this.onKeyPressed(key);
      }
   }

   private void handleCutsceneKey(int key) {
      // Only -7 acts on this screen. It returns to menu scene 2 with the selection reset to 0.
      if (key == -7) {
         GameData.keyHeld = false;
         GameData.keyAction = 100;
         GameData.loading = true;
         ((Canvas)GameCanvas.instance).repaint();
         ((Canvas)GameCanvas.instance).serviceRepaints();
         this.unloadStageImages();
         GameCanvas.unloadScene((byte)6);
         MenuScreen.selectedIndex = 0;
         GameCanvas.setScene((byte)2);
         GameData.loading = false;
      }

   }

   private void updateLogic() {
      switch(this.state) {
      // Music plays only while the level itself runs, so pause, dialog and screen states are
      // silent.
      case 0:
         GameMIDlet.instance.startMusic();
         break;
      default:
         GameMIDlet.instance.stopMusic();
      }

      // Completion is checked before the frame's update, so a stage that ends here still runs
      // updateGame in state 1 for nothing.
      if (this.state == 0) {
         this.checkSegmentAdvance();
      }

      switch(this.state) {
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
         this.scrollStep();
         break;
      case 6:
         this.scrollIntroText();
         break;
      }

   }

   private void scrollIntroText() {
      // -8888 is set by drawCreditsText once the last line has scrolled off. It ends the state-6
      // text and loads the map.
      if (this.scrollY == -8888) {
         this.state = 4;
         this.previousState = 0;
         // The loading flag, repaint and serviceRepaints get the loading frame on screen before
         // the blocking loads below.
         GameData.loading = true;
         ((Canvas)GameCanvas.instance).repaint();
         ((Canvas)GameCanvas.instance).serviceRepaints();
         GameData.sprite53 = GameData.getImage("n");
         this.resetDialog();
         this.loadStageImages();
         GameData.loading = false;
      } else {
         this.scrollY -= 2;
      }
   }

   private void drawIntroText(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setColor(16777215);
      // Anchor 36 is BOTTOM|LEFT. The clip then removes the image's height, so the text never
      // overlaps it.
      graphics.drawImage(GameData.sprite53, 0, 220, 36);
      graphics.setClip(0, 0, 176, 220 - GameData.sprite53.getHeight());
      graphics.setFont(GameData.font);
      String text = GameData.creditsText;
      int column = 0;
      int line = 0;
      int lineHeight = GameData.font.getHeight() + 2;
      int x = 16;
      int y = this.scrollY;

      // '~' forces a line break; lines also wrap at the right margin.
      for(int index = 0; index < text.length(); ++index) {
         char ch;
         if ((ch = text.charAt(index)) == '~') {
            x = 16;
            y += lineHeight;
         } else {
            int charWidth = GameData.font.charWidth(ch);
            // Text spans x 16 to 164, a 148-pixel line.
            if (x + charWidth > 164) {
               x = 16;
               y += lineHeight;
            }

            graphics.drawChar(ch, x, y, 20);
            x += charWidth;
         }
      }

      // Leaving from a draw call returns to menu scene 2 as soon as the text is fully off screen.
      if (y + lineHeight < 0) {
         MenuScreen.selectedIndex = 0;
         this.unloadStageImages();
         GameCanvas.unloadScene((byte)6);
         GameCanvas.setScene((byte)2);
      }

      GameCanvas.instance.drawControls(graphics, 4, 4);
   }

   private void scrollStep() {
      this.scrollY -= 2;
   }

   private void checkSegmentAdvance() {
      // The single & operators are not short-circuit, so segmentOffsets[stage][segment + 1] is
      // read on every call for every stage. Each stage's row must therefore hold a -1 terminator
      // after its last segment. Each clause is that stage's clear condition; when all fail, the
      // level keeps running.
      if (!(GameData.selectedStage == 0 & segmentOffsets[GameData.selectedStage][this.segment + 1] == -1 & this.segmentHeight == 0)
            && !(GameData.selectedStage == 1 & this.guardCount == 0)
            && !(GameData.selectedStage == 2 & this.captainCount == 0)
            && !(GameData.selectedStage == 3 & this.bossDefeated)
            && !(GameData.selectedStage == 4 & this.warlordCount == 0)) {
         // A segmentHeight of zero means the current segment is clear. In that case the next
         // segment starts, with a 50-frame flash.
         if (this.segmentHeight == 0) {
            ++this.segment;
            this.flashTimer = 50;
            this.mapOffset = (segmentOffsets[GameData.selectedStage][this.segment] << 4) - 1 - 176;
            this.segmentHeight = this.countBehind(this.mapOffset + 176);
            // Entering the final segment starts the boss phase.
            if (segmentOffsets[GameData.selectedStage][this.segment + 1] == -1) {
               this.phase = 1;
            }
         } else if (this.segment > 0) {
            int previousEdge = segmentOffsets[GameData.selectedStage][this.segment - 1] << 4;
            // The limit only rises to follow the camera until it reaches the previous segment's
            // start pixel.
            if (this.cameraLimit < previousEdge) {
               this.cameraLimit = GameData.max(this.cameraX, this.cameraLimit);
            }

         }
      } else if (GameData.selectedStage != 4) {
         // Stages 0 to 3 go to the stage-clear screen (state 1). Stage 4 goes to the scrolling
         // ending (state 2) below.
         GameData.loading = true;
         ((Canvas)GameCanvas.instance).repaint();
         ((Canvas)GameCanvas.instance).serviceRepaints();
         this.unloadStageImages();
         GameData.advanceStage();
         this.state = 1;
         this.loadStageImages();
         GameData.loading = false;
      } else {
         GameData.loading = true;
         ((Canvas)GameCanvas.instance).repaint();
         ((Canvas)GameCanvas.instance).serviceRepaints();
         this.unloadStageImages();
         GameData.advanceStage();
         this.state = 2;
         this.loadStageImages();
         this.scrollY = 220 - GameData.sprite53.getHeight();
         GameData.loading = false;
      }
   }

   private void handleMenuKey(int key) {
      switch(key) {
      case -7:
         this.unloadStageImages();
         GameCanvas.setScene((byte)2);
         break;
      case -6:
         this.unloadStageImages();
         GameCanvas.setScene((byte)7);
      }

   }

   private void drawLoadingScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      int frameX = 0;
      int frameY = 0;
      graphics.setClip(68, 90, 39, 19);
      graphics.drawImage(GameData.sprite60, 68, 90, 20);
      GameCanvas.instance.drawControls(graphics, 0, 1);
   }

   private void updateGame() {
      // When the boss is within 140 pixels of the camera's left edge, the dialog starts and the
      // frame ends. On the next pass the boss is set to state 0 with timer 20, and step 99 stops
      // this check.
      if (GameData.selectedStage == 3) {
         if (this.subStep == 0) {
            if (this.generalX[0] - this.cameraX < 140) {
               this.startDialog(GameData.confrontationDialog, (byte)0);
               ++this.subStep;
               return;
            }
         } else if (this.subStep == 1) {
            this.generalState[0] = 0;
            this.generalTimer[0] = 20;
            this.subStep = 99;
         }
      } else if (GameData.selectedStage == 4) {
         if (this.subStep == 0) {
            if (this.warlordX[0] - this.cameraX < 140) {
               this.startDialog(GameData.finalDialog, (byte)0);
               ++this.subStep;
               return;
            }
         } else if (this.subStep == 1) {
            this.warlordState[0] = 0;
            this.warlordTimer[0] = 20;
            this.subStep = 99;
         }
      }

      // Phases 1 and up run one load or spawn per frame, then end at 99. Phase 1 is set when the
      // last segment is entered.
      if (this.phase > 0) {
         if (GameData.selectedStage == 1) {
            if (this.phase == 1) {
               this.spawnGuardBoss();
               this.phase = 99;
            }
         } else if (GameData.selectedStage == 2) {
            if (this.phase == 1) {
               this.loadCaptainImages();
               ++this.phase;
            } else if (this.phase == 2) {
               this.spawnCaptainBoss();
               this.phase = 99;
            }
         } else if (GameData.selectedStage == 3) {
            if (this.phase == 1) {
               this.loadCaptainImages();
               ++this.phase;
            } else if (this.phase == 2) {
               this.loadGeneralImages();
               ++this.phase;
            } else if (this.phase == 3) {
               GameData.sprite6 = GameData.getImage("dialogyuanji");
               ++this.phase;
            } else if (this.phase == 4) {
               this.spawnGeneralBoss();
               this.phase = 99;
            }
         } else if (GameData.selectedStage == 4) {
            if (this.phase == 1) {
               this.loadWarlordImages();
               ++this.phase;
            } else if (this.phase == 2) {
               this.loadWarlordEffects();
               ++this.phase;
            } else if (this.phase == 3) {
               this.loadCaptainImages();
               ++this.phase;
            } else if (this.phase == 4) {
               this.loadGeneralImages();
               ++this.phase;
            } else if (this.phase == 5) {
               GameData.sprite7 = GameData.getImage("dialogjiancheng");
               ++this.phase;
            } else if (this.phase == 6) {
               this.spawnWarlordBoss();
               this.phase = 99;
            }
         }
      }

      this.updateHero();
      if (!this.paused) {
         // With no regular enemies or soldiers left during the boss phase of stages 1 to 3, one
         // group is respawned. The random roll chooses which group.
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

      this.sortSprites();
      if (this.flashTimer > -1) {
         --this.flashTimer;
      }

      if (this.blinkTimer > -1) {
         --this.blinkTimer;
         // When the countdown runs out, blinkValue is cleared so the digits stop drawing.
         if (this.blinkTimer == -1) {
            this.blinkValue = -1;
         }
      }

   }

   public final void renderScene(Graphics graphics) {
      switch(this.state) {
      case 0:
         this.drawGameScene(graphics);
         return;
      case 1:
         this.drawLoadingScreen(graphics);
         return;
      // State 2 falls through to drawIntroText after the switch.
      case 2:
         break;
      case 3:
         this.drawRetryScreen(graphics);
         break;
      case 4:
         this.drawGameScene(graphics);
         this.drawDialog(graphics);
         return;
      case 5:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 220);
         graphics.setColor(16777215);
         // Anchor 17 is TOP|HCENTER, centred at 88, half of 176.
         graphics.drawString("游戏暂停", 88, 110, 17);
         GameCanvas.instance.drawControls(graphics, 0, 1);
         return;
      case 6:
         this.drawCreditsText(graphics);
         return;
      default:
         return;
      }

      this.drawIntroText(graphics);
   }

   private void drawCreditsText(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.setColor(16777215);
      graphics.drawImage(GameData.sprite53, 0, 220, 36);
      graphics.setClip(0, 0, 176, 220 - GameData.sprite53.getHeight());
      graphics.setFont(GameData.font);
      String text = GameData.storyText;
      int column = 0;
      int line = 0;
      int lineHeight = GameData.font.getHeight() + 2;
      int x = 16;
      int y = this.scrollY;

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

            graphics.drawChar(ch, x, y, 20);
            x += charWidth;
         }
      }

      // Marks the text as fully scrolled so the next update starts the stage.
      if (y + lineHeight < 0) {
         this.scrollY = -8888;
      }

      GameCanvas.instance.drawControls(graphics, 0, 4);
   }

   private void drawGameScene(Graphics graphics) {
      // animIndex 6 replaces the map with the cloud screen. 8 fills the screen red or white
      // depending on hoverA.
      if (this.animIndex == 6) {
         this.drawBackgroundSprites(graphics);
      } else if (this.animIndex == 8 & this.hoverA / 2 != 8) {
         if (this.hoverA / 2 == 0) {
            graphics.setColor(16711680);
         } else {
            graphics.setColor(16777215);
         }

         graphics.fillRect(0, 0, 176, 220);
      } else {
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 220);
         if (GameData.selectedStage != 0 && GameData.selectedStage != 2 && GameData.selectedStage != 3) {
            if (GameData.selectedStage == 1 || GameData.selectedStage == 4) {
               graphics.drawImage(GameData.sprite49, 0, 18, 20);
            }
         } else {
            // The background repeats every 176 pixels and scrolls with cameraX, so two copies
            // cover the screen at any offset.
            for(int backgroundX = -(this.cameraX % 176); backgroundX < 176; backgroundX += 176) {
               graphics.drawImage(GameData.sprite49, backgroundX, 18, 20);
            }
         }

         // The range starts 64 pixels, four columns, left of the view. This lets a multi-cell tile
         // whose origin is off-screen still draw its visible part. It ends one column past the
         // right edge.
         int firstColumn = GameData.max(0, this.cameraX - 64) >> 4;
         int lastColumn = GameData.min(this.pixelWidth, this.cameraX + 176 + 16) >> 4;
         this.drawBackLayer(graphics, firstColumn, lastColumn);
         this.drawFrontLayer(graphics, firstColumn, lastColumn);
         this.drawSpecialEffects(graphics);
      }

      this.drawPickups(graphics);
      this.drawAll(graphics);
      this.drawHud(graphics);
      // This shows two frames out of every three while the timer runs.
      if (this.flashTimer > -1 && this.flashTimer % 3 > 0) {
         graphics.setClip(134, 110, 26, 15);
         graphics.drawImage(GameData.sprite54, 134, 110, 20);
      }

      if (this.blinkTimer > -1 & this.blinkTimer % 2 == 0 & this.blinkValue > 0) {
         int digitX = 4;
         if (this.blinkValue < 10) {
            graphics.setClip(4, 35, 13, 15);
            // sprite55 is a strip of 13-pixel digits. Shifting it left by 13 × digit shows that
            // digit inside the clip. Only two digits are drawn, so values are expected below 100.
            graphics.drawImage(GameData.sprite55, 4 - 13 * this.blinkValue, 35, 20);
            digitX += 13;
         } else {
            int tens = this.blinkValue / 10;
            int ones = this.blinkValue % 10;
            graphics.setClip(4, 35, 13, 15);
            graphics.drawImage(GameData.sprite55, 4 - 13 * tens, 35, 20);
            digitX += 13;
            graphics.setClip(17, 35, 13, 15);
            graphics.drawImage(GameData.sprite55, 17 - 13 * ones, 35, 20);
            digitX += 13;
         }

         graphics.setClip(digitX, 35, 26, 15);
         // The image sits 15 pixels above the clip, so this shows the 15-pixel band starting 15
         // pixels into sprite54. The flash above shows the band at its top.
         graphics.drawImage(GameData.sprite54, digitX, 20, 20);
      }

      this.drawHealthBar(graphics);
      GameCanvas.instance.drawControls(graphics, 2, 4);
   }

   private void drawBackgroundSprites(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 176, 220);

      int y;
      // Rows are 15 pixels apart starting at y 3. The 220 bound stops after row 14, at y 213.
      for(int row = 0; row < 20 && (y = row * 15 + 3) < 220; ++row) {
         int x = this.cloudX[row];
         int width = this.cloudType2[row];
         // Each cloud is a left cap, repeated 2-pixel middle slices and a right cap, all cut from
         // sprite59. The type selects the band height and vertical offset in the sheet.
         switch(this.cloudType1[row]) {
         case 0:
            graphics.setClip(x, y, 4, 8);
            graphics.drawImage(GameData.sprite59, x - 0, y - 0, 20);
            for(int part = 0; part < (width - 8) / 2; ++part) {
               int partX = x + 4 + part * 2;
               graphics.setClip(partX, y, 2, 8);
               graphics.drawImage(GameData.sprite59, partX - 5, y, 20);
            }

            graphics.setClip(x + width - 4, y, 4, 8);
            graphics.drawImage(GameData.sprite59, x + width - 4 - 8, y, 20);
            break;
         case 1:
            graphics.setClip(x, y, 4, 4);
            graphics.drawImage(GameData.sprite59, x - 0, y - 8, 20);
            for(int part = 0; part < (width - 8) / 2; ++part) {
               int partX = x + 4 + part * 2;
               graphics.setClip(partX, y, 2, 4);
               graphics.drawImage(GameData.sprite59, partX - 5, y - 8, 20);
            }

            graphics.setClip(x + width - 4, y, 4, 4);
            graphics.drawImage(GameData.sprite59, x + width - 4 - 8, y - 8, 20);
            break;
         case 2:
            graphics.setClip(x, y, 3, 4);
            graphics.drawImage(GameData.sprite59, x - 1, y - 12, 20);
            for(int part = 0; part < (width - 6) / 2; ++part) {
               int partX = x + 3 + part * 2;
               graphics.setClip(partX, y, 2, 4);
               graphics.drawImage(GameData.sprite59, partX - 5, y - 12, 20);
            }

            graphics.setClip(x + width - 3, y, 3, 4);
            graphics.drawImage(GameData.sprite59, x + width - 3 - 8, y - 12, 20);
            break;
         case 3:
            graphics.setClip(x, y, 2, 3);
            graphics.drawImage(GameData.sprite59, x - 2, y - 17, 20);
            for(int part = 0; part < (width - 4) / 2; ++part) {
               int partX = x + 2 + part * 2;
               graphics.setClip(partX, y, 2, 3);
               graphics.drawImage(GameData.sprite59, partX - 5, y - 17, 20);
            }

            graphics.setClip(x + width - 2, y, 2, 3);
            graphics.drawImage(GameData.sprite59, x + width - 2 - 8, y - 17, 20);
            break;
         default:
            break;
         }
      }

      // Positions advance after drawing, so each frame shows the previous frame's step. A cloud
      // leaving the right side re-enters at 0. One more than 32 pixels off the left re-enters at
      // 144, which is 176 - 32.
      for(int row = 0; row < 20; ++row) {
         this.cloudX[row] += this.cloudSpeed[row];
         if (this.cloudX[row] >= 176) {
            this.cloudX[row] = 0;
         } else if (this.cloudX[row] + 32 < 0) {
            this.cloudX[row] = 144;
         }
      }

   }

   private void drawHealthBar(Graphics graphics) {
      // The bar appears only on the last segment, where the -1 terminator follows, of stages 1 to
      // 4. The boss is taken to be element 0 of its group.
      if (segmentOffsets[GameData.selectedStage][this.segment + 1] == -1 & GameData.selectedStage != 0) {
         int health = 0;
         int barStart = 0;
         if (GameData.selectedStage == 1) {
            health = this.guardHealth[0];
         } else if (GameData.selectedStage == 2) {
            health = this.captainHealth[0];
         } else if (GameData.selectedStage == 3) {
            health = this.generalHealth[0];
         } else if (GameData.selectedStage == 4) {
            health = this.warlordHealth[0];
         }

         // The bar is drawn in up to three overlapping layers of 146 pixels each.
         int barLength = health * 146 / 300;
         int firstColor = 16711680;
         int secondColor = 65280;
         // 300 health fills one 146-pixel layer. The layers start at the same x, so later colours
         // paint over earlier ones. For example, 800 health gives 389: red 146, green 146, and the
         // third colour 97 on top.
         int thirdColor = 6710784;
         int secondWidth = 0;
         int thirdWidth = 0;
         graphics.setClip(13, 194, 150, 7);
         graphics.drawImage(GameData.sprite56, 13, 194, 20);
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
      int frameX = 0;
      int frameY = 0;
      graphics.setClip(68, 90, 39, 19);
      // The clip is at 90 but the image is at 71, so the 19-pixel band starting 19 pixels down in
      // sprite60 is shown. The loading screen shows the top band.
      graphics.drawImage(GameData.sprite60, 68, 71, 20);
      GameCanvas.instance.drawControls(graphics, 4, 1);
   }

   // A stored tile value of -128 marks an empty cell.
   private void drawBackLayer(Graphics graphics, int firstColumn, int lastColumn) {
      for(int column = firstColumn; column < lastColumn; ++column) {
         for(int row = 0; row < this.mapStartX; ++row) {
            int tile;
            // Adding 127 maps byte -127 to table index 0 and byte 0 to index 127. Only -128 gives
            // -1 and is skipped.
            if ((tile = this.tilesA[row][column] + 127) != -1) {
               int frame = frameIndexes[tile];
               int screenX = (column << 4) - this.cameraX;
               int screenY = (row << 4) - this.cameraY;
               // The clip is the tile's size in cells times 16. Shifting the image by the tile's
               // cell offsets picks that tile's region out of its frame sheet.
               graphics.setClip(screenX, screenY, tileWidths[tile] << 4, tileHeights[tile] << 4);
               int imageX = screenX - (tileOffsetX[tile] << 4);
               int imageY = screenY - (tileOffsetY[tile] << 4);
               graphics.drawImage(GameData.frames[frame], imageX, imageY, 20);
            }
         }
      }
   }

   private void drawFrontLayer(Graphics graphics, int firstColumn, int lastColumn) {
      for(int column = firstColumn; column < lastColumn; ++column) {
         for(int row = 0; row < this.mapStartX; ++row) {
            int tile;
            if ((tile = this.tilesB[row][column] + 127) != -1) {
               int frame = frameIndexes[tile];
               int screenX = (column << 4) - this.cameraX;
               int screenY = (row << 4) - this.cameraY;
               graphics.setClip(screenX, screenY, tileWidths[tile] << 4, tileHeights[tile] << 4);
               int imageX = screenX - (tileOffsetX[tile] << 4);
               int imageY = screenY - (tileOffsetY[tile] << 4);
               graphics.drawImage(GameData.frames[frame], imageX, imageY, 20);
            }
         }
      }
   }

   public final void pauseGame() {
      GameMIDlet.instance.stopMusic();
      // Pausing is refused on the clear, retry and ending screens. The saved state is restored by
      // key -7 in state 5.
      if (this.state != 1 & this.state != 3 & this.state != 2) {
         this.previousState = this.state;
         this.state = 5;
      }

   }

   // Orders the draw list by depth; the slot after the last entry serves as swap space.
   private void sortSprites() {
      this.collectDrawList();
      // The arrays hold 100 entries and index spriteCount is used as swap space, so at most 99
      // sprites may be listed. Lower depth sorts first.
      if (this.spriteCount >= 2) {
         for(int first = 0; first < this.spriteCount - 1; ++first) {
            for(int second = first + 1; second < this.spriteCount; ++second) {
               if (this.spriteDepth[first] > this.spriteDepth[second]) {
                  this.spriteDepth[this.spriteCount] = this.spriteDepth[first];
                  this.spriteY[this.spriteCount] = this.spriteY[first];
                  this.spriteX[this.spriteCount] = this.spriteX[first];
                  this.spriteDepth[first] = this.spriteDepth[second];
                  this.spriteY[first] = this.spriteY[second];
                  this.spriteX[first] = this.spriteX[second];
                  this.spriteDepth[second] = this.spriteDepth[this.spriteCount];
                  this.spriteY[second] = this.spriteY[this.spriteCount];
                  this.spriteX[second] = this.spriteX[this.spriteCount];
               }
            }
         }

      }
   }
}

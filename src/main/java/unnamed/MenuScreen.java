/*
 * Runs the splash, main menu, options, scrolling text, stage select and confirmation screens on a
 * 176x220 display, each as an update method called once per tick plus a paint method. Input comes
 * through the shared keyAction field, where 100 means no key; most handlers take the key, reset it
 * to 100 and clear keyHeld so a press acts once. Screen changes call GameCanvas.unloadScene for
 * the current scene before setScene for the next, and paths that start play set loading and force
 * a repaint first so that frame shows during the load.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import alrotec.GameMIDlet;

public final class MenuScreen extends GameData {
	/**
	 * 0 shows the plain logo and 1 the spark logo; set by updateSplash.
	 */
	private int state = 0;
	/**
	 * Splash ticks so far; each logo frame lasts 20 ticks.
	 */
	private int counter = 0;
	/**
	 * Static, so the highlighted row survives rebuilding this screen; it indexes whichever menu
	 * array is active.
	 */
	public static byte selectedIndex = 0;
	private int textX = 58;
	private int textY = 70;
	/**
	 * Values are both action codes for performMenuAction and row numbers in the 15-pixel-high
	 * fontImage strip.
	 */
	private static final byte[] menuIds = new byte[]{1, 2, 3, 4, 5, 6};
	private static final byte[] menuIdsLong = new byte[]{0, 1, 2, 3, 4, 5, 6};
	public String soundOnText = "声音（开）";
	public String soundOffText = "声音（关）";
	public byte optionIndex = 0;
	public int titleY;
	public int lineHeight;
	/**
	 * Index of the first text line shown by paintHelp.
	 */
	private byte scrollOffset;
	private Vector lines;
	private byte visibleLines;
	private short wrapWidth;
	private short listHeight;
	private short listX;
	private short listY;
	public int cursor;

    public MenuScreen() {
		// Layout follows the font; with a 14-pixel font lineHeight is 16, titleY 94, visibleLines
		// 220/16-3 = 10, listHeight 160, listX (176-154)>>1 = 11 and listY (220-160+16)>>1 = 38.
		this.lineHeight = font.getHeight() + 2;
		this.titleY = 110 - this.lineHeight;
		this.visibleLines = (byte)(220 / this.lineHeight - 3);
		this.wrapWidth = 154;
		this.listHeight = (short)(this.lineHeight * this.visibleLines);
		this.listX = (short)(176 - this.wrapWidth >> 1);
		this.listY = (short)(220 - this.listHeight + this.lineHeight >> 1);
		this.lines = new Vector();
		this.cursor = 0;
    }

    public final void paintSplash(Graphics g) {
        switch(this.state) {
            case 0:
					g.setColor(16777215);
					g.fillRect(0, 0, 176, 220);
					g.drawImage(logoImage, 88, 110, 3);
					break;
            case 1:
					g.setColor(16777215);
					g.fillRect(0, 0, 176, 220);
					g.drawImage(logoSparkImage, 88, 110, 3);
					break;
        }

    }

    /**
     * The counter is raised before the test, so ticks 1 to 19 show state 0, ticks 20 to 39 show
     * state 1, and tick 40 moves to scene 1.
     */
    public final void updateSplash() {
        this.counter++;
			if (this.counter < 20) {
				this.state = 0;
				this.advanceSplash();
			} else if (this.counter < 40) {
				this.state = 1;
				this.advanceSplash();
			} else {
				GameCanvas.unloadScene((byte)0);
				GameCanvas.setScene((byte)1);
			}

    }

    /**
     * keyAction is read but not reset here.
     */
    public final void skipSplash() {
        int key;
		if ((key = keyAction) != 100) {
			GameCanvas.unloadScene((byte)1);
			GameCanvas.setScene((byte)2);
		}

    }

    public final void paintBackground(Graphics g) {
        g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(beginImage, 0, 0, 20);
    }

    // Any key press ends the splash early; 100 means no key pending
    private void advanceSplash() {
        int key = keyAction;
		keyAction = 100;
		keyHeld = false;
		if (key != 100) {
			GameCanvas.unloadScene((byte)0);
			GameCanvas.setScene((byte)1);
		}

    }

    /**
     * Keys -6, 8 and 53 select, 1 moves up and 6 moves down, both wrapping around.
     */
    private void handleMenuKey() {
        int key = keyAction;
		keyAction = 100;
		keyHeld = false;
		switch(key) {
            case -6:
			case 8:
			case 53:
				// selectedIndex indexes menuIdsLong when debugFlag is set and menuIds otherwise;
				// the long list adds action 0 in front.
				if (debugFlag) {
					this.performMenuAction(menuIdsLong[selectedIndex]);
        		} else {
					this.performMenuAction(menuIds[selectedIndex]);
        		}
				return;

            case 1:
				if (debugFlag) {
					// Adding the length before subtracting keeps the operand non-negative: up from
					// 0 in six items gives (0+6-1)%6 = 5.
					selectedIndex = (byte)((selectedIndex + menuIdsLong.length - 1) % menuIdsLong.length);
        		} else {
					selectedIndex = (byte)((selectedIndex + menuIds.length - 1) % menuIds.length);
        		}

				return;

            case 6:
				if (debugFlag) {
					selectedIndex = (byte)((selectedIndex + 1) % menuIdsLong.length);
        		} else {
					selectedIndex = (byte)((selectedIndex + 1) % menuIds.length);
        		}

				return;
        }

    }

    /**
     * Every action except quit unloads the menu scene 2 before moving on.
     */
    private void performMenuAction(byte action) {
        switch(action) {
            case 0:
					GameCanvas.unloadScene((byte)2);
					loading = true;
					// serviceRepaints waits for the paint, so the loading frame is on screen
					// before the scene loads.
					GameCanvas.instance.repaint();
					GameCanvas.instance.serviceRepaints();
					GameCanvas.updateScene((byte)6);
					loading = false;
					return;

			case 1:
					GameCanvas.unloadScene((byte)2);
					// With no progress, play starts at once; otherwise scene 8 asks before the
					// record is reset.
					if (selectedStage == 0 & unlockedStage == 0) {
						loading = true;
						GameCanvas.instance.repaint();
						GameCanvas.instance.serviceRepaints();
						GameCanvas.setScene((byte)6);
						loading = false;
        			} else {
						GameCanvas.setScene((byte)8);
        			}
					return;

			case 2:
					GameCanvas.unloadScene((byte)2);
					GameCanvas.setScene((byte)7);
					return;

			case 3:
					GameCanvas.unloadScene((byte)2);
					GameCanvas.setScene((byte)3);
					return;

			case 4:
					GameCanvas.unloadScene((byte)2);
					GameCanvas.setScene((byte)4);
					return;

			case 5:
					GameCanvas.unloadScene((byte)2);
					GameCanvas.setScene((byte)5);
					return;

			case 6:
					GameMIDlet.quit();
					return;
        }

    }

    public final void updateMenu() {
        this.handleMenuKey();
    }

    public final void paintMenu(Graphics g) {
        g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(menuBgImage, 0, 0, 20);
		byte[] items = debugFlag ? menuIdsLong : menuIds;

		for(int index = 0; index < items.length; ++index) {
			if (selectedIndex == index) {
				// The selected row is drawn from the column 60 pixels into the strip.
				this.drawMenuItem(g, items[index], this.textX, this.textY + index * 15, 60);
			} else {
				this.drawMenuItem(g, items[index], this.textX, this.textY + index * 15, 0);
			}
		}

		GameCanvas.instance.drawControls(g, 0, 4);
    }

    // Draws one 60x15 cell of the menu strip; offsetX picks the highlighted column
    private void drawMenuItem(Graphics g, int item, int x, int y, int offsetX) {
        g.setClip(x, y, 60, 15);
		// Shifting the strip up by item*15 puts that row inside the clip; item 3 at y 100 draws
		// the image at y 55, so strip rows 45 to 60 show.
		g.drawImage(fontImage, x - offsetX, y - item * 15, 20);
    }

    public final void updateOptions() {
        this.updateOptionsKeys();
    }

    /**
     * -7 returns to the menu; select flips the sound flag and saves it at once.
     */
    private void updateOptionsKeys() {
        int key = keyAction;
		keyAction = 100;
		keyHeld = false;
		switch(key) {
            case -7:
					GameCanvas.unloadScene((byte)3);
					GameCanvas.setScene((byte)2);
					return;

            case -6:
			case 8:
			case 53:
					if (this.optionIndex == 0) {
						GameMIDlet.soundOn = !GameMIDlet.soundOn;
						GameMIDlet.saveOptions();
        			}
        }

    }

    public final void paintOptions(Graphics g) {
        g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(16777215);
		g.setFont(font);
		if (GameMIDlet.soundOn) {
			g.drawString(this.soundOnText, 88, this.titleY, 17);
		} else {
			g.drawString(this.soundOffText, 88, this.titleY, 17);
		}

		// The arrow sits 4 pixels left of a centred seven-character line; with a 16-pixel line,
		// arrowY is 6 + titleY for option 0.
		int arrowX = 176 - font.charWidth('你') * 7 >> 1;
		int arrowY = (this.lineHeight - 4 >> 1) + this.titleY + this.lineHeight * this.optionIndex;
		arrowX += -4;
		g.setColor(16777215);
		// Four shrinking vertical lines form a right-pointing triangle 4 pixels wide and 9 high.
		g.drawLine(arrowX + 0, arrowY - 4, arrowX + 0, arrowY + 4);
		g.drawLine(arrowX + 1, arrowY - 3, arrowX + 1, arrowY + 3);
		g.drawLine(arrowX + 2, arrowY - 2, arrowX + 2, arrowY + 2);
		g.drawLine(arrowX + 3, arrowY - 1, arrowX + 3, arrowY + 1);
		GameCanvas.instance.drawControls(g, 3, 1);
    }

    /**
     * Must run after lastScene is set, since buildLines picks its text from it.
     */
    public final void init() {
        this.scrollOffset = 0;
		this.buildLines();
    }

    public final void updateHelp() {
        this.scrollHelp();
    }

    /**
     * keyAction is kept while keyHeld is true, so holding a key scrolls one line per tick.
     */
    private void scrollHelp() {
        int key;
		switch(key = keyAction) {
            case 1:
			case 50:
					if (this.scrollOffset > 0) {
						--this.scrollOffset;
					}
					break;

            case 6:
			case 56:
					// Stops once the last page is full, so scrollOffset never exceeds lines.size()
					// - visibleLines.
					if (this.scrollOffset + this.visibleLines < this.lines.size()) {
						++this.scrollOffset;
					}
					break;

            default:
					if (key == -7 || key == 8 || key == 53) {
						GameCanvas.unloadScene((byte)4);
						GameCanvas.setScene((byte)2);
					}
        }

		if (!keyHeld) {
			keyAction = 100;
		}

    }

    public final void updateConfirm() {
        this.handleConfirmKey();
    }

    private void handleConfirmKey() {
        int key;
		switch(key = keyAction) {
            case -7:
					GameCanvas.unloadScene((byte)8);
					GameCanvas.setScene((byte)2);
					break;

            case -6:
			case 8:
			case 53:
					// Confirming wipes the saved record and starts play in scene 6; -7 returns to
					// the menu.
					resetRecord();
					loading = true;
					GameCanvas.instance.repaint();
					GameCanvas.instance.serviceRepaints();
					GameCanvas.unloadScene((byte)8);
					GameCanvas.setScene((byte)6);
					loading = false;
					break;
        }

		if (!keyHeld) {
			keyAction = 100;
		}

    }

    public final void paintAbout(Graphics g) {
        g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(16777215);
		g.setFont(font);
		// Text wraps per character between x 16 and 164, starting at y 90.
		String text = overwriteConfirm;
		int charWidth = 0;
		int index = 0;
		int lineSpacing = font.getHeight() + 2;
		int x = 16;
		int y = 90;

		// '~' (126) forces a line break
		for(index = 0; index < text.length(); ++index) {
			char ch;
			if ((ch = text.charAt(index)) == 126) {
				x = 16;
				y += lineSpacing;
			} else {
				charWidth = font.charWidth(ch);
				if (x + charWidth > 164) {
					x = 16;
					y += lineSpacing;
				}

				g.drawChar(ch, x, y, 20);
				x += charWidth;
			}
		}

		GameCanvas.instance.drawControls(g, 0, 1);
    }

    // Splits the text into lines that fit wrapWidth; '~' (126) forces a line break
    private void buildLines() {
        this.lines.removeAllElements();
		String text = "";
		// Scene 4 shows introText and scene 5 publisherText; any other scene leaves the text
		// empty, giving no lines.
		switch(GameCanvas.lastScene) {
            case 4:
					text = introText;
					break;

            case 5:
					text = publisherText;
        }

		int pos = 0;
		int length = text.length();

		while(pos < length) {
			int start = pos;

			int width;
			// The loop ends once the width reaches wrapWidth, at a '~' or at the end of the text.
			for(width = 0; width < this.wrapWidth && pos < length && text.charAt(pos) != 126; ++pos) {
				width += font.charWidth(text.charAt(pos));
			}

			// On overshoot the last character moves to the next line; with 12-pixel characters, 13
			// give 156 > 154, so the line keeps 12 (144 pixels).
			if (width > this.wrapWidth) {
				--pos;
			}

			this.lines.addElement(text.substring(start, pos));
			// The '~' itself is skipped and never drawn; two in a row yield an empty line.
			if (pos < length && text.charAt(pos) == 126) {
				++pos;
			}
		}

    }

    public final void paintHelp(Graphics g) {
        g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(16777215);
		g.setFont(font);
		switch(GameCanvas.lastScene) {
            case 4:
					// Centres the title above the list: (listY - fontHeight) >> 1, for example
					// (38-14)>>1 = 12.
					g.drawString(helpLabel, 88, this.listY - font.getHeight() >> 1, 17);
					break;

            case 5:
					g.drawString(aboutLabel, 88, this.listY - font.getHeight() >> 1, 17);
        }

		for(int index = 0; index < this.visibleLines && index + this.scrollOffset < this.lines.size(); ++index) {
			g.drawString((String)this.lines.elementAt(this.scrollOffset + index), this.listX, this.listY + this.lineHeight * index, 20);
		}

		// Scroll bar when the text does not fit
		if (this.lines.size() > this.visibleLines) {
			short barHeight = this.listHeight;
			// The bar sits near the right edge: 176 - (11>>1) - 2 = 169.
			int barX = 176 - (this.listX >> 1) - 2;
			// Thumb position and size are proportional: with 20 lines, 10 visible, listHeight 160,
			// listY 38 and scrollOffset 5, thumbY is 78 and thumbHeight 38+120-78 = 80.
			int thumbY = this.listY + barHeight * this.scrollOffset / this.lines.size();
			int thumbHeight = this.listY + barHeight * (this.visibleLines + this.scrollOffset) / this.lines.size() - thumbY;
			g.drawRect(barX, this.listY - 1, 4, barHeight + 1);
			g.fillRect(barX, thumbY, 4, thumbHeight);
			g.setColor(0);
			// Black lines cut the thumb ends and white lines just outside them mark its edges.
			g.drawLine(barX - 1, thumbY, barX + 4 + 2, thumbY);
			g.drawLine(barX - 1, thumbY + thumbHeight, barX + 4 + 2, thumbY + thumbHeight);
			g.setColor(16777215);
			g.drawLine(barX, thumbY - 1, barX + 4, thumbY - 1);
			g.drawLine(barX, thumbY + thumbHeight + 1, barX + 4, thumbY + thumbHeight + 1);
		}

		GameCanvas.instance.drawControls(g, 4, 1);
    }

    public final void updateAbout() {
        this.handleAbout();
    }

    /**
     * Picks a stage: cursor runs from 0 to unlockedStage, and select stores it in selectedStage
     * and starts play in scene 6.
     */
    private void handleAbout() {
        int key = keyAction;
		keyAction = 100;
		keyHeld = false;
		switch(key) {
            case -7:
					GameCanvas.unloadScene((byte)7);
					GameCanvas.setScene((byte)2);
					return;

            case -6:
			case 8:
			case 53:
					selectedStage = (byte)this.cursor;
					loading = true;
					GameCanvas.instance.repaint();
					GameCanvas.instance.serviceRepaints();
					GameCanvas.unloadScene((byte)7);
					GameCanvas.setScene((byte)6);
					loading = false;
					return;

            case 1:
			case 50:
					if (this.cursor > 0) {
						--this.cursor;
					}

					return;

            case 6:
			case 56:
					if (this.cursor < unlockedStage) {
						++this.cursor;
					}
        }

    }

    public final void initSelect() {
        // The cursor opens on the last chosen stage.
        this.cursor = selectedStage;
    }

    public final void paintSelect(Graphics g) {
        g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(menuBgImage, 0, 0, 20);
		g.setFont(font);
		int count = unlockedStage + 1;
		int top = 0;
		int index = 0;
		// Rows are 20 pixels apart and centred; with unlockedStage 2, three rows start at
		// (220-60)>>1 = 80.
		top = 220 - 20 * count >> 1;

		for(index = 0; index < count; ++index) {
			if (index <= unlockedStage) {
				g.setColor(16777215);
			} else {
				g.setColor(8947848);
			}

			// Each stage label is a 57x15 cell of the strip; x 2 shows the highlighted column
			g.setClip(59, top + 20 * index, 57, 15);
			if (this.cursor == index) {
				// Placing the image 15*index above the clip shows strip row index; drawn at x 59
				// the clip shows columns 0 to 56, at x 2 columns 57 to 113.
				g.drawImage(selectStageImage, 2, top + 5 * index, 20);
			} else {
				g.drawImage(selectStageImage, 59, top + 5 * index, 20);
			}
		}

		GameCanvas.instance.drawControls(g, 0, 1);
    }
}

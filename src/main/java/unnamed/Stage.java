/*
 * Runs one side-scrolling fighting stage on a fixed 176×220 screen. It covers the hero's state
 * machine and key handling, six actor groups stored as parallel arrays, archers' arrows, ground
 * pickups, the dialog box, the HUD, and loading and unloading of shared images. Groups are
 * addressed by the codes 0 foot soldier, 1 archer, 4 strongman, 5 officer, 6 rider and 7 guard; in
 * the draw list, 2 means an arrow and 3 the hero. Update methods advance one tick per call, and
 * buildDrawList must run before drawShadows and drawActors, which only walk the list it fills.
 * Most groups remove members by moving the last entry into the freed slot, so indices shift;
 * riders stay in place after defeat.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Stage extends GameData {
    /**
     * Shared generator behind randomInt; every AI roll in the update methods draws from it.
     */
    public Random random = new Random();
    /**
     * Scene selector read by loadImages and unloadImages: 2 loads only the intro image, 1 and 3
     * only the result image, and any other value the full stage set. startDialog sets 4, and
     * losing the last life sets 3.
     */
    public byte sceneType;
    /**
     * Value passed to startDialog as returnScene; Stage itself only stores it.
     */
    public byte dialogType;
    /**
     * Camera x range. The hero may walk from minX up to maxX + 176 - 16, so he can reach the right
     * edge of the screen that sits at the camera's right limit.
     */
    public int minX;
    public int maxX;
    /**
     * World x of the screen's left edge; every draw method subtracts it to get screen x.
     */
    public int cameraX;
    /**
     * updateCamera always sets this to maxY - 220, so the floor line maxY sits on the screen's
     * bottom edge.
     */
    public int cameraY;
    /**
     * Top of the walkable band. moveHero keeps heroY within minY..maxY - 16, and charges stop
     * before leaving the same band.
     */
    public int minY;
    public byte[][] tilesA;
    public byte[][] tilesB;
    public int mapWidth;
    public int mapHeight;
    /**
     * Stage width in pixels. stepTowardHero keeps actors below it, and the spawn methods use it to
     * decide whether a trio still fits on the right.
     */
    public int pixelWidth;
    public int maxY;
    public int segment;
    /**
     * Running count of live actors: each spawn method adds 6, and each remove method or
     * defeatRider subtracts 1.
     */
    public int activeCount;
    public boolean inputEnabled;
    public int pendingKills;
    /**
     * True while the hero is in super-kill state 6 or throw state 8; updateHero clears it when
     * either ends.
     */
    public boolean inTransition;
    /**
     * Wave selector read by loadImages. 0 loads the first-wave enemy sprites, and any other value
     * loads the later group, after which loadImages stores 99.
     */
    public int phase;
    public int subStep;
    public int holdTimer;
    /**
     * drawHero sets this to 10 and increments flashCount on the impact frames of a grab or throw,
     * so drawing the hero starts the flash.
     */
    public int flashTimer;
    public int flashCount;
    /**
     * Five parallel tables of 38 entries each, read by position: group, index inside the group, x
     * shift, duration and layer.
     */
    public static final int[] frameGroups = {0, 1, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 6, 7,
            8, 9, 9, 9, 9, 9, 11, 12, 13, 14, 10, 10};
    public static final int[] frameIndices = {0, 0, 1, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2, 3, 4, 5, 6, 7, 0,
            0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 0, 0, 4};
    public static final int[] frameShiftX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] frameDuration = {3, 1, 1, 2, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4,
            2, 3, 1, 1, 1, 1, 1, 2, 4, 2, 3, 4, 4};
    public static final int[] frameLayer = {2, 1, 1, 2, 2, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 4,
            2, 3, 5, 5, 5, 5, 5, 2, 3, 2, 6, 7, 7};
    /**
     * Five rows of seven values, paired row by row with the five stepSizes; shorter rows are
     * padded to full width with -1.
     */
    public static final int[][] thresholds = {{19, 33, 52, 80, 120, -1, -1}, {20, 44, 66, 88, 132, 156, -1},
            {28, 55, 88, 121, 153, -1, -1}, {22, 44, 77, 100, 131, -1, -1}, {17, 44, 85, 105, 132, 175, -1}};
    public static final int[] stepSizes = {8, 8, 7, 7, 8};
    /**
     * Source rectangles of the two blood frames inside bloodImage, indexed by drawBlood's frame
     * argument.
     */
    public static final int[] effectOffsetX = {0, 19};
    public static final int[] effectOffsetY = {0, 0};
    public static final int[] effectWidth = {19, 19};
    public static final int[] effectHeight = {25, 25};
    /**
     * Dust frames inside dustImage: frame 0 is 43 px wide at x 0, and frame 1 is 34 px wide at x
     * 48.
     */
    public static final int[] smokeOffsetX = {0, 48};
    public static final int[] smokeOffsetY = {0, 0};
    public static final int[] smokeWidth = {43, 34};
    public static final int[] smokeHeight = {28, 28};
    /**
     * The hero's footprint is a 16×16 box at (heroX, heroY); sprites are drawn bottom-centred on
     * it, and all hit tests start from it.
     */
    public int heroX;
    public int heroY;
    /**
     * 0 faces left, toward smaller x; 1 faces right. Actors use the same convention.
     */
    public int heroFacing;
    /**
     * 0 standing, 1 walking, 2 attack, 3 stronger attack dealing 20, 4 down, 5 hit, 6 super kill,
     * 7 grab, 8 throw. drawHero, updateHero, handleGameKey and hitHero all branch on this value.
     */
    public int heroState;
    /**
     * Serves as the hero's health. hitHero subtracts damage from it, pickups refill it to at most
     * 200, a super kill costs 10, and reaching 0 sends the hero down after the hit pose. The HUD
     * bar is gold * 64 / 200 px wide.
     */
    public int gold;
    /**
     * Countdown for the current hero state. updateHero decrements it once per tick until it rests
     * at -1; while walking it wraps up by 400 instead, so the walk cycle keeps running.
     */
    public int stateTimer;
    /**
     * Combo window. Each landed normal attack adds 20, the value drains by 1 per tick, and a value
     * above 20 when fire is pressed turns the next attack into state 3. In practice this needs two
     * hits landed within about 20 ticks.
     */
    public int pendingTimer;
    /**
     * Grab window. Each landed grab strike adds 20, and a value above 20 when fire is pressed
     * again turns the hold into a throw, so two quick grab strikes are needed.
     */
    public int cooldown;
    /**
     * Left edge of the super-kill dragon strip. It starts at -392 and moves 30 px per tick once
     * the pose countdown has run out; introY is its top.
     */
    public int introX;
    public int introY;
    /**
     * Spare lives. At 0, the next time the hero goes down the game switches to result scene 3.
     */
    public int lives;
    /**
     * Frame rectangles in playerImage for drawHero's frame index a. Frame 11 is read from
     * playerDieImage instead and is 52×18.
     */
    public static final int[] heroOffsetX = {0, 31, 62, 93, 144, 213, 261, 321, 345, 378, 413, 0};
    public static final int[] heroOffsetY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] heroWidth = {32, 32, 32, 52, 70, 48, 59, 25, 33, 35, 47, 52};
    public static final int[] heroHeight = {57, 57, 57, 57, 57, 57, 57, 57, 57, 57, 57, 18};
    public int[] debrisX;
    public int[] debrisY;
    public int[] debrisSpeed;
    public int[] debrisType;
    /**
     * Page index into dialogData. dialogScroll is the first shown line of that page and always
     * moves in steps of linesVisible.
     */
    public byte dialogPage;
    public byte dialogScroll;
    /**
     * Wrapped lines of the current page, rebuilt by layoutDialogPage whenever the page changes.
     */
    public Vector dialogLines;
    /**
     * Font height plus 4 px of spacing, fixed in the constructor; every dialog row and the box
     * height derive from it.
     */
    private byte lineHeight;
    private byte linesVisible;
    private int dialogWidth;
    private int dialogHeight;
    private byte blinkCounter;
    private String[][] dialogData;
    /**
     * Output of stepTowardHero. Callers copy it back into their own position arrays right after
     * the call.
     */
    public int clampedX;
    public int clampedY;
    /**
     * Output of findTarget: the group code and index of the first actor found, both -1 when
     * nothing overlaps.
     */
    public int hitType;
    public int hitIndex;
    /**
     * Actor the hero is holding or throwing. The remove methods rewrite targetIndex when that
     * actor is moved by a swap, so the hold survives removals.
     */
    public int targetType;
    public int targetIndex;
    /**
     * Number of entries buildDrawList filled in drawY, drawIndex and drawType; drawIndex is -1 for
     * the hero.
     */
    public int drawCount;
    public int[] drawY;
    public int[] drawIndex;
    public int[] drawType;
    /**
     * Foot soldiers, one slot per actor across the parallel arrays. States are 0 idle, 1 approach,
     * 2 attack wind-up, 3 stagger, 4 dying, 5 recover, 6 knockback, 7 held, 8 thrown and 9
     * airborne.
     */
    public int enemyCount;
    public int[] enemyX;
    public int[] enemyY;
    /**
     * Vertical draw offset while airborne or thrown, accumulated from enemyPhase each tick.
     * enemySpeed is the horizontal step during knockback and flight.
     */
    public int[] enemyDrift;
    public int[] enemySpeed;
    public int[] enemyPhase;
    public int[] enemyDirection;
    public int[] enemyHealth;
    public int[] enemyState;
    public int[] enemyTimer;
    /**
     * Frame rectangles in soldierImage, all 51 px tall; frame 7 is read from soldierDeadImage
     * instead.
     */
    public static final int[] enemyOffsetX = {0, 43, 61, 95, 129, 172, 208, 0};
    public static final int[] enemyOffsetY = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] enemyWidth = {43, 18, 34, 34, 43, 36, 46, 54};
    public static final int[] enemyHeight = {51, 51, 51, 51, 51, 51, 51, 18};
    /**
     * Weapon piece per body frame. Its right edge sits FxOffsetX px into the frame and its bottom
     * FxOffsetY px down; FxSub locates the piece inside soldierKnifeImage, and FxWidth and
     * FxHeight give its size.
     */
    public static final int[] enemyFxOffsetX = {4, 5, 8, 4, 56, 10, 14};
    public static final int[] enemyFxOffsetY = {28, 31, 36, 33, 10, 39, 16};
    public static final int[] enemyFxSubOffsetX = {0, 8, 8, 30, 30, 53, 70};
    public static final int[] enemyFxSubOffsetY = {0, 0, 10, 0, 14, 0, 0};
    public static final int[] enemyFxWidth = {8, 22, 18, 18, 22, 17, 13};
    public static final int[] enemyFxHeight = {24, 10, 6, 14, 6, 12, 18};
    /**
     * Archers. They use the foot soldiers' state codes, but in state 1 they line up for a shot,
     * and in state 2 they release an arrow instead of striking.
     */
    public int soldierCount;
    public int[] soldierX;
    public int[] soldierY;
    public int[] soldierDrift;
    public int[] soldierSpeed;
    public int[] soldierPhase;
    public int[] soldierDirection;
    public int[] soldierHealth;
    public int[] soldierState;
    public int[] soldierTimer;
    /**
     * Live arrows. arrowY is the ground line the arrow travels along, arrowVy is its height above
     * that line with negative meaning up, and arrowX == -1 marks one for removal.
     */
    public int arrowCount;
    public int[] arrowX;
    public int[] arrowY;
    public int[] arrowVy;
    public int[] arrowVx;
    public int[] arrowTicks;
    public static final int[] soldierOffsetX = {0, 44, 86, 126, 166, 213, 260};
    public static final int[] soldierOffsetY = {0, 0, 0, 0, 0, 0, 0};
    public static final int[] soldierWidth = {44, 42, 40, 40, 40, 47, 58};
    public static final int[] soldierHeight = {56, 56, 56, 56, 56, 56, 56};
    /**
     * Four arrow frames in archerArrowImage, all 12 px tall; drawArrow picks one by height.
     */
    public static final int[] arrowOffsetX = {0, 16, 42, 70};
    public static final int[] arrowOffsetY = {0, 0, 0, 0};
    public static final int[] arrowWidth = {16, 25, 28, 30};
    public static final int[] arrowHeight = {12, 12, 12, 12};
    /**
     * Strongmen. bossSpeedX and bossSpeedY hold both knockback and charge velocity, and bossSpeedY
     * also serves as vertical velocity while airborne. States 10 and 11 are a charge before and
     * after contact with the hero.
     */
    public int bossCount;
    public int bossVariant;
    public int[] bossX;
    public int[] bossY;
    public int[] bossDrift;
    public int[] bossSpeedX;
    public int[] bossSpeedY;
    public int[] bossDirection;
    public int[] bossHealth;
    public int[] bossState;
    public int[] bossTimer;
    public static final int[] bossLimitX = {200, 400};
    /**
     * bossShotSpeed is the damage of the close blow and bossShotRange the damage of a charge, both
     * indexed by bossVariant.
     */
    public static final int[] bossShotSpeed = {10, 20};
    public static final int[] bossShotRange = {20, 30};
    /**
     * Frame rectangles in strongmanImage; frame 6 is read from strongmanDeadImage.
     */
    public static final int[] bossOffsetX = {0, 27, 74, 121, 168, 214, 0};
    public static final int[] bossOffsetY = {0, 0, 0, 0, 0, 0, 0};
    public static final int[] bossWidth = {27, 46, 46, 46, 46, 32, 72};
    public static final int[] bossHeight = {58, 58, 58, 58, 58, 58, 16};
    /**
     * Officers. They reach 60 px ahead, and their state 12 is a slower blow dealing three times
     * generalShotSpeed[generalVariant].
     */
    public int generalCount;
    public int generalVariant;
    public int[] generalX;
    public int[] generalY;
    public int[] generalDrift;
    public int[] generalSpeed;
    public int[] generalPhase;
    public int[] generalDirection;
    public int[] generalHealth;
    public int[] generalState;
    public int[] generalTimer;
    public static final int[] generalLimitX = {150, 300};
    public static final int[] generalShotSpeed = {10, 20};
    /**
     * Frame rectangles in officerImage; frame 6 is read from the dead sheets.
     */
    public static final int[] generalOffsetX = {0, 34, 70, 114, 158, 204, 0};
    public static final int[] generalOffsetY = {0, 0, 0, 0, 0, 0, 0};
    public static final int[] generalWidth = {35, 36, 43, 43, 46, 43, 81};
    public static final int[] generalHeight = {44, 44, 44, 44, 44, 44, 20};
    /**
     * Knife piece per body frame in officerKnifeImage, anchored like the foot soldiers' weapon
     * piece at its right and bottom edges. The generalHat tables describe a second piece, drawn
     * only for frames 0..2.
     */
    public static final int[] generalSubX = {0, 0, 8, 0, 0, 1};
    public static final int[] generalSubY = {22, 23, 23, 20, 19, 40};
    public static final int[] generalSubOffsetX = {0, 0, 0, 0, 0, 0};
    public static final int[] generalSubOffsetY = {0, 0, 0, 11, 0, 23};
    public static final int[] generalSubWidth = {29, 29, 29, 49, 29, 27};
    public static final int[] generalSubHeight = {11, 11, 11, 12, 11, 10};
    public static final int[] generalHatX = {34, 34, 42};
    public static final int[] generalHatY = {17, 18, 18};
    public static final int[] generalHatOffsetX = {30, 30, 30};
    public static final int[] generalHatOffsetY = {6, 6, 6};
    public static final int[] generalHatWidth = {13, 13, 13};
    public static final int[] generalHatHeight = {5, 5, 5};
    /**
     * Riders. States 12 and 13 are two attacks, and 14 is a pose drawn from yuanjiBeginImage. A
     * rider that dies stays in these arrays and only sets bossDefeated.
     */
    public int riderCount;
    public boolean bossDefeated;
    public int[] riderX;
    public int[] riderY;
    public int[] riderDrift;
    public int[] riderSpeed;
    public int[] riderPhase;
    public int[] riderDirection;
    public int[] riderHealth;
    public int[] riderState;
    public int[] riderTimer;
    /**
     * Frames in yuanjiImage, except frame 0 (yuanjiBeginImage), frame 8 (the hurt sheet) and frame
     * 9 (yuanjiDeadImage). The hat and head tables describe two extra pieces cut from
     * yuanjiKnifeImage per frame.
     */
    public static final int[] riderOffsetX = {0, 0, 36, 72, 116, 160, 205, 246, 0, 0};
    public static final int[] riderOffsetY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] riderWidth = {70, 36, 36, 44, 46, 45, 41, 44, 40, 45};
    public static final int[] riderHeight = {37, 43, 43, 43, 43, 43, 43, 43, 46, 58};
    public static final int[] riderHatX = {0, 0, 0, 8, 0, 0, 0, 0, 0, 0};
    public static final int[] riderHatY = {0, 26, 27, 27, 23, 23, 24, 0, 40, 0};
    public static final int[] riderHatOffsetX = {0, 0, 0, 0, 0, 0, 0, 0, 36, 0};
    public static final int[] riderHatOffsetY = {0, 0, 0, 0, 16, 0, 32, 0, 0, 0};
    public static final int[] riderHatWidth = {0, 24, 24, 24, 44, 24, 41, 0, 17, 0};
    public static final int[] riderHatHeight = {0, 15, 15, 15, 15, 15, 15, 0, 11, 0};
    public static final int[] riderHeadX = {0, 36, 36, 44, 0, 45, 0, 44, 0, 0};
    public static final int[] riderHeadY = {0, 16, 17, 17, 0, 13, 0, -14, 0, 0};
    public static final int[] riderHeadOffsetX = {0, 25, 25, 25, 0, 25, 0, 0, 0, 0};
    public static final int[] riderHeadOffsetY = {0, 5, 5, 5, 0, 5, 0, 47, 0, 0};
    public static final int[] riderHeadWidth = {0, 10, 10, 10, 0, 10, 0, 49, 0, 0};
    public static final int[] riderHeadHeight = {0, 5, 5, 5, 0, 5, 0, 27, 0, 0};
    /**
     * Guards. States 10 and 11 are a charge, and 12 is a 12-tick strike with an effect sequence;
     * other codes match the foot soldiers.
     */
    public int guardCount;
    public int[] guardX;
    public int[] guardY;
    public int[] guardDrift;
    public int[] guardSpeed;
    public int[] guardPhase;
    public int[] guardDirection;
    public int[] guardHealth;
    public int[] guardState;
    public int[] guardTimer;
    /**
     * Eleven body frames in jianchengImage, all 77 px tall, plus eight strike-effect frames in
     * jianchengKnifeImage.
     */
    public static final int[] guardOffsetX = {0, 65, 139, 203, 273, 348, 422, 493, 552, 645, 737};
    public static final int[] guardOffsetY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] guardWidth = {65, 74, 64, 70, 75, 74, 71, 59, 93, 92, 65};
    public static final int[] guardHeight = {77, 77, 77, 77, 77, 77, 77, 77, 77, 77, 77};
    public static final int[] guardFxOffsetX = {0, 37, 80, 127, 188, 251, 298, 353};
    public static final int[] guardFxOffsetY = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] guardFxWidth = {37, 43, 47, 61, 63, 47, 55, 44};
    public static final int[] guardFxHeight = {46, 46, 46, 46, 46, 46, 46, 46};
    /**
     * Pickups lying on the ground, each a 32×16 icon. goldType indexes goldValues and the icon's
     * column in itemImage.
     */
    public int goldCount;
    public int[] goldX;
    public int[] goldY;
    public int[] goldType;
    /**
     * Amount each pickup type adds to gold, before the 200 cap.
     */
    public static final int[] goldValues = {200, 80, 60, 200};

    /**
     * Only the dialog fields are set up here, with lineHeight set to the font height plus 4. The
     * actor, draw-list and item arrays start null and have to be assigned before the spawn, update
     * and draw methods run.
     */
    public Stage()
    {
        GameData.font.getHeight();
        new Vector();
        dialogLines = new Vector();
        lineHeight = (byte)(GameData.font.getHeight() + 4);
        blinkCounter = 0;
    }

    /**
     * Returns a value in 0..d inclusive. Java's % keeps the sign of a negative raw value, so
     * adding d + 1 and taking the modulo again folds it back into range. For d = 300, a raw -7
     * gives -7 % 301 = -7, then 294, then 294 % 301 = 294. d must be at least 0.
     */
    public final int randomInt(int d)
    {
        return ((random.nextInt() % (d + 1) + (d + 1)) % (d + 1));
    }

    /**
     * Converts the hero to screen space and draws by state. The down pose and the super-kill scene
     * are drawn directly; every other state picks a frame index a, x and y offsets and trail
     * counts, then draws that frame bottom-centred with optional trail pieces.
     */
    public final void drawHero(Graphics g)
    {
        int x = heroX - cameraX;
        int y = heroY - cameraY;
        // Down pose: a 52×18 sprite whose bottom rests on heroY + 16, shifted 18 px left of the
        // footprint.
        if(heroState == 4)
        {
            g.setClip(x - 18, y + 16 - 18, 52, 18);
            g.drawImage(heroFacing == 0 ? GameData.playerDieImage : GameData.playerDieMirrorImage, x - 18, y + 16 - 18, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Super-kill countdown. Timer 4 shows the pose alone, 3 and 1 add one light strip, 2 and 0
        // add a second, and any other value (5, or -1 while the dragon crosses) shows the wide
        // pose with the dragon.
        if(heroState == 6)
        {
            switch(stateTimer)
            {
            case 4: // '\004'
                y -= 34;
                g.setClip(x, y, 41, 50);
                g.drawImage(GameData.playerSuperKillImage, x, y, Graphics.TOP | Graphics.LEFT);
                break;

            case 3: // '\003'
            case 1: // '\001'
                y -= 34;
                g.setClip(x, y, 41, 50);
                g.drawImage(GameData.playerSuperKillImage, x, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 18, y + 4, 22, 4);
                g.drawImage(GameData.playerLightImage, x + 18, y + 4, Graphics.TOP | Graphics.LEFT);
                break;

            case 2: // '\002'
            case 0: // '\0'
                y -= 34;
                g.setClip(x, y, 41, 50);
                g.drawImage(GameData.playerSuperKillImage, x, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 18, y + 4, 22, 4);
                g.drawImage(GameData.playerLightImage, x + 18, y + 4, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 18, y - 1, 29, 16);
                g.drawImage(GameData.playerLightImage, x + 18, y - 1 - 5, Graphics.TOP | Graphics.LEFT);
                break;

            // The dragon image is cut into three strips 92, 145 and 160 px wide, drawn at y
            // offsets 0, -10 and +20. Together they span 397 px, the width updateHero tests with
            // introX + 397.
            default:
                y -= 34;
                g.setClip(x, y, 85, 50);
                g.drawImage(GameData.playerSuperKillImage, x - 41, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 62, y + 29, 22, 4);
                g.drawImage(GameData.playerLightImage, x + 62, y + 29, Graphics.TOP | Graphics.LEFT);
                g.setClip(introX, introY, 92, 72);
                g.drawImage(GameData.dragonImage, introX, introY, Graphics.TOP | Graphics.LEFT);
                g.setClip(introX + 92, introY - 10, 145, 72);
                g.drawImage(GameData.dragonImage, introX, introY - 10, Graphics.TOP | Graphics.LEFT);
                g.setClip(introX + 237, (introY - 10) + 30, 160, 72);
                g.drawImage(GameData.dragonImage, introX, (introY - 10) + 30, Graphics.TOP | Graphics.LEFT);
                break;
            }
            return;
        }
        int a = 0;
        int offsetX = 0;
        int offsetY = 0;
        int facing = heroFacing;
        int fxA = 0;
        int fxB = 0;
        switch(heroState)
        {
        case 0: // '\0'
            a = 0;
            break;

        // Walk cycle: stateTimer / 4 % 4 gives 0, 1, 2, 3, and 3 maps back to 1, so the frames run
        // 0, 1, 2, 1, each shown for 4 ticks.
        case 1: // '\001'
            a = stateTimer / 4;
            a %= 4;
            if(a == 3)
                a = 1;
            break;

        // Timers 3..5 show wind-up frame 3. Other values show frame 4 with fxA = stateTimer: 2 or
        // more draws all three trail pieces, 1 two, 0 one and -1 none. Frame 4 is also pushed 10
        // px toward the facing side.
        case 2: // '\002'
            if(stateTimer / 3 == 1)
                a = 3;
            else
            {
                a = 4;
                fxA = stateTimer;
                offsetX = heroFacing != 1 ? -10 : 10;
            }
            break;

        // Same timing as state 2 using frames 5 and 6. The wind-up nudges 2 px backward, and the
        // strike frame moves 7 px forward with fxB trail pieces.
        case 3: // '\003'
            if(stateTimer / 3 == 1)
            {
                a = 5;
                offsetX += heroFacing != 1 ? 2 : -2;
            } else
            {
                a = 6;
                fxB = stateTimer;
                offsetX = heroFacing != 1 ? -7 : 7;
            }
            break;

        case 4: // '\004'
            a = 11;
            break;

        case 5: // '\005'
            a = 7;
            break;

        // While holding an actor, frame 9 is shown. Timers 17 and 18 show frame 8 around the
        // moment updateHero lands the grab strike at 17, and the even value of the two starts a
        // flash.
        case 7: // '\007'
            if(stateTimer != 17 && stateTimer != 18)
                a = 9;
            else
            {
                a = 8;
                if(stateTimer % 2 == 0)
                {
                    flashTimer = 10;
                    flashCount++;
                }
            }
            break;

        // The throw runs over j = stateTimer / 2 from 13 down to 0. j 12 and 11 show frames 10 and
        // 8. From j 10 to 3 the hero alternates frames 3 and 4, his drawn position jumps 72 px
        // toward his facing at j 9, 8, 5 and 4, and his facing flips at j 8, 7, 4 and 3. j 2..0
        // end on frames 3, 5 and 6. Frames from j 10 down are raised 8 px.
        case 8: // '\b'
            int j = stateTimer >> 1;
            if(j == 12)
                a = 10;
            else
            if(j == 11)
                a = 8;
            else
            if(j == 6 || j == 10)
            {
                a = 3;
                offsetY = -8;
            } else
            if(j == 5 || j == 9)
            {
                a = 4;
                fxA = 2;
                offsetX = heroFacing != 0 ? 72 : -72 ;
                offsetY = -8;
            } else
            if(j == 4 || j == 8)
            {
                a = 3;
                offsetX = heroFacing != 0 ? 72 : -72 ;
                offsetY = -8;
                facing = heroFacing != 0 ? 0 : 1;
            } else
            if(j == 3 || j == 7)
            {
                a = 4;
                fxA = 2;
                offsetX = 0;
                offsetY = -8;
                facing = heroFacing != 0 ? 0 : 1;
            } else
            if(j == 2)
            {
                a = 3;
                offsetX = 0;
                offsetY = -8;
            } else
            if(j == 1)
            {
                a = 5;
                offsetX = 0;
                offsetY = -8;
            } else
            if(j == 0)
            {
                a = 6;
                offsetX = 0;
                offsetY = -8;
                fxB = 2;
            }
            // Odd timer values on frames 4, 6 and 8 start a flash, so one throw flashes several
            // times.
            if((a == 4 || a == 6 || a == 8) && stateTimer % 2 == 1)
            {
                flashTimer = 10;
                flashCount++;
            }
            break;

        default:
            a = 0;
            break;
        }
        // Bottom-centres the frame on the 16-px footprint. Frame 4 (70×57) moves x by (16 - 70) /
        // 2 = -27 and y by 16 - 57 = -41 before the state offsets are added.
        int ww = heroWidth[a];
        int hh = heroHeight[a];
        int drawOffX = heroOffsetX[a];
        int drawOffY = heroOffsetY[a];
        x += (16 - ww) / 2;
        y += 16 - hh;
        x += offsetX;
        y += offsetY;
        g.setClip(x, y, ww, hh);
        // Facing right reads frames from the sheets as stored; frame 11 comes from playerDieImage
        // and draws no trail.
        if(facing == 1)
        {
            // Trail pieces for frames 4 and 6 are cut from trailImage by clip. Each clip rectangle
            // and its source offset describe the same piece and must change together.
            if(a == 11)
            {
                g.drawImage(GameData.playerDieImage, x - drawOffX, y - drawOffY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // The whole sheet is drawn shifted by the frame's offset, so only the clipped frame
            // shows.
            g.drawImage(GameData.playerImage, x - drawOffX, y - drawOffY, Graphics.TOP | Graphics.LEFT);
            int subX;
            int subY;
            // Frame 4 trail pieces sit at x+55, x+41 and x+25. fxA 0 draws only the outermost one,
            // and each higher value adds the next piece toward the body.
            if(a == 4)
            {
                if(fxA >= 2)
                {
                    subX = x + 25;
                    subY = y + 27;
                    g.setClip(subX, subY, 20, 4);
                    g.drawImage(GameData.trailImage, subX - 94, subY - (33 - 7), Graphics.TOP | Graphics.LEFT);
                }
                if(fxA >= 1)
                {
                    subX = x + 41;
                    subY = y + 24;
                    g.setClip(subX, subY, 20, 7);
                    g.drawImage(GameData.trailImage, subX - 74, subY - (30 - 7), Graphics.TOP | Graphics.LEFT);
                }
                if(fxA >= 0)
                {
                    subX = x + 55;
                    subY = y + 19;
                    g.setClip(subX, subY, 13, 6);
                    g.drawImage(GameData.trailImage, subX - 61, subY - (30 - 6), Graphics.TOP | Graphics.LEFT);
                }
            } else
            if(a == 6)
            {
                // Frame 6 pieces follow the same scheme: fxB 0 draws the low piece at x+48, 1 adds
                // x+57, and 2 adds the raised one at x+46.
                if(fxB >= 2)
                {
                    subX = x + 46;
                    subY = y + 4 - 14;
                    g.setClip(subX, subY, 19, 30);
                    g.drawImage(GameData.trailImage, subX - 42, subY - 0, Graphics.TOP | Graphics.LEFT);
                }
                if(fxB >= 1)
                {
                    subX = x + 57;
                    subY = y + 5;
                    g.setClip(subX, subY, 16, 30);
                    g.drawImage(GameData.trailImage, subX - 26, subY - 0, Graphics.TOP | Graphics.LEFT);
                }
                if(fxB >= 0)
                {
                    subX = x + 48;
                    subY = y + 32;
                    g.setClip(subX, subY, 26, 18);
                    g.drawImage(GameData.trailImage, subX - 0, subY - 12, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else
        if(facing == 0)
        {
            if(a == 11)
            {
                g.drawImage(GameData.playerDieMirrorImage, x - (GameData.playerDieMirrorImage.getWidth() - drawOffX - ww), y - drawOffY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            g.drawImage(GameData.playerMirrorImage, x - (GameData.playerMirrorImage.getWidth() - drawOffX - ww), y - drawOffY, Graphics.TOP | Graphics.LEFT);
            int subX;
            int subY;
            // Trail pieces are reflected inside the 70-px frame: a 20-px piece at x+25 on the
            // right-facing pose lands at x + 70 - 25 - 20 = x+25 measured from the other side.
            // Source x values are reflected the same way inside trailMirrorImage.
            if(a == 4)
            {
                if(fxA >= 2)
                {
                    subX = (x + 70) - 25 - 20;
                    subY = y + 27;
                    g.setClip(subX, subY, 20, 4);
                    g.drawImage(GameData.trailMirrorImage, subX - (GameData.trailMirrorImage.getWidth() - 94 - 20), subY - (33 - 7), Graphics.TOP | Graphics.LEFT);
                }
                if(fxA >= 1)
                {
                    subX = (x + 70) - 41 - 20;
                    subY = y + 24;
                    g.setClip(subX, subY, 20, 7);
                    g.drawImage(GameData.trailMirrorImage, subX - (GameData.trailMirrorImage.getWidth() - 74 - 20), subY - (30 - 7), Graphics.TOP | Graphics.LEFT);
                }
                if(fxA >= 0)
                {
                    subX = (x + 70) - 55 - 13;
                    subY = y + 19;
                    g.setClip(subX, subY, 13, 6);
                    g.drawImage(GameData.trailMirrorImage, subX - (GameData.trailMirrorImage.getWidth() - 61 - 13), subY - (30 - 6), Graphics.TOP | Graphics.LEFT);
                }
            } else
            if(a == 6)
            {
                if(fxB >= 2)
                {
                    subX = (x + 60) - 46 - 19;
                    subY = y + 4 - 14;
                    g.setClip(subX, subY, 19, 30);
                    g.drawImage(GameData.trailMirrorImage, subX - (GameData.trailMirrorImage.getWidth() - 42 - 19), subY - 0, Graphics.TOP | Graphics.LEFT);
                }
                if(fxB >= 1)
                {
                    subX = (x + 60) - 57 - 16;
                    subY = y + 5;
                    g.setClip(subX, subY, 16, 30);
                    g.drawImage(GameData.trailMirrorImage, subX - (GameData.trailMirrorImage.getWidth() - 26 - 16), subY - 0, Graphics.TOP | Graphics.LEFT);
                }
                if(fxB >= 0)
                {
                    subX = (x + 60) - 48 - 26;
                    subY = y + 32;
                    g.setClip(subX, subY, 26, 18);
                    g.drawImage(GameData.trailMirrorImage, subX - (GameData.trailMirrorImage.getWidth() - 0 - 26), subY - 12, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Paints the 26-px status strip: backdrop colour, hudImage, border tiles cut from dcImage, a
     * health bar scaled from gold, and one icon per spare life counted in from the right.
     */
    public final void drawHud(Graphics g)
    {
        g.setClip(0, 0, 176, 220);
        g.setColor(0x4a4952);
        g.fillRect(0, 0, 176, 26);
        g.drawImage(GameData.hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Tiles 18 px apart at x 96, 114, ..., 168 repeat 5-px slices of dcImage along the strip's
        // top and bottom edges; the last tile runs into the screen edge.
        for(int i = 96; i < 176; i += 18)
        {
            g.setClip(i, 0, 18, 5);
            g.drawImage(GameData.dcImage, i - 15, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(i, 21, 18, 5);
            g.drawImage(GameData.dcImage, i - 15, 0, Graphics.TOP | Graphics.LEFT);
        }
        // A 15×26 right end cap taken 33 px into dcImage.
        g.setClip(160 + 1, 0, 15, 26);
        g.drawImage(GameData.dcImage, 160 + 1 - 33, 0, Graphics.TOP | Graphics.LEFT);
        // Bar width is gold scaled to 64 px: 200 fills it, 150 gives 48 px, and integer division
        // turns 3 into 0.
        int barWidth = (gold * 64) / 200;
        g.setColor(0xff0000);
        g.setClip(0, 0, 176, 220);
        g.fillRect(28, 10, barWidth, 3);
        for(int life = 1; life <= lives; life++)
        {
            // Icons step 21 px leftward from the right edge: life 1 at x 153, life 2 at x 132,
            // life 3 at x 111.
            int x = 174 - 21 * life;
            int y = 0 + 5;
            g.setClip(x, y, 19, 17);
            g.drawImage(GameData.lifeImage, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Routes one key. Fire (8 or 53) picks up, grabs, strikes while holding, throws or attacks; 55
     * starts the super kill; anything else goes to moveHero. These values match MIDP's FIRE game
     * action and the key codes for number keys 5 and 7.
     */
    public final void handleGameKey(int i)
    {
        if(i == 8 || i == 53)
        {
            if(heroState == 0 || heroState == 1 || heroState == 7)
            {
                // A pickup takes priority and uses up the press: it plays a normal attack
                // animation (state 2, timer 6) and returns before the key state is cleared.
                if(pickUpItem())
                {
                    heroState = 2;
                    stateTimer = 6;
                    return;
                }
                // Pressing again during a grab once the strike at timer 17 has happened either
                // throws or holds on for another strike, depending on cooldown.
                boolean flag = heroState == 7;
                flag &= stateTimer < 17;
                if(flag)
                {
                    // Throw: 26 ticks long. The held actor enters state 8 with the same timer and
                    // a 32-px lift, and cooldown is spent so the next grab starts fresh.
                    if(cooldown > 20)
                    {
                        stateTimer = 26;
                        heroState = 8;
                        inTransition = true;
                        cooldown = -1;
                        setState(targetType, targetIndex, 8, stateTimer);
                        setDrift(targetType, targetIndex, -32);
                    } else
                    {
                        // Holds on: the timer returns to 20 so another grab strike lands at 17,
                        // and the actor is lifted 20 px.
                        stateTimer = 20;
                        heroState = 7;
                        setState(targetType, targetIndex, 7, stateTimer);
                        setDrift(targetType, targetIndex, -20);
                    }
                } else
                if(heroState == 7)
                {
                    // Pressed before the strike (timer 17 or more): the hold restarts, and the
                    // actor is turned to face the hero.
                    stateTimer = 20;
                    heroState = 7;
                    setState(targetType, targetIndex, 7, stateTimer);
                    setFacing(targetType, targetIndex, oppositeFacing());
                } else
                {
                    // Grab probe: an 18×16 box just beyond the footprint on the facing side, with
                    // frontOnly, so only actors whose y is less than heroY can be grabbed.
                    int j = heroFacing == 0 ? heroX - 18 : heroX + 16;
                    int k = heroY;
                    findTarget(-1, -1, j, k, 18, 16, true);
                    targetType = hitType;
                    targetIndex = hitIndex;
                    flag = targetType != -1;
                    flag &= targetIndex != -1;
                    if(flag)
                    {
                        stateTimer = 20;
                        heroState = 7;
                        setState(targetType, targetIndex, 7, stateTimer);
                        setFacing(targetType, targetIndex, oppositeFacing());
                    } else
                    {
                        // Nobody within grab reach: a normal attack, or the stronger state 3 when
                        // the combo window pendingTimer is above 20. Using the window also closes
                        // it.
                        stateTimer = 6;
                        if(pendingTimer > 20)
                        {
                            heroState = 3;
                            pendingTimer = -1;
                        } else
                        {
                            heroState = 2;
                        }
                    }
                }
                // Clears the key state so a held fire key does not repeat the action.
                GameData.keyAction = 100;
                GameData.keyHeld = false;
            }
        } else
        if(i == 55)
        {
            // Super kill is only allowed from standing or walking, and only with more than 10
            // gold; it costs 10.
            if(heroState == 1 || heroState == 0)
            {
                if(gold > 10)
                {
                    gold -= 10;
                    // The background is replaced and a collection requested before the four
                    // super-kill images load. updateHero reloads the stage background when the
                    // scene ends.
                    GameData.backgroundImage = GameData.getImage("n");
                    System.gc();
                    GameData.dragonImage = GameData.getImage("dragon");
                    GameData.playerSuperKillImage = GameData.getImage("playersuperkill");
                    GameData.playerLightImage = GameData.getImage("playerlight");
                    GameData.cloudImage = GameData.getImage("line");
                    inTransition = true;
                    heroState = 6;
                    heroFacing = 1;
                    // The dragon strip starts 392 px left of the screen, and the hero faces right
                    // for the whole scene.
                    introX = -392;
                    introY = 70;
                    stateTimer = 5;
                    pendingKills = 0;
                    GameData.keyAction = 100;
                    GameData.keyHeld = false;
                }
            }
        } else
        {
            moveHero(i);
        }
    }

    /**
     * Advances the hero by one tick. All three countdowns move toward -1, then the current state
     * acts on exact timer values. Because hits are tied to these values, changing a starting timer
     * shifts when they land.
     */
    public final void updateHero()
    {
        if(stateTimer > -1)
            stateTimer--;
        if(pendingTimer > -1)
            pendingTimer--;
        if(cooldown > -1)
            cooldown--;
        // A normal attack lands when the timer reaches 1, five ticks after a press that set it to
        // 6. A landed hit adds 20 to the combo window.
        if(heroState == 2)
        {
            if(stateTimer == 1)
            {
                if(performAttack())
                    pendingTimer += 20;
            } else
            if(stateTimer == -1)
                heroState = 0;
        } else
        if(heroState == 7)
        {
            if(stateTimer == 17)
            {
                if(performAttack())
                    cooldown += 20;
            } else
            if(stateTimer == -1)
            {
                heroState = 0;
                setState(targetType, targetIndex, 0, 10);
            }
        } else
        if(heroState == 3)
        {
            // The stronger attack lands one tick later than the normal one, at timer 0, and does
            // not feed the combo window.
            if(stateTimer == 0)
            {
                performAttack();
            } else
            if(stateTimer == -1)
                heroState = 0;
        } else
        if(heroState == 8)
        {
            // The thrown actor takes the blow at timer 0, 26 ticks after the press, which launches
            // it into airborne state 9. The throw ends one tick later.
            if(stateTimer == 0)
            {
                strikeActor(targetType, targetIndex);
            } else
            if(stateTimer == -1)
            {
                inTransition = false;
                heroState = 0;
            }
        } else
        if(heroState == 1)
        {
            // Keeps the walk-cycle counter positive so drawHero's frame arithmetic stays in range.
            if(stateTimer < 0)
            {
                stateTimer += 400;
            }
        } else
        if(heroState == 6)
        {
            // Starting from introX -392, the first check passes on the 6th step (introX -212,
            // right end 185). A 30-px window crossed in 30-px steps passes exactly once. The scene
            // ends on the 19th step, when introX reaches 178.
            if(stateTimer < 0)
            {
                introX += 30;
                boolean flag = introX + 397 >= 176;
                flag &= introX + 397 < 206;
                if(flag)
                {
                    superKillOnScreen();
                } else
                if(introX >= 176)
                {
                    inTransition = false;
                    // Drops the four super-kill images and requests a collection before reloading
                    // the stage background; the stage-to-image mapping matches loadImages.
                    GameData.dragonImage = GameData.getImage("n");
                    GameData.playerSuperKillImage = GameData.getImage("n");
                    GameData.playerLightImage = GameData.getImage("n");
                    GameData.cloudImage = GameData.getImage("n");
                    System.gc();
                    switch(GameData.selectedStage)
                    {
                    case 0: // '\0'
                        GameData.backgroundImage = GameData.getImage("bg");
                        break;

                    case 1: // '\001'
                    case 4: // '\004'
                        GameData.backgroundImage = GameData.getImage("tian");
                        break;

                    case 2: // '\002'
                    case 3: // '\003'
                        GameData.backgroundImage = GameData.getImage("bg2");
                        break;
                    }
                    heroState = 0;
                }
            }
        } else
        if(heroState == 5)
        {
            // After the 5-tick hit pose, the hero goes down if gold has run out, otherwise he
            // stands again.
            if(stateTimer < 0)
                if(gold <= 0)
                {
                    heroState = 4;
                    stateTimer = 5;
                } else
                {
                    heroState = 0;
                }
        } else
        if(heroState == 4 && stateTimer < 0)
            if(lives == 0)
            {
                unloadImages();
                sceneType = 3;
                loadImages();
            } else
            {
                lives--;
                gold = 200;
                heroState = 0;
            }
    }

    /**
     * Resolves the blow of an attack or grab strike and reports whether anything was hit, which
     * the callers use to grow the combo windows. While holding, the held actor is struck, and a
     * kill (state 4) ends the hold and returns false. Otherwise a 36×16 box on the facing side is
     * searched, and the first actor found is struck.
     */
    public final boolean performAttack()
    {
        if(heroState == 7)
        {
            int i = strikeActor(targetType, targetIndex);
            if(i == 4)
            {
                heroState = 0;
                cooldown = -1;
                return false;
            } else
            {
                return true;
            }
        }
        int j = heroFacing == 0 ? heroX - 36 : heroX + 16;
        int k = heroY;
        findTarget(-1, -1, j, k, 36, 16, false);
        if(hitType != -1 && hitIndex != -1)
        {
            strikeActor(hitType, hitIndex);
            return true;
        }
        return false;
    }

    /**
     * Handles direction keys: 1/50 up, 2/52 left, 5/54 right, 6/56 down, the MIDP game actions and
     * number keys 2, 4, 6 and 8. Steps are 2 px vertically and 4 px horizontally, and only a
     * standing or walking hero moves.
     */
    public final void moveHero(int i)
    {
        int xx = 0;
        int yy = 0;
        int j = heroFacing;
        switch(i)
        {
        case 1:
        case 50:
            yy = -2;
            break;

        case 2:
        case 52:
            xx = -4;
            j = 0;
            break;

        case 5:
        case 54:
            xx = 4;
            j = 1;
            break;

        case 6:
        case 56:
            yy = 2;
            break;
        }
        switch(heroState)
        {
        case 0: // '\0'
        case 1: // '\001'
            // Any other key returns a walking hero to standing.
            if(xx == 0 & yy == 0)
                heroState = 0;
            else
            if(xx == 0 & yy != 0)
            {
                heroY += yy;
                // Keeps the footprint inside the walkable band: heroY from minY to maxY - 16.
                if(heroY < minY)
                    heroY = minY;
                else
                if(heroY + 16 >= maxY)
                    heroY = maxY - 16;
                heroState = 1;
            } else
            if(xx != 0 & yy == 0)
            {
                heroFacing = j;
                heroX += xx;
                // The right limit is one screen past the camera's maxX. With maxX 400 the hero
                // stops at x 560, the last footprint that fits on that screen.
                if(heroX < minX)
                    heroX = minX;
                else
                if(heroX + 16 >= maxX + 176)
                    heroX = (maxX + 176) - 16;
                heroState = 1;
            }
            break;
        }
        // Called even when the hero did not move, so a lagging camera keeps catching up.
        updateCamera(false);
    }

    /**
     * The attacker deals damage, faces direction and strikes with the box (x, y, w, h). The hero is
     * hurt only in states 0 and 1, or in states 2 and 7 while stateTimer > 10. Any contact still
     * returns true, which ends arrows and charges. A hurt hero turns to face the attacker: an
     * attacker facing 0 turns him to 1.
     */
    public final boolean hitHero(int damage, int direction, int x, int y, int w, int h)
    {
        // States 3, 4, 5, 6 and 8 never take damage, and attacks or grabs only after their first
        // few ticks.
        boolean hurt = false;
        switch(heroState)
        {
        case 0: // '\0'
        case 1: // '\001'
            hurt = true;
            break;

        case 2: // '\002'
            if(stateTimer > 10)
                hurt = true;
            break;

        case 7: // '\007'
            if(stateTimer > 10)
            {
                hurt = true;
                // A hurt hero lets go of the held actor, which returns to idle with a 10-tick
                // wait.
                setState(targetType, targetIndex, 0, 10);
            }
            break;
        }
        // The hero's hurt box is 24×24: the footprint grown by 4 px on every side.
        if(rectsOverlap(heroX - 4, heroY - 4, 24, 24, x, y, w, h))
        {
            if(hurt)
            {
                // Hit pose for 5 ticks. Gold is floored at 0 so updateHero can tell when to send
                // the hero down.
                heroState = 5;
                heroFacing = direction == 0 ? 1 : 0;
                gold -= damage;
                stateTimer = 5;
                if(gold < 0)
                    gold = 0;
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Horizontal dead zone: the hero's centre (heroX + 8) is kept 84..92 px from the screen's left
     * edge, which is the centre 88 of 176 ±4. With snap set the camera snaps to the zone's edge;
     * otherwise it moves 4 px per call, the hero's walk speed. Example: heroX = 300 and cameraX =
     * 180 give 128 > 92, so a snap sets cameraX = 308 - 92 = 216.
     */
    public final void updateCamera(boolean snap)
    {
        int dx;
        if(((dx = heroX - cameraX) + 8) < 88 - 4)
        {
            if(snap)
                cameraX = (heroX + 8) - 88 + 4;
            else
                cameraX -= 4;
        } else
        if((dx + 8) > 88 + 4)
            if(snap)
                cameraX = (heroX + 8) - 88 - 4;
            else
                cameraX += 4;
        // The clamp comes after the dead-zone step, so the stage limits win near either end.
        if(cameraX < minX)
            cameraX = minX;
        else
        if(cameraX > maxX)
            cameraX = maxX;
        cameraY = maxY - 220;
    }

    /**
     * Resets to the first page and sizes the box for two lines, since (2 * lineHeight + 16 - 16) /
     * lineHeight = 2. With a 12-px font, lineHeight is 16 and the box is 48 px tall.
     */
    private void initDialog()
    {
        dialogPage = 0;
        dialogScroll = 0;
        dialogWidth = 168;
        dialogHeight = (byte)((lineHeight * 2) + 16);
        layoutDialogPage();
    }

    /**
     * Switches to dialog scene 4. dialog is an array of pages, each holding the speaker in column
     * 0 and the text in column 1. The key state is cleared so the press that opened the dialog
     * does not also advance it.
     */
    public final void startDialog(String dialog[][], byte returnScene)
    {
        GameData.keyAction = 100;
        GameData.keyHeld = false;
        dialogData = dialog;
        sceneType = 4;
        dialogType = returnScene;
        initDialog();
    }

    // Splits the current page text into lines that fit the dialog width; '~' forces a line break
    private void layoutDialogPage()
    {
        // Rows that fit inside the box after its 16 px of padding.
        linesVisible = (byte)((dialogHeight - 16) / lineHeight);
        dialogLines.removeAllElements();
        int j = 0;
        int k = 0;
        int l = dialogData[dialogPage][1].length();
        do
        {
            if(j >= l)
                break;
            k = j;
            int i = 0;
            // Adds glyph widths until the sum reaches dialogWidth (168), the text ends, or a '~'
            // is met. With 10-px glyphs the loop stops after 17 characters at 170 px.
            for(; i < dialogWidth && j < l && dialogData[dialogPage][1].charAt(j) != '~'; j++)
                i += GameData.font.charWidth(dialogData[dialogPage][1].charAt(j));

            // A line wider than the 152-px inner width hands back one character, so the 170-px
            // line above becomes 16 characters.
            if(i > dialogWidth - 16)
                j--;
            dialogLines.addElement(dialogData[dialogPage][1].substring(k, j));
            // The '~' itself is skipped so it never shows; the next line starts after it, and two
            // in a row give an empty line.
            if(j < l && dialogData[dialogPage][1].charAt(j) == '~')
                j++;
        } while(true);
    }

    /**
     * True only on the last page once its final lines are in view. With 5 lines and 2 visible,
     * scroll 4 qualifies because 4 + 2 >= 5.
     */
    public final boolean isDialogFinished()
    {
        boolean flag = false;
        if(dialogScroll + linesVisible >= dialogLines.size() && dialogPage + 1 == dialogData.length)
            flag = true;
        return flag;
    }

    public final void drawDialog(Graphics g)
    {
        // blinkCounter runs 0..9, one step per draw; the continue arrow shows on 5..9, half of
        // each cycle, and only while more text remains.
        blinkCounter++;
        if(blinkCounter > 9)
            blinkCounter = 0;
        int panelY = 220 - dialogHeight;
        drawPanel(g, 0, panelY, 176, dialogHeight);
        g.setClip(0, 220 - dialogHeight, 176, dialogHeight);
        g.setColor(0xffffff);
        g.setFont(GameData.font);
        for(int i = 0; i < linesVisible && i + dialogScroll < dialogLines.size(); i++)
        {
            // Text starts 10 px below the panel's top edge, one lineHeight per row.
            int j = (220 - dialogHeight) + 10 + (i * lineHeight);
            g.drawString((String)dialogLines.elementAt(dialogScroll + i), 8, j, Graphics.TOP | Graphics.LEFT);
        }
        if(blinkCounter > 4 && !isDialogFinished())
        {
            g.setClip(0, 0, 176, 220);
            g.drawImage(GameData.ardImage, 88, 217, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The speaker in column 0 chooses a 36×50 portrait set just above the panel: one speaker
        // at the left edge, the other two at x 140 on the right.
        if(dialogData[dialogPage][0] == "zhujue")
        {
            g.setClip(0, panelY - 50, 36, 50);
            g.drawImage(GameData.dialogZhujueImage, 0, panelY - 50, Graphics.TOP | Graphics.LEFT);
        } else
        if(dialogData[dialogPage][0] == "yuanji")
        {
            g.setClip(140, panelY - 50, 36, 50);
            g.drawImage(GameData.dialogYuanjiImage, 140, panelY - 50, Graphics.TOP | Graphics.LEFT);
        } else
        if(dialogData[dialogPage][0] == "jiancheng")
        {
            g.setClip(140, panelY - 50, 36, 50);
            g.drawImage(GameData.dialogJianchengImage, 140, panelY - 50, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills a rectangle and frames it with pieces cut from dcImage: 18-px strips along the top and
     * bottom, 4×8 strips down both sides, and 15×9 corners. The right side column sits at a fixed
     * screen x 172, matching a panel that ends at x 176 as drawDialog's does.
     */
    public final void drawPanel(Graphics g, int i__x, int i__y, int i__w, int i__h)
    {
        int j = 15;
        g.setClip(i__x, i__y, i__w, i__h);
        g.setColor(0x494851);
        g.fillRect(i__x, i__y, i__w, i__h);
        for(int i = i__x; i < (i__x + i__w); i += 18)
        {
            g.setClip(i, i__y, 18, 6);
            g.drawImage(GameData.dcImage, i - 15, i__y - 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(i, (i__y + i__h) - 6, 18, 6);
            g.drawImage(GameData.dcImage, i - 15, (i__y + i__h) - 6 - 0x14, Graphics.TOP | Graphics.LEFT);
        }

        for(int i = i__y; i < (i__y + i__h); i += 8)
        {
            g.setClip(i__x, i, 4, 8);
            g.drawImage(GameData.dcImage, i__x, i - 9, Graphics.TOP | Graphics.LEFT);
            g.setClip(172, i, 4, 8);
            g.drawImage(GameData.dcImage, 128, i - 9, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(i__x, i__y, j, j - 6);
        g.drawImage(GameData.dcImage, i__x, i__y, Graphics.TOP | Graphics.LEFT);
        g.setClip((i__x + i__w) - j, i__y, j, j - 6);
        g.drawImage(GameData.dcImage, (i__x + i__w) - j - 33, i__y, Graphics.TOP | Graphics.LEFT);
        g.setClip(i__x, (i__y + i__h) - (j - 6), j, j - 6);
        g.drawImage(GameData.dcImage, i__x, (i__y + i__h) - (j - 6) - 0x11, Graphics.TOP | Graphics.LEFT);
        g.setClip((i__x + i__w) - j, (i__y + i__h) - (j - 6), j, j - 6);
        g.drawImage(GameData.dcImage, (i__x + i__w) - j - 33, (i__y + i__h) - (j - 6) - 0x11, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns true once the reader pages past the last page. Every call clears the key state, so
     * each press advances at most once; 100 stands for no key and does nothing.
     */
    public final boolean handleDialogKey(int i)
    {
        GameData.keyAction = 100;
        GameData.keyHeld = false;
        if(i == 100)
            return false;
        // Up scrolls back one full page of lines, and only when that many lines lie above.
        if(i == 1 || i == 50)
        {
            if(dialogScroll >= linesVisible)
                dialogScroll -= linesVisible;
            return false;
        }
        // Down, number 8 or fire/5 scrolls forward, then moves to the next page with freshly
        // wrapped lines, and finally reports the end.
        if(i == 6 || i == 56 || i == 53)
        {
            if(dialogScroll + linesVisible < dialogLines.size())
            {
                dialogScroll += linesVisible;
            } else
            if(dialogPage + 1 < dialogData.length)
            {
                dialogPage++;
                dialogScroll = 0;
                layoutDialogPage();
            } else
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Tests sample points in both directions so a small box lying inside a large one is still
     * found. A 4×4 box at offset 10 inside a 40×40 one falls between the large box's 8-px grid,
     * but its own corners lie inside.
     */
    public final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(sampleOverlap(x1, y1, w1, h1, x2, y2, w2, h2))
            return true;
        if(sampleOverlap(x2, y2, w2, h2, x1, y1, w1, h1))
            return true;
        return false;
    }

    // Tests points of the first rectangle on an 8-pixel grid against the second rectangle
    private boolean sampleOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // Columns are tested at x1, x1 + 8, ... and finally exactly at x1 + w1; for w1 = 18 that
        // is x1, +8, +16, +18. Rows work the same way, and points on an edge count as inside.
        for(int px = x1; px < x1 + w1 + 8; px += 8)
        {
            if(px > x1 + w1)
                px = x1 + w1;
            for(int py = y1; py < y1 + h1 + 8; py += 8)
            {
                if(py > y1 + h1)
                    py = y1 + h1;
                if(px >= x2 & px <= x2 + w2 & py >= y2 & py <= y2 + h2)
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs the foot-soldier AI for actors inside the active range; actors farther ahead stay
     * frozen. Each actor's timer counts down to -1, and most states act when it turns negative.
     */
    public final void updateEnemies()
    {
        for(int i = 0; i < enemyCount; i++)
        {
            if(!isActiveX(enemyX[i]))
                continue;
            if(enemyTimer[i] > -1)
                enemyTimer[i]--;
            switch(enemyState[i])
            {
            case 0:
                // Strike range: an 18×6 strip just beyond the footprint on the facing side, tested
                // against the hero's 18×6 box.
                if(rectsOverlap(heroX, heroY, 18, 6, enemyDirection[i] == 0 ? enemyX[i] - 18 : enemyX[i] + 16, enemyY[i], 18, 6))
                {
                    enemyState[i] = 2;
                    enemyTimer[i] = 6;
                    break;
                }
                if(enemyTimer[i] < 0)
                {
                    // randomInt(300) gives 0..300: 0..99 waits another 30 ticks, 100..199 walks
                    // toward the hero for up to 300 ticks, and 200..300 attacks.
                    int roll = randomInt(300);
                    if(roll < 100)
                    {
                        enemyTimer[i] = 30;
                        break;
                    }
                    if(roll < 200)
                    {
                        enemyState[i] = 1;
                        enemyTimer[i] = 300;
                        break;
                    }
                    enemyState[i] = 2;
                    enemyTimer[i] = 6;
                }
                break;

            case 1:
                enemyDirection[i] = directionToHero(enemyX[i]);
                if(rectsOverlap(heroX, heroY, 18, 6, enemyDirection[i] == 0 ? enemyX[i] - 18 : enemyX[i] + 16, enemyY[i], 18, 6))
                {
                    enemyState[i] = 2;
                    enemyTimer[i] = 6;
                    break;
                }
                if(enemyTimer[i] < 0)
                {
                    // 51..100 out of 0..100 returns to idle, almost half the time; otherwise the
                    // actor attacks.
                    if(randomInt(100) > 50)
                    {
                        enemyState[i] = 0;
                        enemyTimer[i] = 30;
                        break;
                    }
                    enemyState[i] = 2;
                    enemyTimer[i] = 6;
                    break;
                }
                // Steps toward a point 8 px to the side of the hero, on the side the actor is on,
                // at most 2 px per axis per tick.
                stepTowardHero(enemyX[i], enemyY[i], 16);
                enemyX[i] = clampedX;
                enemyY[i] = clampedY;
                break;

            case 2:
                if(enemyTimer[i] < 0)
                {
                    // The blow lands 7 updates after the wind-up starts (6 down to -1), dealing 10
                    // damage over a 16×16 box beside the footprint on the facing side.
                    hitHero(10, enemyDirection[i], enemyX[i] + (enemyDirection[i] == 0 ? -16 : 16), enemyY[i], 16, 16);
                    enemyState[i] = 0;
                    enemyTimer[i] = 30;
                }
                break;

            case 3:
                if(enemyTimer[i] < 0)
                {
                    enemyState[i] = 0;
                    enemyTimer[i] = 30;
                }
                break;

            case 4:
                // Removal moves the last actor into slot i, so i steps back to update that actor
                // in this same pass.
                if(enemyTimer[i] < 0)
                {
                    removeEnemy(i);
                    i--;
                }
                break;

            case 5:
                if(enemyTimer[i] < 0)
                {
                    enemyState[i] = 0;
                    enemyTimer[i] = 10;
                }
                break;

            case 6:
                // Knockback only moves the actor while its screen x is between -8 and 167, so a
                // hit cannot push it off screen.
                if(enemyX[i] - cameraX + 16 >= 8 & enemyX[i] - cameraX < 168)
                    enemyX[i] += enemySpeed[i];
                if(enemyTimer[i] < 0)
                {
                    // After 7 ticks, health below zero means dying and anything else a 12-tick
                    // recovery.
                    if(enemyHealth[i] < 0)
                    {
                        enemyState[i] = 4;
                        enemyTimer[i] = 12;
                        break;
                    }
                    enemyState[i] = 5;
                    enemyTimer[i] = 12;
                }
                break;

            case 9:
                if(enemyX[i] - cameraX + 16 >= 8 & enemyX[i] - cameraX < 168)
                    enemyX[i] += enemySpeed[i];
                // Airborne arc. From a stronger attack (phase -8, drift 0) the actor rises to -36,
                // is checked for collisions at phase -7 and again at 7 (drift -15), and lands at
                // phase 8. From a throw (phase 0, drift -32) only the phase-7 check happens, at
                // drift -11.
                enemyDrift[i] += enemyPhase[i];
                enemyPhase[i]++;
                if(enemyPhase[i] != -7 && enemyPhase[i] != 7)
                {
                    if(enemyPhase[i] == 8)
                        damageActor(0, i, 0);
                    break;
                }
                // The collision box is 40×40 around the footprint and excludes the actor itself. A
                // hit knocks the other actor back for 10 damage and ends this one's flight at
                // once.
                findTarget(0, i, enemyX[i] - 12, enemyY[i] - 12, 40, 40, false);
                if(hitType != -1 & hitIndex != -1)
                {
                    damageActor(hitType, hitIndex, 10);
                    damageActor(0, i, 0);
                }
                break;
            }
        }
    }

    /**
     * The last enemy moves into slot i, and if it was the held target, targetIndex follows it.
     * When the group becomes empty nothing is copied.
     */
    public final void removeEnemy(int i)
    {
        enemyCount--;
        activeCount--;
        if(enemyCount > 0)
        {
            enemyX[i] = enemyX[enemyCount];
            enemyY[i] = enemyY[enemyCount];
            enemyDrift[i] = enemyDrift[enemyCount];
            enemySpeed[i] = enemySpeed[enemyCount];
            enemyPhase[i] = enemyPhase[enemyCount];
            enemyDirection[i] = enemyDirection[enemyCount];
            enemyHealth[i] = enemyHealth[enemyCount];
            enemyState[i] = enemyState[enemyCount];
            enemyTimer[i] = enemyTimer[enemyCount];
            if(targetType == 0 & targetIndex == enemyCount)
                targetIndex = i;
        }
    }

    /**
     * Spawns six foot soldiers, all with 60 health, in rows 24, 48 and 72 px above the floor.
     * Three come from 88 px left of the screen facing right. The other three come from 88 px right
     * of it facing left, unless that would put them within 32 px of the stage end, in which case
     * they also come from the left, 24 px further out.
     */
    public final void spawnEnemies()
    {
        enemyCount = 6;
        activeCount += 6;
        for(int i = 0; i < 6; i++)
        {
            enemyDrift[i] = 0;
            enemySpeed[i] = 0;
            enemyPhase[i] = 0;
            enemyHealth[i] = 60;
            enemyState[i] = 0;
            enemyTimer[i] = -1;
        }
        enemyX[0] = cameraX - 88;
        enemyX[1] = cameraX - 88;
        enemyX[2] = cameraX - 88;
        enemyY[0] = maxY - 24;
        enemyY[1] = maxY - 48;
        enemyY[2] = maxY - 72;
        enemyDirection[0] = 1;
        enemyDirection[1] = 1;
        enemyDirection[2] = 1;
        // Example: cameraX 100 with pixelWidth 400 gives 100 + 296 = 396 < 400, so the second trio
        // starts at x 364.
        if(cameraX + 176 + 88 + 32 < pixelWidth)
        {
            enemyX[3] = cameraX + 176 + 88;
            enemyX[4] = cameraX + 176 + 88;
            enemyX[5] = cameraX + 176 + 88;
            enemyY[3] = maxY - 24;
            enemyY[4] = maxY - 48;
            enemyY[5] = maxY - 72;
            enemyDirection[3] = 0;
            enemyDirection[4] = 0;
            enemyDirection[5] = 0;
            return;
        }
        enemyX[3] = cameraX - 88 - 24;
        enemyX[4] = cameraX - 88 - 24;
        enemyX[5] = cameraX - 88 - 24;
        enemyY[3] = maxY - 24;
        enemyY[4] = maxY - 48;
        enemyY[5] = maxY - 72;
        enemyDirection[3] = 1;
        enemyDirection[4] = 1;
        enemyDirection[5] = 1;
    }

    /**
     * Picks a frame for the state, draws the body, then its weapon piece from soldierKnifeImage/14, then at
     * most one effect. Only frames 0..6 have weapon pieces; frame 7 uses the dead sheet instead.
     */
    public final void drawEnemy(Graphics g, int i)
    {
        int x = enemyX[i] - cameraX;
        int y = enemyY[i] - cameraY;
        int frame = 0;
        int fx = -1;
        switch(enemyState[i])
        {
        case 0:
            frame = 0;
            break;

        // Walk cycle from the timer: (timer / 4) % 4 maps 0, 1, 2, 3 to frames 2, 1, 3, 1.
        case 1:
            frame = (enemyTimer[i] / 4) % 4;
            if(frame == 0)
                frame = 2;
            else if(frame == 1)
                frame = 1;
            else if(frame == 2)
                frame = 3;
            else if(frame == 3)
                frame = 1;
            break;

        case 2:
            // Wind-up: frame 0 while 4 or more ticks remain, then 4 at timer 3 and 2, and 5 at 1
            // and 0.
            if(enemyTimer[i] >= 4)
                frame = 0;
            else if(enemyTimer[i] == 0 || enemyTimer[i] == 1)
                frame = 5;
            else if(enemyTimer[i] == 2 || enemyTimer[i] == 3)
                frame = 4;
            break;

        case 3:
            frame = 6;
            fx = enemyTimer[i] > 3 ? 1 : 0;
            break;

        case 4:
        case 5:
            frame = 7;
            break;

        case 6:
            frame = 6;
            y += enemyDrift[i];
            break;

        case 7:
            // A held actor is drawn at the hero's hand, 16 px to his facing side and 5 px up,
            // whatever its own position. Blood shows at hero timers 14..15 and 12..13.
            frame = 6;
            x = (heroX + (heroFacing == 1 ? 16 : -16)) - cameraX;
            y = heroY - 5 - cameraY;
            if(stateTimer / 2 == 7)
                fx = 1;
            else if(stateTimer / 2 == 6)
                fx = 0;
            break;

        case 8:
        {
            frame = 6;
            y += enemyDrift[i];
            // A thrown actor follows the hero's swing: 20 px toward his facing at j 12 and 26 px
            // from j 11 to 1, with blood alternating between its two frames from j 9 down to 2.
            int half = stateTimer >> 1;
            if(half == 12)
                x += heroFacing == 1 ? 20 : -20;
            else if(half == 11)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 6 || half == 10)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 5 || half == 9)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 4 || half == 8)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 3 || half == 7)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 2)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 1)
                x += heroFacing == 1 ? 26 : -26;
            break;
        }

        case 9:
            frame = 6;
            y += enemyDrift[i];
            fx = enemyTimer[i] > 1 ? 1 : 0;
            break;
        }
        int ww = enemyWidth[frame];
        int hh = enemyHeight[frame];
        int offX = enemyOffsetX[frame];
        int offY = enemyOffsetY[frame];
        // Same bottom-centring as the hero: a 43-px frame moves x by (16 - 43) / 2 = -13.
        int dx = x + (16 - ww) / 2;
        int dy = y + (16 - hh);
        g.setClip(dx, dy, ww, hh);
        if(enemyDirection[i] == 0)
        {
            if(frame == 7)
            {
                g.drawImage(GameData.soldierDeadImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(GameData.soldierImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
                int fw = enemyFxWidth[frame];
                int fh = enemyFxHeight[frame];
                // The weapon piece's right edge sits enemyFxOffsetX px into the frame. For frame 0
                // the 8×24 piece spans dx-4..dx+4 horizontally and ends 28 px below the frame's
                // top.
                int fxX = dx + enemyFxOffsetX[frame] - fw;
                int fxY = dy + enemyFxOffsetY[frame] - fh;
                g.setClip(fxX, fxY, fw, fh);
                g.drawImage(GameData.soldierKnifeImage, fxX - enemyFxSubOffsetX[frame], fxY - enemyFxSubOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            }
        } else
        if(enemyDirection[i] == 1)
        {
            if(frame == 7)
            {
                g.drawImage(GameData.soldierDeadMirrorImage, dx - (GameData.soldierDeadMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(GameData.soldierMirrorImage, dx - (GameData.soldierMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
                int fw = enemyFxWidth[frame];
                int fh = enemyFxHeight[frame];
                // The mirrored piece starts ww - enemyFxOffsetX px into the frame, the reflection
                // of the unmirrored right edge.
                int fxX = dx + (ww - enemyFxOffsetX[frame]);
                int fxY = dy + enemyFxOffsetY[frame] - fh;
                g.setClip(fxX, fxY, fw, fh);
                g.drawImage(GameData.soldierKnifeMirrorImage, fxX - (GameData.soldierKnifeMirrorImage.getWidth() - enemyFxSubOffsetX[frame] - fw), fxY - enemyFxSubOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            }
        }
        // At most one effect is drawn, checked in this order: blood on the stagger or held frame,
        // the impact flash during the first 3 ticks of knockback, dust late in flight, then dust
        // while dying. dx + ww - 12 - 19 reflects the 19-px blood frame placed at dx + 12.
        if(frame == 6 & fx != -1)
        {
            if(enemyDirection[i] == 0)
            {
                drawBlood(g, fx, dx + 12, dy + 2, enemyDirection[i]);
                return;
            }
            drawBlood(g, fx, dx + ww - 12 - 19, dy + 2, enemyDirection[i]);
            return;
        }
        if(enemyState[i] == 6 & enemyTimer[i] > 3)
        {
            drawCollide(g, dx + 12, dy + 9);
            return;
        }
        if(enemyState[i] == 9 & enemyPhase[i] > 4)
        {
            // Dust frame 1 at phases 5 and 6, and the larger frame 0 at 7 and 8 near landing.
            drawDust(g, enemyPhase[i] > 6 ? 0 : 1, dx + 12, dy + hh - 16);
            return;
        }
        if(enemyState[i] == 4)
        {
            // Dying shows large dust at both feet for timers 12..10, small dust for 9..7, then
            // nothing.
            if(enemyTimer[i] > 9)
            {
                drawDust(g, 0, dx, dy + hh - 16);
                drawDust(g, 0, dx + ww - 24, dy + hh - 16);
                return;
            }
            if(enemyTimer[i] > 6)
            {
                drawDust(g, 1, dx, dy + hh - 16);
                drawDust(g, 1, dx + ww - 24, dy + hh - 16);
            }
        }
    }

    /**
     * Archer AI. Idle, stagger, knockback, flight and dying work as in updateEnemies, but archers
     * keep their distance and shoot arrows.
     */
    public final void updateSoldiers()
    {
        for(int i = 0; i < soldierCount; i++)
        {
            if(!isActiveX(soldierX[i]))
                continue;
            if(soldierTimer[i] > -1)
                soldierTimer[i]--;
            switch(soldierState[i])
            {
            case 0:
                // Close contact is tested against the archer's own footprint, not a strip ahead of
                // it.
                if(rectsOverlap(heroX, heroY, 18, 6, soldierX[i], soldierY[i], 18, 6))
                {
                    soldierState[i] = 2;
                    soldierTimer[i] = 6;
                    break;
                }
                if(soldierTimer[i] < 0)
                {
                    int roll = randomInt(300);
                    if(roll < 100)
                    {
                        soldierTimer[i] = 30;
                        break;
                    }
                    if(roll < 200)
                    {
                        soldierState[i] = 1;
                        soldierTimer[i] = 300;
                        break;
                    }
                    soldierState[i] = 2;
                    soldierTimer[i] = 6;
                }
                break;

            case 1:
                soldierDirection[i] = directionToHero(soldierX[i]);
                if(soldierTimer[i] < 0)
                {
                    if(randomInt(100) > 50)
                    {
                        soldierState[i] = 0;
                        soldierTimer[i] = 30;
                        break;
                    }
                    soldierState[i] = 2;
                    soldierTimer[i] = 6;
                    break;
                }
                // Closes to within 70 px horizontally, then lines up within 4 px vertically, 2 px
                // per tick and one axis at a time. Once both hold, it shoots at once instead of
                // waiting for the timer.
                if(heroX - soldierX[i] > 70)
                {
                    soldierX[i] += 2;
                    break;
                }
                if(heroX - soldierX[i] < -70)
                {
                    soldierX[i] -= 2;
                    break;
                }
                if(heroY - soldierY[i] > 4)
                {
                    soldierY[i] += 2;
                    break;
                }
                if(heroY - soldierY[i] < -4)
                {
                    soldierY[i] -= 2;
                    break;
                }
                soldierState[i] = 2;
                soldierTimer[i] = 6;
                break;

            case 2:
                if(soldierTimer[i] < 0)
                {
                    // The arrow starts 29 px ahead when facing left or just past the footprint
                    // when facing right, 28 px above its ground line, moving 10 px per tick. The
                    // array is not bounds-checked here, so its length caps how many arrows can be
                    // alive.
                    arrowX[arrowCount] = soldierDirection[i] == 0 ? soldierX[i] - 29 : soldierX[i] + 16;
                    arrowY[arrowCount] = soldierY[i] + 2;
                    arrowVy[arrowCount] = -28;
                    arrowVx[arrowCount] = soldierDirection[i] == 0 ? -10 : 10;
                    arrowTicks[arrowCount] = 0;
                    arrowCount++;
                    soldierState[i] = 0;
                    soldierTimer[i] = 30;
                }
                break;

            case 3:
                if(soldierTimer[i] < 0)
                {
                    soldierState[i] = 0;
                    soldierTimer[i] = 30;
                }
                break;

            case 4:
                if(soldierTimer[i] < 0)
                {
                    removeSoldier(i);
                    i--;
                }
                break;

            case 5:
                if(soldierTimer[i] < 0)
                {
                    soldierState[i] = 0;
                    soldierTimer[i] = 10;
                }
                break;

            case 6:
                if(soldierX[i] - cameraX + 16 >= 8 & soldierX[i] - cameraX < 168)
                    soldierX[i] += soldierSpeed[i];
                if(soldierTimer[i] < 0)
                {
                    if(soldierHealth[i] < 0)
                    {
                        soldierState[i] = 4;
                        soldierTimer[i] = 12;
                        break;
                    }
                    soldierState[i] = 5;
                    soldierTimer[i] = 12;
                }
                break;

            case 9:
                if(soldierX[i] - cameraX + 16 >= 8 & soldierX[i] - cameraX < 168)
                    soldierX[i] += soldierSpeed[i];
                soldierDrift[i] += soldierPhase[i];
                soldierPhase[i]++;
                if(soldierPhase[i] != -7 && soldierPhase[i] != 7)
                {
                    if(soldierPhase[i] == 8)
                        damageActor(1, i, 0);
                    break;
                }
                findTarget(1, i, soldierX[i] - 12, soldierY[i] - 12, 40, 40, false);
                if(hitType != -1 & hitIndex != -1)
                {
                    damageActor(hitType, hitIndex, 10);
                    damageActor(1, i, 0);
                }
                break;
            }
        }
    }

    public final void removeSoldier(int i)
    {
        soldierCount--;
        activeCount--;
        if(soldierCount > 0)
        {
            soldierX[i] = soldierX[soldierCount];
            soldierY[i] = soldierY[soldierCount];
            soldierDrift[i] = soldierDrift[soldierCount];
            soldierSpeed[i] = soldierSpeed[soldierCount];
            soldierPhase[i] = soldierPhase[soldierCount];
            soldierDirection[i] = soldierDirection[soldierCount];
            soldierHealth[i] = soldierHealth[soldierCount];
            soldierState[i] = soldierState[soldierCount];
            soldierTimer[i] = soldierTimer[soldierCount];
            if(targetType == 1 & targetIndex == soldierCount)
                targetIndex = i;
        }
    }

    public final void spawnSoldiers()
    {
        soldierCount = 6;
        activeCount += 6;
        for(int i = 0; i < 6; i++)
        {
            soldierDrift[i] = 0;
            soldierSpeed[i] = 0;
            soldierPhase[i] = 0;
            soldierHealth[i] = 80;
            soldierState[i] = 0;
            soldierTimer[i] = -1;
        }
        soldierX[0] = cameraX - 88;
        soldierX[1] = cameraX - 88;
        soldierX[2] = cameraX - 88;
        soldierY[0] = maxY - 24;
        soldierY[1] = maxY - 48;
        soldierY[2] = maxY - 72;
        soldierDirection[0] = 1;
        soldierDirection[1] = 1;
        soldierDirection[2] = 1;
        if(cameraX + 176 + 88 + 32 < pixelWidth)
        {
            soldierX[3] = cameraX + 176 + 88;
            soldierX[4] = cameraX + 176 + 88;
            soldierX[5] = cameraX + 176 + 88;
            soldierY[3] = maxY - 24;
            soldierY[4] = maxY - 48;
            soldierY[5] = maxY - 72;
            soldierDirection[3] = 0;
            soldierDirection[4] = 0;
            soldierDirection[5] = 0;
            return;
        }
        soldierX[3] = cameraX - 88 - 24;
        soldierX[4] = cameraX - 88 - 24;
        soldierX[5] = cameraX - 88 - 24;
        soldierY[3] = maxY - 24;
        soldierY[4] = maxY - 48;
        soldierY[5] = maxY - 72;
        soldierDirection[3] = 1;
        soldierDirection[4] = 1;
        soldierDirection[5] = 1;
    }

    /**
     * Same layout as drawEnemy using the archer sheets, without a weapon piece. Idle uses frame 3,
     * the walk cycle maps 0..3 to frames 0, 1, 0, 2, and the wind-up goes 0, 3, 4.
     */
    public final void drawSoldier(Graphics g, int i)
    {
        int x = soldierX[i] - cameraX;
        int y = soldierY[i] - cameraY;
        int frame = 0;
        int fx = -1;
        switch(soldierState[i])
        {
        case 0:
            frame = 3;
            break;

        case 1:
            frame = (soldierTimer[i] / 4) % 4;
            if(frame == 0)
                frame = 0;
            else if(frame == 1)
                frame = 1;
            else if(frame == 2)
                frame = 0;
            else if(frame == 3)
                frame = 2;
            break;

        case 2:
            if(soldierTimer[i] >= 4)
                frame = 0;
            else if(soldierTimer[i] == 0 || soldierTimer[i] == 1)
                frame = 4;
            else if(soldierTimer[i] == 2 || soldierTimer[i] == 3)
                frame = 3;
            break;

        case 3:
            frame = 5;
            fx = soldierTimer[i] > 1 ? 1 : 0;
            break;

        case 4:
        case 5:
            frame = 6;
            break;

        case 6:
            frame = 5;
            y += soldierDrift[i];
            break;

        case 7:
            frame = 5;
            x = (heroX + (heroFacing == 1 ? 16 : -16)) - cameraX;
            y = heroY - 5 - cameraY;
            if(stateTimer / 2 == 7)
                fx = 1;
            else if(stateTimer / 2 == 6)
                fx = 0;
            break;

        case 8:
        {
            frame = 5;
            y += soldierDrift[i];
            int half = stateTimer >> 1;
            if(half == 12)
                x += heroFacing == 1 ? 20 : -20;
            else if(half == 11)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 6 || half == 10)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 5 || half == 9)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 4 || half == 8)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 3 || half == 7)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 2)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 1)
                x += heroFacing == 1 ? 26 : -26;
            break;
        }

        case 9:
            frame = 5;
            y += soldierDrift[i];
            fx = soldierTimer[i] > 3 ? 1 : 0;
            break;
        }
        int ww = soldierWidth[frame];
        int hh = soldierHeight[frame];
        int offX = soldierOffsetX[frame];
        int offY = soldierOffsetY[frame];
        int dx = x + (16 - ww) / 2;
        int dy = y + (16 - hh);
        g.setClip(dx, dy, ww, hh);
        if(soldierDirection[i] == 0)
            g.drawImage(GameData.archerImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
        else
        if(soldierDirection[i] == 1)
            g.drawImage(GameData.archerMirrorImage, dx - (GameData.archerMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
        // Blood sits 2 px above the frame top, mirrored with the 19-px blood width as for the foot
        // soldiers.
        if(frame == 5 & fx != -1)
        {
            if(soldierDirection[i] == 0)
            {
                drawBlood(g, fx, dx + 12, dy - 2, soldierDirection[i]);
                return;
            }
            drawBlood(g, fx, dx + ww - 12 - 19, dy - 2, soldierDirection[i]);
            return;
        }
        if(soldierState[i] == 6 & soldierTimer[i] > 3)
        {
            drawCollide(g, dx + 12, dy + 5);
            return;
        }
        if(soldierState[i] == 9 & soldierPhase[i] > 4)
        {
            drawDust(g, soldierPhase[i] > 6 ? 0 : 1, dx + 12, dy + hh - 16);
            return;
        }
        if(soldierState[i] == 4)
        {
            if(soldierTimer[i] > 9)
            {
                drawDust(g, 0, dx, dy + hh - 16);
                drawDust(g, 0, dx + ww - 24, dy + hh - 16);
                return;
            }
            if(soldierTimer[i] > 6)
            {
                drawDust(g, 1, dx, dy + hh - 16);
                drawDust(g, 1, dx + ww - 24, dy + hh - 16);
            }
        }
    }

    /**
     * Height starts at -28 and each tick adds ticks / 2 (0, 1, 1, 2, 2, ...). The total is 25
     * after 10 ticks and 30 after 11, so an arrow lands on its 11th tick, 110 px from where it
     * left. Hits are tested on the ground line arrowY, not at the drawn height.
     */
    public final void updateArrows()
    {
        for(int i = 0; i < arrowCount; i++)
        {
            arrowTicks[i]++;
            arrowX[i] += arrowVx[i];
            arrowVy[i] += arrowTicks[i] >> 1;
            // Any contact ends the arrow, even when the hero is in a state that takes no damage.
            // An arrow moving right counts as direction 1, so a hurt hero turns left toward the
            // archer.
            if(hitHero(10, arrowVx[i] > 0 ? 1 : 0, arrowX[i], arrowY[i], 20, 4))
            {
                arrowX[i] = -1;
                arrowY[i] = -1;
            } else
            {
                int sx = arrowX[i] - cameraX;
                // Also dropped once it is off screen, with 29 px of slack on the left, or has
                // landed.
                if(sx + 29 < 0 || sx >= 176 || arrowVy[i] >= 0)
                {
                    arrowX[i] = -1;
                    arrowY[i] = -1;
                }
            }
        }
        // Second pass: marked arrows are removed by moving the last one into their slot, and i
        // steps back to check the arrow that moved in.
        for(int i = 0; i < arrowCount; i++)
        {
            if(arrowX[i] == -1)
            {
                arrowCount--;
                arrowX[i] = arrowX[arrowCount];
                arrowY[i] = arrowY[arrowCount];
                arrowVy[i] = arrowVy[arrowCount];
                arrowVx[i] = arrowVx[arrowCount];
                arrowTicks[i] = arrowTicks[arrowCount];
                i--;
            }
        }
    }

    public final void drawArrow(Graphics g, int i)
    {
        int frame;
        // The frame follows height: above 22 px the widest frame 3, then 2 above 16, 1 above 8,
        // and 0 near the ground.
        if(arrowVy[i] < -22)
            frame = 3;
        else if(arrowVy[i] < -16)
            frame = 2;
        else if(arrowVy[i] < -8)
            frame = 1;
        else
            frame = 0;
        int ww = arrowWidth[frame];
        int hh = arrowHeight[frame];
        int offX = arrowOffsetX[frame];
        int offY = arrowOffsetY[frame];
        int dx = arrowX[i] - cameraX;
        // Drawn at the ground line plus the negative height.
        int dy = arrowY[i] + arrowVy[i] - cameraY;
        g.setClip(dx, dy, ww, hh);
        if(arrowVx[i] < 0)
        {
            g.drawImage(GameData.archerArrowImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if(arrowVx[i] > 0)
            g.drawImage(GameData.archerArrowMirrorImage, dx - (GameData.archerArrowMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Strongman AI. It resembles the foot soldiers, with a 25-px reach and 10-tick waits, and adds
     * a straight-line charge when the hero is more than 72 px away.
     */
    public final void updateBosses()
    {
        for(int i = 0; i < bossCount; i++)
        {
            if(!isActiveX(bossX[i]))
                continue;
            if(bossTimer[i] > -1)
                bossTimer[i]--;
            switch(bossState[i])
            {
            case 0:
                if(rectsOverlap(heroX, heroY, 18, 6, bossDirection[i] == 0 ? bossX[i] - 25 : bossX[i] + 16, bossY[i], 25, 6))
                {
                    bossDirection[i] = heroX < bossX[i] ? 0 : 1;
                    bossState[i] = 2;
                    bossTimer[i] = 6;
                    break;
                }
                if(bossTimer[i] < 0)
                {
                    // A distant hero triggers a charge on 10 of 21 rolls. The boss must be fully
                    // on screen and inside the walkable band; otherwise its timer is set to -1 so
                    // it rolls again next tick.
                    if(GameData.abs(heroX - bossX[i]) > 72 & randomInt(20) > 10)
                    {
                        if(bossX[i] - cameraX >= 0 & bossX[i] + 16 - cameraX < 176 & bossY[i] >= minY & bossY[i] + 16 < maxY)
                        {
                            int dx = heroX - bossX[i];
                            int dy = heroY - bossY[i];
                            // Halves the offset until both parts are within 6. dx 120 and dy -20
                            // become 60,-10; 30,-5; 15,-3; 7,-2; 3,-1. The arithmetic shift leaves
                            // negatives at -1 rather than 0, so the loop still ends.
                            for(; GameData.abs(dx) > 6 || GameData.abs(dy) > 6; dx >>= 1, dy >>= 1) {}
                            bossSpeedX[i] = dx;
                            bossSpeedY[i] = dy;
                            bossDirection[i] = directionToHero(bossX[i]);
                            bossState[i] = 10;
                            bossTimer[i] = 300;
                            break;
                        }
                        bossTimer[i] = -1;
                        break;
                    }
                    int roll = randomInt(300);
                    if(roll < 100)
                    {
                        bossTimer[i] = 10;
                        break;
                    }
                    if(roll < 200)
                    {
                        bossState[i] = 1;
                        bossTimer[i] = 300;
                        break;
                    }
                    bossDirection[i] = heroX < bossX[i] ? 0 : 1;
                    bossState[i] = 2;
                    bossTimer[i] = 6;
                }
                break;

            case 1:
                bossDirection[i] = directionToHero(bossX[i]);
                if(rectsOverlap(heroX, heroY, 18, 6, bossDirection[i] == 0 ? bossX[i] - 25 : bossX[i] + 16, bossY[i], 25, 6))
                {
                    bossDirection[i] = heroX < bossX[i] ? 0 : 1;
                    bossState[i] = 2;
                    bossTimer[i] = 6;
                    break;
                }
                if(bossTimer[i] < 0)
                {
                    if(randomInt(100) > 50)
                    {
                        bossState[i] = 0;
                        bossTimer[i] = 10;
                        break;
                    }
                    bossState[i] = 2;
                    bossTimer[i] = 6;
                    break;
                }
                stepTowardHero(bossX[i], bossY[i], 16);
                bossX[i] = clampedX;
                bossY[i] = clampedY;
                break;

            case 2:
                if(bossTimer[i] < 0)
                {
                    // The close blow deals bossShotSpeed[bossVariant], 10 or 20.
                    hitHero(bossShotSpeed[bossVariant], bossDirection[i], bossX[i] + (bossDirection[i] == 0 ? -16 : 16), bossY[i], 16, 16);
                    bossState[i] = 0;
                    bossTimer[i] = 10;
                }
                break;

            case 3:
                if(bossTimer[i] < 0)
                {
                    bossState[i] = 0;
                    bossTimer[i] = 10;
                }
                break;

            case 4:
                if(bossTimer[i] < 0)
                {
                    removeBoss(i);
                    i--;
                }
                break;

            case 5:
                if(bossTimer[i] < 0)
                {
                    bossState[i] = 0;
                    bossTimer[i] = 10;
                }
                break;

            case 6:
                if(bossX[i] - cameraX + 16 >= 8 & bossX[i] - cameraX < 168)
                    bossX[i] += bossSpeedX[i];
                if(bossTimer[i] < 0)
                {
                    if(bossHealth[i] < 0)
                    {
                        bossState[i] = 4;
                        bossTimer[i] = 12;
                        break;
                    }
                    bossState[i] = 5;
                    bossTimer[i] = 12;
                }
                break;

            case 9:
                if(bossX[i] - cameraX + 16 >= 8 & bossX[i] - cameraX < 168)
                    bossX[i] += bossSpeedX[i];
                // While airborne the strongman uses bossSpeedY as the vertical velocity the other
                // groups keep in their phase arrays.
                bossDrift[i] += bossSpeedY[i];
                bossSpeedY[i]++;
                if(bossSpeedY[i] != -7 && bossSpeedY[i] != 7)
                {
                    if(bossSpeedY[i] == 8)
                        damageActor(4, i, 0);
                    break;
                }
                findTarget(4, i, bossX[i] - 12, bossY[i] - 12, 40, 40, false);
                if(hitType != -1 & hitIndex != -1)
                {
                    damageActor(hitType, hitIndex, 10);
                    damageActor(4, i, 0);
                }
                break;

            case 10:
            {
                // Each tick first tests an 8×8 box in the middle of the footprint against the
                // hero. Contact, hurt or not, switches to state 11, which keeps the same velocity
                // without testing again. Either state stops when the next step would leave the
                // screen or band.
                if(hitHero(bossShotRange[bossVariant], bossDirection[i], bossX[i] + 4, bossY[i] + 4, 8, 8))
                {
                    bossState[i] = 11;
                    bossTimer[i] = 300;
                    break;
                }
                int nx = bossX[i] + bossSpeedX[i];
                int ny = bossY[i] + bossSpeedY[i];
                if(nx - cameraX >= 0 && nx + 16 - cameraX < 176 && ny >= minY && ny + 16 < maxY)
                {
                    bossX[i] = nx;
                    bossY[i] = ny;
                    break;
                }
                bossState[i] = 0;
                bossTimer[i] = 10;
                break;
            }

            case 11:
            {
                int nx = bossX[i] + bossSpeedX[i];
                int ny = bossY[i] + bossSpeedY[i];
                if(nx - cameraX >= 0 && nx + 16 - cameraX < 176 && ny >= minY && ny + 16 < maxY)
                {
                    bossX[i] = nx;
                    bossY[i] = ny;
                    break;
                }
                bossState[i] = 0;
                bossTimer[i] = 10;
                break;
            }
            }
        }
    }

    /**
     * The last strongman moves into slot i, and targetIndex follows it when it was the held
     * target.
     */
    public final void removeBoss(int i)
    {
        bossCount--;
        activeCount--;
        if(bossCount > 0)
        {
            bossX[i] = bossX[bossCount];
            bossY[i] = bossY[bossCount];
            bossDrift[i] = bossDrift[bossCount];
            bossSpeedX[i] = bossSpeedX[bossCount];
            bossSpeedY[i] = bossSpeedY[bossCount];
            bossDirection[i] = bossDirection[bossCount];
            bossHealth[i] = bossHealth[bossCount];
            bossState[i] = bossState[bossCount];
            bossTimer[i] = bossTimer[bossCount];
            if(targetType == 4 & targetIndex == bossCount)
                targetIndex = i;
        }
    }

    public final void drawBoss(Graphics g, int i)
    {
        int x = bossX[i] - cameraX;
        int y = bossY[i] - cameraY;
        int frame = 0;
        int fx = -1;
        switch(bossState[i])
        {
        case 0:
            frame = 0;
            break;

        // The walk cycle also plays during both charge states, mapping 0..3 to frames 3, 1, 2, 1.
        case 1:
        case 10:
        case 11:
            frame = (bossTimer[i] / 4) % 4;
            if(frame == 0)
                frame = 3;
            else if(frame == 1)
                frame = 1;
            else if(frame == 2)
                frame = 2;
            else if(frame == 3)
                frame = 1;
            break;

        case 2:
            // Wind-up: frame 0 with 4 or more ticks left, then 3 at timer 3 and 2, and 4 at 1 and
            // 0.
            if(bossTimer[i] >= 4)
                frame = 0;
            else if(bossTimer[i] == 0 || bossTimer[i] == 1)
                frame = 4;
            else if(bossTimer[i] == 2 || bossTimer[i] == 3)
                frame = 3;
            break;

        case 3:
            frame = 5;
            fx = bossTimer[i] > 3 ? 1 : 0;
            break;

        case 4:
        case 5:
            frame = 6;
            break;

        case 6:
            frame = 5;
            y += bossDrift[i];
            break;

        case 7:
            frame = 5;
            x = (heroX + (heroFacing == 1 ? 16 : -16)) - cameraX;
            y = heroY - 5 - cameraY;
            if(stateTimer / 2 == 7)
                fx = 1;
            else if(stateTimer / 2 == 6)
                fx = 0;
            break;

        case 8:
        {
            frame = 5;
            y += bossDrift[i];
            int half = stateTimer >> 1;
            if(half == 12)
                x += heroFacing == 1 ? 20 : -20;
            else if(half == 11)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 6 || half == 10)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 5 || half == 9)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 4 || half == 8)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 3 || half == 7)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 2)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 1)
                x += heroFacing == 1 ? 26 : -26;
            break;
        }

        case 9:
            frame = 5;
            y += bossDrift[i];
            fx = bossTimer[i] > 1 ? 1 : 0;
            break;
        }
        int ww = bossWidth[frame];
        int hh = bossHeight[frame];
        int offX = bossOffsetX[frame];
        int offY = bossOffsetY[frame];
        int dx = x + (16 - ww) / 2;
        int dy = y + (16 - hh);
        g.setClip(dx, dy, ww, hh);
        if(bossDirection[i] == 0)
        {
            if(frame == 6)
                g.drawImage(GameData.strongmanDeadImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(GameData.strongmanImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
        } else
        if(bossDirection[i] == 1)
        {
            if(frame == 6)
                g.drawImage(GameData.strongmanDeadMirrorImage, dx - (GameData.strongmanDeadMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(GameData.strongmanMirrorImage, dx - (GameData.strongmanMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
        }
        if(frame == 5 & fx != -1)
        {
            if(bossDirection[i] == 0)
            {
                // Blood sits 3 px in from the frame's facing side and 2 px above its top.
                drawBlood(g, fx, dx + 3, dy - 2, bossDirection[i]);
                return;
            }
            drawBlood(g, fx, dx + ww - 3 - 19, dy - 2, bossDirection[i]);
            return;
        }
        if(bossState[i] == 6 & bossTimer[i] > 3)
        {
            drawCollide(g, dx + 12, dy + 9);
            return;
        }
        if(bossState[i] == 9 & bossSpeedY[i] > 4)
        {
            drawDust(g, bossSpeedY[i] > 6 ? 0 : 1, dx + 12, dy + hh - 16);
            return;
        }
        if(bossState[i] != 10 && bossState[i] != 11)
        {
            if(bossState[i] == 4)
            {
                if(bossTimer[i] > 9)
                {
                    drawDust(g, 0, dx, dy + hh - 16);
                    drawDust(g, 0, dx + ww - 24, dy + hh - 16);
                    return;
                }
                if(bossTimer[i] > 6)
                {
                    drawDust(g, 1, dx, dy + hh - 16);
                    drawDust(g, 1, dx + ww - 24, dy + hh - 16);
                }
            }
        } else
        {
            // dust trail every other pair of ticks while charging
            if((GameData.abs(bossTimer[i]) >> 1) % 2 == 1)
            {
                drawDust(g, 1, dx + 12, dy + hh - 16);
                return;
            }
        }
    }

    /**
     * Officer AI with a 60-px reach. A hero within reach is met with a normal 6-tick blow or the
     * 8-tick state-12 blow, each about half the time; the idle and walk rolls match the foot
     * soldiers.
     */
    public final void updateGenerals()
    {
        for(int i = 0; i < generalCount; i++)
        {
            if(!isActiveX(generalX[i]))
                continue;
            if(generalTimer[i] > -1)
                generalTimer[i]--;
            switch(generalState[i])
            {
            case 0:
                if(rectsOverlap(heroX, heroY, 18, 6, generalDirection[i] == 0 ? generalX[i] - 60 : generalX[i] + 16, generalY[i], 60, 6))
                {
                    if(randomInt(100) > 50)
                    {
                        generalState[i] = 2;
                        generalTimer[i] = 6;
                        break;
                    }
                    generalState[i] = 12;
                    generalTimer[i] = 8;
                    break;
                }
                if(generalTimer[i] < 0)
                {
                    int roll = randomInt(300);
                    if(roll < 100)
                    {
                        generalTimer[i] = 30;
                        break;
                    }
                    if(roll < 200)
                    {
                        generalState[i] = 1;
                        generalTimer[i] = 300;
                        break;
                    }
                    generalState[i] = 2;
                    generalTimer[i] = 6;
                }
                break;

            case 1:
                generalDirection[i] = directionToHero(generalX[i]);
                // While walking, the reach strips are 4 px tall instead of 6.
                if(rectsOverlap(heroX, heroY, 18, 4, generalDirection[i] == 0 ? generalX[i] - 60 : generalX[i] + 16, generalY[i], 60, 4))
                {
                    generalState[i] = 2;
                    generalTimer[i] = 6;
                    break;
                }
                if(generalTimer[i] < 0)
                {
                    if(randomInt(100) > 50)
                    {
                        generalState[i] = 0;
                        generalTimer[i] = 30;
                        break;
                    }
                    generalState[i] = 2;
                    generalTimer[i] = 6;
                    break;
                }
                stepTowardHero(generalX[i], generalY[i], 60);
                generalX[i] = clampedX;
                generalY[i] = clampedY;
                break;

            case 2:
                if(generalTimer[i] < 0)
                {
                    // The blow covers a 60×16 box on the facing side, dealing
                    // generalShotSpeed[generalVariant].
                    hitHero(generalShotSpeed[generalVariant], generalDirection[i], generalX[i] + (generalDirection[i] == 0 ? -60 : 16), generalY[i], 60, 16);
                    generalState[i] = 0;
                    generalTimer[i] = 30;
                }
                break;

            case 3:
                if(generalTimer[i] < 0)
                {
                    generalState[i] = 0;
                    generalTimer[i] = 30;
                }
                break;

            case 4:
                if(generalTimer[i] < 0)
                {
                    removeGeneral(i);
                    i--;
                }
                break;

            case 5:
                if(generalTimer[i] < 0)
                {
                    generalState[i] = 0;
                    generalTimer[i] = 10;
                }
                break;

            case 6:
                if(generalX[i] - cameraX + 16 >= 8 & generalX[i] - cameraX < 168)
                    generalX[i] += generalSpeed[i];
                if(generalTimer[i] < 0)
                {
                    if(generalHealth[i] < 0)
                    {
                        generalState[i] = 4;
                        generalTimer[i] = 12;
                        break;
                    }
                    generalState[i] = 5;
                    generalTimer[i] = 12;
                }
                break;

            case 9:
                if(generalX[i] - cameraX + 16 >= 8 & generalX[i] - cameraX < 168)
                    generalX[i] += generalSpeed[i];
                generalDrift[i] += generalPhase[i];
                generalPhase[i]++;
                if(generalPhase[i] != -7 && generalPhase[i] != 7)
                {
                    if(generalPhase[i] == 8)
                        damageActor(5, i, 0);
                    break;
                }
                findTarget(5, i, generalX[i] - 12, generalY[i] - 12, 40, 40, false);
                if(hitType != -1 & hitIndex != -1)
                {
                    damageActor(hitType, hitIndex, 10);
                    damageActor(5, i, 0);
                }
                break;

            case 12:
                if(generalTimer[i] < 0)
                {
                    // The state-12 blow uses the same box at three times the damage: 30 or 60.
                    hitHero(generalShotSpeed[generalVariant] * 3, generalDirection[i], generalX[i] + (generalDirection[i] == 0 ? -60 : 16), generalY[i], 60, 16);
                    generalState[i] = 0;
                    generalTimer[i] = 30;
                }
                break;
            }
        }
    }

    public final void removeGeneral(int i)
    {
        generalCount--;
        activeCount--;
        if(generalCount > 0)
        {
            generalX[i] = generalX[generalCount];
            generalY[i] = generalY[generalCount];
            generalDrift[i] = generalDrift[generalCount];
            generalSpeed[i] = generalSpeed[generalCount];
            generalPhase[i] = generalPhase[generalCount];
            generalDirection[i] = generalDirection[generalCount];
            generalHealth[i] = generalHealth[generalCount];
            generalState[i] = generalState[generalCount];
            generalTimer[i] = generalTimer[generalCount];
            if(targetType == 5 & targetIndex == generalCount)
                targetIndex = i;
        }
    }

    public final void drawGeneral(Graphics g, int i)
    {
        int x = generalX[i] - cameraX;
        int y = generalY[i] - cameraY;
        int frame = 0;
        int fx = -1;
        switch(generalState[i])
        {
        case 0:
            frame = 2;
            break;

        case 1:
            // The walk cycle maps 0..3 to frames 2, 0, 1, 0.
            frame = (generalTimer[i] / 4) % 4;
            if(frame == 0)
                frame = 2;
            else if(frame == 1)
                frame = 0;
            else if(frame == 2)
                frame = 1;
            else if(frame == 3)
                frame = 0;
            break;

        case 2:
            // The normal blow goes frame 2, then 4 at timer 3 and 2, then 3 at 1 and 0.
            if(generalTimer[i] >= 4)
                frame = 2;
            else if(generalTimer[i] == 0 || generalTimer[i] == 1)
                frame = 3;
            else if(generalTimer[i] == 2 || generalTimer[i] == 3)
                frame = 4;
            break;

        case 3:
            frame = 5;
            fx = generalTimer[i] > 3 ? 1 : 0;
            break;

        case 4:
        case 5:
            frame = 6;
            break;

        case 6:
            frame = 5;
            y += generalDrift[i];
            break;

        case 7:
            frame = 5;
            x = (heroX + (heroFacing == 1 ? 16 : -16)) - cameraX;
            y = heroY - 5 - cameraY;
            if(stateTimer / 2 == 7)
                fx = 1;
            else if(stateTimer / 2 == 6)
                fx = 0;
            break;

        case 8:
        {
            frame = 5;
            y += generalDrift[i];
            int half = stateTimer >> 1;
            if(half == 12)
                x += heroFacing == 1 ? 20 : -20;
            else if(half == 11)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 6 || half == 10)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 5 || half == 9)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 4 || half == 8)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 3 || half == 7)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 2)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 1)
                x += heroFacing == 1 ? 26 : -26;
            break;
        }

        case 9:
            frame = 5;
            y += generalDrift[i];
            fx = generalTimer[i] > 1 ? 1 : 0;
            break;

        case 12:
            // The heavy blow holds frame 2 until timer 6, then alternates 4 and 3 on odd and even
            // ticks down to 0.
            if(generalTimer[i] >= 6)
                frame = 2;
            else if(generalTimer[i] == 4 || generalTimer[i] == 2 || generalTimer[i] == 0)
                frame = 3;
            else if(generalTimer[i] == 5 || generalTimer[i] == 3 || generalTimer[i] == 1)
                frame = 4;
            break;
        }
        int ww = generalWidth[frame];
        int hh = generalHeight[frame];
        int offX = generalOffsetX[frame];
        int offY = generalOffsetY[frame];
        int dx = x + (16 - ww) / 2;
        int dy = y + (16 - hh);
        g.setClip(dx, dy, ww, hh);
        if(generalDirection[i] == 0)
        {
            // For frame 6 the sheets are swapped: direction 0 draws the mirrored officerDeadMirrorImage, and
            // direction 1 draws the base officerDeadImage.
            if(frame == 6)
            {
                g.drawImage(GameData.officerDeadMirrorImage, dx - (GameData.officerDeadMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(GameData.officerImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
                int sw = generalSubWidth[frame];
                int sh = generalSubHeight[frame];
                // The knife piece is anchored at its right and bottom edges, like the foot
                // soldiers' weapon; facing right reflects its start to ww - generalSubX.
                int sx = dx + generalSubX[frame] - sw;
                int sy = dy + generalSubY[frame] - sh;
                g.setClip(sx, sy, sw, sh);
                g.drawImage(GameData.officerKnifeImage, sx - generalSubOffsetX[frame], sy - generalSubOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            }
        } else
        if(generalDirection[i] == 1)
        {
            if(frame == 6)
            {
                g.drawImage(GameData.officerDeadImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(GameData.officerMirrorImage, dx - (GameData.officerMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
                int sw = generalSubWidth[frame];
                int sh = generalSubHeight[frame];
                int sx = dx + (ww - generalSubX[frame]);
                int sy = dy + generalSubY[frame] - sh;
                g.setClip(sx, sy, sw, sh);
                g.drawImage(GameData.officerKnifeMirrorImage, sx - (GameData.officerKnifeMirrorImage.getWidth() - generalSubOffsetX[frame] - sw), sy - generalSubOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            }
        }
        // Frames 0..2 add a second piece from the knife sheet, anchored at its top-left corner;
        // facing right reflects it within the frame width.
        if(frame == 0 || frame == 1 || frame == 2)
        {
            if(generalDirection[i] == 0)
            {
                int hw = generalHatWidth[frame];
                int hh2 = generalHatHeight[frame];
                int hx = dx + generalHatX[frame];
                int hy = dy + generalHatY[frame];
                g.setClip(hx, hy, hw, hh2);
                g.drawImage(GameData.officerKnifeImage, hx - generalHatOffsetX[frame], hy - generalHatOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            } else
            if(generalDirection[i] == 1)
            {
                int hw = generalHatWidth[frame];
                int hh2 = generalHatHeight[frame];
                int hx = dx + (ww - generalHatX[frame] - hw);
                int hy = dy + generalHatY[frame];
                g.setClip(hx, hy, hw, hh2);
                g.drawImage(GameData.officerKnifeMirrorImage, hx - (GameData.officerKnifeMirrorImage.getWidth() - generalHatOffsetX[frame] - hw), hy - generalHatOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            }
        }
        if(frame == 5 & fx != -1)
        {
            if(generalDirection[i] == 0)
            {
                drawBlood(g, fx, dx + 5, dy - 12, generalDirection[i]);
                return;
            }
            drawBlood(g, fx, dx + ww - 5 - 19, dy - 12, generalDirection[i]);
            return;
        }
        if(generalState[i] == 6 & generalTimer[i] > 3)
        {
            drawCollide(g, dx + 12, dy + 9);
            return;
        }
        if(generalState[i] == 9 & generalPhase[i] > 4)
        {
            drawDust(g, generalPhase[i] > 6 ? 0 : 1, dx + 12, dy + hh - 16);
            return;
        }
        if(generalState[i] == 4)
        {
            if(generalTimer[i] > 9)
            {
                drawDust(g, 0, dx, dy + hh - 16);
                drawDust(g, 0, dx + ww - 24, dy + hh - 16);
                return;
            }
            if(generalTimer[i] > 6)
            {
                drawDust(g, 1, dx, dy + hh - 16);
                drawDust(g, 1, dx + ww - 24, dy + hh - 16);
            }
        }
    }

    /**
     * Rider AI. Only the stage's right limit gates it (isWithinStage), so it keeps acting off
     * screen. A hero within reach gets the state-12 blow on 80 of 201 rolls, otherwise the
     * state-13 sweep. The idle roll gives 0..29 wait, 30..99 walk for 100 ticks, 100..179 blow,
     * and 180..300 sweep.
     */
    public final void updateRiders()
    {
        for(int i = 0; i < riderCount; i++)
        {
            if(!isWithinStage(riderX[i]))
                continue;
            if(riderTimer[i] > -1)
                riderTimer[i]--;
            switch(riderState[i])
            {
            case 0:
                if(rectsOverlap(heroX, heroY, 18, 6, riderDirection[i] == 0 ? riderX[i] - 60 : riderX[i] + 16, riderY[i], 60, 6))
                {
                    int roll = randomInt(200);
                    if(roll > 120)
                    {
                        riderDirection[i] = heroX < riderX[i] ? 0 : 1;
                        riderState[i] = 12;
                        riderTimer[i] = 8;
                        break;
                    }
                    riderState[i] = 13;
                    riderTimer[i] = 6;
                    break;
                }
                if(riderTimer[i] < 0)
                {
                    int roll = randomInt(300);
                    if(roll < 30)
                    {
                        riderTimer[i] = 10;
                        break;
                    }
                    if(roll < 100)
                    {
                        riderState[i] = 1;
                        riderTimer[i] = 100;
                        break;
                    }
                    if(roll < 180)
                    {
                        riderDirection[i] = heroX < riderX[i] ? 0 : 1;
                        riderState[i] = 12;
                        riderTimer[i] = 8;
                        break;
                    }
                    riderState[i] = 13;
                    riderTimer[i] = 6;
                }
                break;

            case 1:
                riderDirection[i] = directionToHero(riderX[i]);
                if(rectsOverlap(heroX, heroY, 18, 4, riderDirection[i] == 0 ? riderX[i] - 60 : riderX[i] + 16, riderY[i], 60, 4))
                {
                    if(randomInt(200) > 100)
                    {
                        riderState[i] = 12;
                        riderTimer[i] = 8;
                        break;
                    }
                    riderState[i] = 13;
                    riderTimer[i] = 6;
                    break;
                }
                if(riderTimer[i] < 0)
                {
                    // When the walk times out: 241..300 returns to idle, 121..240 blows with a
                    // 6-tick wind-up, and 0..120 sweeps.
                    int roll = randomInt(300);
                    if(roll > 240)
                    {
                        riderState[i] = 0;
                        riderTimer[i] = 10;
                        break;
                    }
                    if(roll > 120)
                    {
                        riderDirection[i] = heroX < riderX[i] ? 0 : 1;
                        riderState[i] = 12;
                        riderTimer[i] = 6;
                        break;
                    }
                    riderState[i] = 13;
                    riderTimer[i] = 6;
                    break;
                }
                stepTowardHero(riderX[i], riderY[i], 60);
                riderX[i] = clampedX;
                riderY[i] = clampedY;
                break;

            case 3:
                if(riderTimer[i] < 0)
                {
                    riderState[i] = 0;
                    riderTimer[i] = 10;
                }
                break;

            case 4:
                // Dying acts once, on the tick the timer passes 0; since the timer then rests at
                // -1, defeatRider is never called twice. The rider stays in the arrays in state 4.
                if(riderTimer[i] == 0)
                    defeatRider(i);
                break;

            case 5:
                if(riderTimer[i] < 0)
                {
                    riderState[i] = 0;
                    riderTimer[i] = 10;
                }
                break;

            case 6:
                if(riderX[i] - cameraX + 16 >= 8 & riderX[i] - cameraX < 168)
                    riderX[i] += riderSpeed[i];
                if(riderTimer[i] < 0)
                {
                    if(riderHealth[i] < 0)
                    {
                        riderState[i] = 4;
                        riderTimer[i] = 12;
                        break;
                    }
                    riderState[i] = 5;
                    riderTimer[i] = 12;
                }
                break;

            case 9:
                // Outside the on-screen band the flight ends at once by forcing phase to 8. Riders
                // do not test for collisions with other actors while airborne.
                if(riderX[i] - cameraX + 16 >= 8 & riderX[i] - cameraX < 168)
                {
                    riderX[i] += riderSpeed[i];
                    riderDrift[i] += riderPhase[i];
                    riderPhase[i]++;
                } else
                {
                    riderPhase[i] = 8;
                }
                if(riderPhase[i] == 8)
                    damageActor(6, i, 0);
                break;

            case 12:
                if(riderTimer[i] < 0)
                {
                    // The blow deals 20 over a 60×16 box on the facing side.
                    hitHero(20, riderDirection[i], riderX[i] + (riderDirection[i] == 0 ? -60 : 16), riderY[i], 60, 16);
                    riderState[i] = 0;
                    riderTimer[i] = 10;
                }
                break;

            case 13:
                if(riderTimer[i] < 0)
                {
                    // The sweep deals 30 over a 48×48 box centred on the footprint, so it also
                    // reaches behind the rider.
                    hitHero(30, riderDirection[i], riderX[i] - 16, riderY[i] - 16, 48, 48);
                    riderState[i] = 0;
                    riderTimer[i] = 10;
                }
                break;
            }
        }
    }

    /**
     * Counts the rider as gone without removing it, and raises bossDefeated for whatever watches
     * the stage's progress.
     */
    public final void defeatRider(int i)
    {
        activeCount--;
        bossDefeated = true;
    }

    public final void drawRider(Graphics g, int i)
    {
        int x = riderX[i] - cameraX;
        int y = riderY[i] - cameraY;
        int frame = 0;
        int fx = -1;
        int light = 0;
        switch(riderState[i])
        {
        case 0:
            frame = 3;
            break;

        case 1:
            // The walk cycle maps 0..3 to frames 3, 1, 2, 1.
            frame = (riderTimer[i] / 4) % 4;
            if(frame == 0)
                frame = 3;
            else if(frame == 1)
                frame = 1;
            else if(frame == 2)
                frame = 2;
            else if(frame == 3)
                frame = 1;
            break;

        case 3:
            frame = 8;
            fx = riderTimer[i] > 3 ? 1 : 0;
            break;

        case 4:
            frame = 9;
            break;

        case 5:
            frame = 8;
            break;

        case 7:
            frame = 8;
            x = (heroX + (heroFacing == 1 ? 16 : -16)) - cameraX;
            y = heroY - 5 - cameraY;
            if(stateTimer / 2 == 7)
                fx = 1;
            else if(stateTimer / 2 == 6)
                fx = 0;
            break;

        case 8:
        {
            frame = 8;
            int half = stateTimer >> 1;
            if(half == 12)
                x += heroFacing == 1 ? 20 : -20;
            else if(half == 11)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 6 || half == 10)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 5 || half == 9)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 4 || half == 8)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 3 || half == 7)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 2)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 1)
                x += heroFacing == 1 ? 26 : -26;
            break;
        }

        case 9:
            frame = 8;
            fx = riderTimer[i] > 1 ? 1 : 0;
            break;

        case 12:
            // The blow holds frame 3 until timer 6, then alternates frames 5 and 4 on odd and even
            // ticks.
            if(riderTimer[i] >= 6)
                frame = 3;
            else if(riderTimer[i] == 4 || riderTimer[i] == 2 || riderTimer[i] == 0)
                frame = 4;
            else if(riderTimer[i] == 5 || riderTimer[i] == 3 || riderTimer[i] == 1)
                frame = 5;
            break;

        case 13:
            // The sweep holds frame 3 until timer 5, shows frame 7 at 4 and 3, then frame 6 with
            // light set to the remaining ticks.
            if(riderTimer[i] >= 5)
                frame = 3;
            else if(riderTimer[i] == 0 || riderTimer[i] == 1 || riderTimer[i] == 2)
            {
                frame = 6;
                light = riderTimer[i];
            } else if(riderTimer[i] == 3 || riderTimer[i] == 4)
                frame = 7;
            break;

        case 14:
            frame = 0;
            break;
        }
        int ww = riderWidth[frame];
        int hh = riderHeight[frame];
        int offX = riderOffsetX[frame];
        int offY = riderOffsetY[frame];
        int dx = x + (16 - ww) / 2;
        int dy = y + (16 - hh);
        g.setClip(dx, dy, ww, hh);
        // Frames 0 and 9 come from single-direction images and get no extra pieces. Other frames
        // add hat and head pieces from yuanjiKnifeImage/36, and a zero width in those tables clips the
        // piece away.
        if(frame == 0)
        {
            g.drawImage(GameData.yuanjiBeginImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
        } else
        if(frame == 9)
        {
            g.drawImage(GameData.yuanjiDeadImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
        } else
        if(riderDirection[i] == 0)
        {
            if(frame == 8)
                g.drawImage(GameData.yuanjiHurtImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(GameData.yuanjiImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            int hw = riderHatWidth[frame];
            int hh2 = riderHatHeight[frame];
            // The hat piece is anchored at its bottom-right corner and the head piece at its
            // top-left. When a frame's table width is 0, the clip is empty and nothing draws.
            int hx = dx + riderHatX[frame] - hw;
            int hy = dy + riderHatY[frame] - hh2;
            g.setClip(hx, hy, hw, hh2);
            g.drawImage(GameData.yuanjiKnifeImage, hx - riderHatOffsetX[frame], hy - riderHatOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            int kw = riderHeadWidth[frame];
            int kh = riderHeadHeight[frame];
            int kx = dx + riderHeadX[frame];
            int ky = dy + riderHeadY[frame];
            g.setClip(kx, ky, kw, kh);
            g.drawImage(GameData.yuanjiKnifeImage, kx - riderHeadOffsetX[frame], ky - riderHeadOffsetY[frame], Graphics.TOP | Graphics.LEFT);
        } else
        if(riderDirection[i] == 1)
        {
            if(frame == 8)
                g.drawImage(GameData.yuanjiHurtMirrorImage, dx - (GameData.yuanjiHurtMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(GameData.yuanjiMirrorImage, dx - (GameData.yuanjiMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
            int hw = riderHatWidth[frame];
            int hh2 = riderHatHeight[frame];
            // Facing right, the hat starts at ww - riderHatX and the head at ww - riderHeadX - kw,
            // reflecting both anchors within the frame.
            int hx = dx + (ww - riderHatX[frame]);
            int hy = dy + riderHatY[frame] - hh2;
            g.setClip(hx, hy, hw, hh2);
            g.drawImage(GameData.yuanjiKnifeMirrorImage, hx - (GameData.yuanjiKnifeMirrorImage.getWidth() - riderHatOffsetX[frame] - hw), hy - riderHatOffsetY[frame], Graphics.TOP | Graphics.LEFT);
            int kw = riderHeadWidth[frame];
            int kh = riderHeadHeight[frame];
            int kx = dx + (ww - riderHeadX[frame] - kw);
            int ky = dy + riderHeadY[frame];
            g.setClip(kx, ky, kw, kh);
            g.drawImage(GameData.yuanjiKnifeMirrorImage, kx - (GameData.yuanjiKnifeMirrorImage.getWidth() - riderHeadOffsetX[frame] - kw), ky - riderHeadOffsetY[frame], Graphics.TOP | Graphics.LEFT);
        }
        if(frame == 8 & fx != -1)
        {
            if(riderDirection[i] == 0)
            {
                drawBlood(g, fx, dx + 8, dy - 6, riderDirection[i]);
                return;
            }
            drawBlood(g, fx, dx + ww - 8 - 19, dy - 6, riderDirection[i]);
            return;
        }
        if(riderState[i] == 4)
        {
            if(riderTimer[i] > 9)
            {
                drawDust(g, 0, dx, dy + hh - 16);
                drawDust(g, 0, dx + ww - 24, dy + hh - 16);
                return;
            }
            if(riderTimer[i] > 6)
            {
                drawDust(g, 1, dx, dy + hh - 16);
                drawDust(g, 1, dx + ww - 24, dy + hh - 16);
                return;
            }
        } else
        if(frame == 6)
        {
            // Sweep light pieces drop out as the timer runs down: light 2 draws all three, 1 the
            // last two, 0 only the tip. Facing left the strip starts 36 px left of the frame;
            // facing right it starts 41 px in and steps right 15 px and then 11 px per piece.
            if(riderDirection[i] == 0)
            {
                int lx = dx - 36;
                int ly = dy + 17;
                if(light >= 2)
                {
                    g.setClip(lx + 22, ly + 8, 20, 4);
                    g.drawImage(GameData.yuanjiLightImage, lx + 22 - 0, ly + 8 - 3, Graphics.TOP | Graphics.LEFT);
                }
                if(light >= 1)
                {
                    g.setClip(lx + 7, ly + 5, 20, 7);
                    g.drawImage(GameData.yuanjiLightImage, lx + 7 - 20, ly + 5 - 0, Graphics.TOP | Graphics.LEFT);
                }
                if(light >= 0)
                {
                    g.setClip(lx + 0, ly + 0, 13, 6);
                    g.drawImage(GameData.yuanjiLightImage, lx + 0 - 40, ly + 0 - 0, Graphics.TOP | Graphics.LEFT);
                    return;
                }
            } else
            if(riderDirection[i] == 1)
            {
                int lx = dx + 41;
                int ly = dy + 17;
                if(light >= 2)
                {
                    lx += 0;
                    g.setClip(lx, ly + 8, 20, 4);
                    g.drawImage(GameData.yuanjiLightMirrorImage, lx - (GameData.yuanjiLightMirrorImage.getWidth() - 0 - 20), ly + 8 - 3, Graphics.TOP | Graphics.LEFT);
                }
                if(light >= 1)
                {
                    lx += 15;
                    g.setClip(lx, ly + 5, 20, 7);
                    g.drawImage(GameData.yuanjiLightMirrorImage, lx - (GameData.yuanjiLightMirrorImage.getWidth() - 20 - 20), ly + 5 - 0, Graphics.TOP | Graphics.LEFT);
                }
                if(light >= 0)
                {
                    int lastX = lx + 11;
                    g.setClip(lastX, ly + 0, 13, 6);
                    g.drawImage(GameData.yuanjiLightMirrorImage, lastX - (GameData.yuanjiLightMirrorImage.getWidth() - 40 - 13), ly + 0 - 0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Guard AI, gated only by the stage limit like the riders. In idle the charge roll runs on
     * every tick, not only when the timer runs out, so a hero more than 72 px away has a 10-in-21
     * chance each tick to draw a charge of up to 7 px per axis.
     */
    public final void updateGuards()
    {
        for(int i = 0; i < guardCount; i++)
        {
            if(!isWithinStage(guardX[i]))
                continue;
            if(guardTimer[i] > -1)
                guardTimer[i]--;
            switch(guardState[i])
            {
            case 0:
                if(GameData.abs(heroX - guardX[i]) > 72 & randomInt(20) > 10)
                {
                    if(guardX[i] - cameraX >= 0 & guardX[i] + 16 - cameraX < 176 & guardY[i] >= minY & guardY[i] + 16 < maxY)
                    {
                        int dx = heroX - guardX[i];
                        int dy = heroY - guardY[i];
                        for(; GameData.abs(dx) > 7 || GameData.abs(dy) > 7; dx >>= 1, dy >>= 1) {}
                        guardSpeed[i] = dx;
                        guardPhase[i] = dy;
                        guardDirection[i] = directionToHero(guardX[i]);
                        guardState[i] = 10;
                        guardTimer[i] = 300;
                        break;
                    }
                    guardTimer[i] = -1;
                    break;
                }
                // A hero within the 60-px strip gets the 12-tick strike, with the guard turned to
                // face him.
                if(rectsOverlap(heroX, heroY, 18, 4, guardDirection[i] == 0 ? guardX[i] - 60 : guardX[i] + 16, guardY[i], 60, 4))
                {
                    guardDirection[i] = heroX < guardX[i] ? 0 : 1;
                    guardState[i] = 12;
                    guardTimer[i] = 12;
                    break;
                }
                if(guardTimer[i] < 0)
                {
                    // The idle roll over 0..200 gives 0..29 wait 10 ticks, 30..99 walk for 100
                    // ticks, and 100..200 strike.
                    int roll = randomInt(200);
                    if(roll < 30)
                    {
                        guardTimer[i] = 10;
                        break;
                    }
                    if(roll < 100)
                    {
                        guardState[i] = 1;
                        guardTimer[i] = 100;
                        break;
                    }
                    guardDirection[i] = heroX < guardX[i] ? 0 : 1;
                    guardState[i] = 12;
                    guardTimer[i] = 12;
                }
                break;

            case 1:
                guardDirection[i] = directionToHero(guardX[i]);
                if(rectsOverlap(heroX, heroY, 18, 4, guardDirection[i] == 0 ? guardX[i] - 60 : guardX[i] + 16, guardY[i], 60, 4))
                {
                    guardState[i] = 12;
                    guardTimer[i] = 12;
                    break;
                }
                if(guardTimer[i] < 0)
                {
                    // When the walk times out, 141..200 returns to idle; otherwise the guard
                    // strikes.
                    int roll = randomInt(200);
                    if(roll > 140)
                    {
                        guardState[i] = 0;
                        guardTimer[i] = 10;
                        break;
                    }
                    guardDirection[i] = heroX < guardX[i] ? 0 : 1;
                    guardState[i] = 12;
                    guardTimer[i] = 12;
                    break;
                }
                stepTowardHero(guardX[i], guardY[i], 60);
                guardX[i] = clampedX;
                guardY[i] = clampedY;
                break;

            case 3:
                if(guardTimer[i] < 0)
                {
                    guardState[i] = 0;
                    guardTimer[i] = 10;
                }
                break;

            case 4:
                if(guardTimer[i] < 0)
                {
                    removeGuard(i);
                    i--;
                }
                break;

            case 5:
                if(guardTimer[i] < 0)
                {
                    guardState[i] = 0;
                    guardTimer[i] = 10;
                }
                break;

            case 6:
                if(guardX[i] - cameraX + 16 >= 8 & guardX[i] - cameraX < 168)
                    guardX[i] += guardSpeed[i];
                if(guardTimer[i] < 0)
                {
                    if(guardHealth[i] < 0)
                    {
                        guardState[i] = 4;
                        guardTimer[i] = 12;
                        break;
                    }
                    guardState[i] = 5;
                    guardTimer[i] = 12;
                }
                break;

            case 9:
                if(guardX[i] - cameraX + 16 >= 8 & guardX[i] - cameraX < 168)
                {
                    guardX[i] += guardSpeed[i];
                    guardDrift[i] += guardPhase[i];
                    guardPhase[i]++;
                } else
                {
                    guardPhase[i] = 8;
                }
                if(guardPhase[i] == 8)
                    damageActor(7, i, 0);
                break;

            case 10:
            {
                // A charge deals 30 on contact, then carries on as state 11 without testing again;
                // leaving the screen or band ends it with a 20-tick wait.
                if(hitHero(30, guardDirection[i], guardX[i] + 4, guardY[i] + 4, 8, 8))
                {
                    guardState[i] = 11;
                    guardTimer[i] = 300;
                    break;
                }
                int nx = guardX[i] + guardSpeed[i];
                int ny = guardY[i] + guardPhase[i];
                if(nx - cameraX >= 0 && nx + 16 - cameraX < 176 && ny >= minY && ny + 16 < maxY)
                {
                    guardX[i] = nx;
                    guardY[i] = ny;
                    break;
                }
                guardState[i] = 0;
                guardTimer[i] = 20;
                break;
            }

            case 11:
            {
                int nx = guardX[i] + guardSpeed[i];
                int ny = guardY[i] + guardPhase[i];
                if(nx - cameraX >= 0 && nx + 16 - cameraX < 176 && ny >= minY && ny + 16 < maxY)
                {
                    guardX[i] = nx;
                    guardY[i] = ny;
                    break;
                }
                guardState[i] = 0;
                guardTimer[i] = 20;
                break;
            }

            case 12:
                if(guardTimer[i] < 0)
                {
                    // The strike lands after 13 updates, dealing 20 over a 60×16 box on the facing
                    // side.
                    hitHero(20, guardDirection[i], guardX[i] + (guardDirection[i] == 0 ? -60 : 16), guardY[i], 60, 16);
                    guardState[i] = 0;
                    guardTimer[i] = 10;
                }
                break;
            }
        }
    }

    /**
     * The last guard moves into slot i, and targetIndex follows it when it was the held target.
     */
    public final void removeGuard(int i)
    {
        guardCount--;
        activeCount--;
        if(guardCount > 0)
        {
            guardX[i] = guardX[guardCount];
            guardY[i] = guardY[guardCount];
            guardDrift[i] = guardDrift[guardCount];
            guardSpeed[i] = guardSpeed[guardCount];
            guardPhase[i] = guardPhase[guardCount];
            guardDirection[i] = guardDirection[guardCount];
            guardHealth[i] = guardHealth[guardCount];
            guardState[i] = guardState[guardCount];
            guardTimer[i] = guardTimer[guardCount];
            if(targetType == 7 & targetIndex == guardCount)
                targetIndex = i;
        }
    }

    /**
     * Unlike the other groups, direction 1 draws the unmirrored jianchengImage and direction 0 the
     * mirrored jianchengMirrorImage. The strike effect uses jianchengKnifeImage unmirrored in both directions.
     */
    public final void drawGuard(Graphics g, int i)
    {
        int x = guardX[i] - cameraX;
        int y = guardY[i] - cameraY;
        int frame = 0;
        int fx = -1;
        switch(guardState[i])
        {
        case 0:
            frame = 0;
            break;

        case 1:
        case 10:
        case 11:
            // The walk and both charge states cycle frames 1..6, each shown for 2 ticks.
            frame = (guardTimer[i] / 2) % 6 + 1;
            break;

        case 3:
            frame = 10;
            fx = guardTimer[i] > 3 ? 1 : 0;
            break;

        case 4:
            frame = 10;
            break;

        case 5:
            frame = 10;
            break;

        case 7:
            frame = 10;
            x = (heroX + (heroFacing == 1 ? 16 : -16)) - cameraX;
            y = heroY - 5 - cameraY;
            if(stateTimer / 2 == 7)
                fx = 1;
            else if(stateTimer / 2 == 6)
                fx = 0;
            break;

        case 8:
        {
            frame = 10;
            int half = stateTimer >> 1;
            if(half == 12)
                x += heroFacing == 1 ? 20 : -20;
            else if(half == 11)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 6 || half == 10)
                x += heroFacing == 1 ? 26 : -26;
            else if(half == 5 || half == 9)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 4 || half == 8)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 3 || half == 7)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 1;
            } else if(half == 2)
            {
                x += heroFacing == 1 ? 26 : -26;
                fx = 0;
            } else if(half == 1)
                x += heroFacing == 1 ? 26 : -26;
            break;
        }

        case 9:
            frame = 10;
            fx = guardTimer[i] > 1 ? 1 : 0;
            break;

        case 12:
            // The strike shows frame 7 for timers 12..10, frame 8 for 9..8, and frame 9 from 7
            // down.
            if(guardTimer[i] >= 10)
                frame = 7;
            else if(guardTimer[i] >= 8)
                frame = 8;
            else
                frame = 9;
            break;

        case 14:
            frame = 0;
            break;
        }
        int ww = guardWidth[frame];
        int hh = guardHeight[frame];
        int offX = guardOffsetX[frame];
        int offY = guardOffsetY[frame];
        int dx = x + (16 - ww) / 2;
        int dy = y + (16 - hh);
        g.setClip(dx, dy, ww, hh);
        if(guardDirection[i] == 1)
        {
            g.drawImage(GameData.jianchengImage, dx - offX, dy - offY, Graphics.TOP | Graphics.LEFT);
            if(frame == 9)
            {
                // The effect frame k = 7 - guardTimer runs 0..7 as the timer falls from 7 to 0. It
                // is placed from guardX rather than dx, 44 px right of the footprint's left edge
                // when facing right and 66 px left of it when facing left, 30 px above guardY.
                int k = 7 - guardTimer[i];
                int kw = guardFxWidth[k];
                int kh = guardFxHeight[k];
                int kx = guardX[i] - cameraX + 8 + 36;
                int ky = guardY[i] - cameraY - 30;
                g.setClip(kx, ky, kw, kh);
                g.drawImage(GameData.jianchengKnifeImage, kx - guardFxOffsetX[k], ky - guardFxOffsetY[k], Graphics.TOP | Graphics.LEFT);
            }
        } else
        if(guardDirection[i] == 0)
        {
            g.drawImage(GameData.jianchengMirrorImage, dx - (GameData.jianchengMirrorImage.getWidth() - offX - ww), dy - offY, Graphics.TOP | Graphics.LEFT);
            if(frame == 9)
            {
                int k = 7 - guardTimer[i];
                int kw = guardFxWidth[k];
                int kh = guardFxHeight[k];
                int kx = guardX[i] - cameraX + 8 - 36 - 38;
                int ky = guardY[i] - cameraY - 30;
                g.setClip(kx, ky, kw, kh);
                g.drawImage(GameData.jianchengKnifeImage, kx - guardFxOffsetX[k], ky - guardFxOffsetY[k], Graphics.TOP | Graphics.LEFT);
            }
        }
        if(frame == 10 & fx != -1)
        {
            if(guardDirection[i] == 0)
            {
                // Blood sits 17 px in from the frame's facing side.
                drawBlood(g, fx, dx + 17, dy + 2, guardDirection[i]);
                return;
            }
            drawBlood(g, fx, dx + ww - 17 - 19, dy + 2, guardDirection[i]);
            return;
        }
        if(guardState[i] == 4)
        {
            if(guardTimer[i] > 9)
            {
                drawDust(g, 0, dx, dy + hh - 16);
                drawDust(g, 0, dx + ww - 24, dy + hh - 16);
                return;
            }
            if(guardTimer[i] > 6)
            {
                drawDust(g, 1, dx, dy + hh - 16);
                drawDust(g, 1, dx + ww - 24, dy + hh - 16);
            }
        }
    }

    /**
     * An actor acts only when it is inside the stage limit and less than two screens right of the
     * camera's left edge. With cameraX 100, x 451 is active and 452 is not; actors to the left of
     * the screen are never excluded here.
     */
    public final boolean isActiveX(int x)
    {
        if(x <= maxX + 176 + 16 & x < cameraX + 176 + 176)
            return true;
        return false;
    }

    /**
     * Same stage limit as isActiveX, without the two-screen window, so riders and guards keep
     * acting wherever the camera is.
     */
    public final boolean isWithinStage(int x)
    {
        if(x <= maxX + 176 + 16)
            return true;
        return false;
    }

    /**
     * Screen x strictly between -16 and 176 means at least one pixel of the 16-px footprint is
     * visible; x -15 still shows its last column.
     */
    public final boolean isOnScreen(int x)
    {
        int sx = x - cameraX;
        if(sx > -16 & sx < 176)
            return true;
        return false;
    }

    /**
     * Wider margins than isOnScreen, 64 px on the left and 16 on the right, so sprites wider than
     * their footprint are drawn while partly visible.
     */
    public final boolean isNearScreen(int x)
    {
        int sx = x - cameraX;
        if(sx > -64 & sx < 192)
            return true;
        return false;
    }

    /**
     * An actor exactly at heroX counts as left of the hero and faces right (1).
     */
    public final int directionToHero(int x)
    {
        if(x > heroX)
            return 0;
        return 1;
    }

    /**
     * Turns actors toward the hero: an actor standing in front of him faces opposite to his
     * facing.
     */
    public final int oppositeFacing()
    {
        if(heroFacing == 0)
            return 1;
        return 0;
    }

    // Moves a point a bounded step toward the hero; result in clampedX/clampedY
    public final void stepTowardHero(int x, int y, int reach)
    {
        // The aim point is the hero's centre, and the actor is measured from a point half its
        // reach to the side facing him. Reach 60, actor x 200, hero x 100 and heroY - y = 10 give
        // dx = 108 - 170 = -62. Halving gives -31,5; -16,2; -8,1; -4,0; -2,0, so the step is (-2,
        // 0). Within 8 px horizontally dx is zeroed, so the actor stops with the hero at its
        // reach.
        int half = reach >> 1;
        int dx;
        if(GameData.abs(dx = heroX + 8 - (x + (x > heroX ? -half : half))) < 8)
            dx = 0;
        int dy = heroY - y;
        for(; GameData.abs(dx) > 2 || GameData.abs(dy) > 2; dx >>= 1, dy >>= 1) {}
        clampedX = x + dx;
        clampedY = y + dy;
        // Keeps the footprint inside the stage: x from 0 to pixelWidth - 17 and y from 0 to maxY -
        // 17.
        if(clampedX < 0)
            clampedX = 0;
        else
        if(clampedX + 16 >= pixelWidth)
            clampedX = pixelWidth - 16 - 1;
        if(clampedY < 0)
        {
            clampedY = 0;
            return;
        }
        if(clampedY + 16 >= maxY)
            clampedY = maxY - 16 - 1;
    }

    /**
     * Dispatches on the group code; any other code, arrows and the hero included, changes nothing.
     */
    public final void setFacing(int type, int index, int direction)
    {
        if(type == 0)
        {
            enemyDirection[index] = direction;
            return;
        }
        if(type == 1)
        {
            soldierDirection[index] = direction;
            return;
        }
        if(type == 4)
        {
            bossDirection[index] = direction;
            return;
        }
        if(type == 5)
        {
            generalDirection[index] = direction;
            return;
        }
        if(type == 6)
        {
            riderDirection[index] = direction;
            return;
        }
        if(type == 7)
            guardDirection[index] = direction;
    }

    /**
     * Dispatches on the group code like setFacing, setting the vertical draw offset used while
     * held, thrown or airborne.
     */
    public final void setDrift(int type, int index, int drift)
    {
        if(type == 0)
        {
            enemyDrift[index] = drift;
            return;
        }
        if(type == 1)
        {
            soldierDrift[index] = drift;
            return;
        }
        if(type == 4)
        {
            bossDrift[index] = drift;
            return;
        }
        if(type == 5)
        {
            generalDrift[index] = drift;
            return;
        }
        if(type == 6)
        {
            riderDrift[index] = drift;
            return;
        }
        if(type == 7)
            guardDrift[index] = drift;
    }

    /**
     * Actors already staggered, dying, recovering or knocked back (states 3..6) keep their state.
     * A grab or throw therefore cannot override a hit that is still playing out.
     */
    public final void setState(int type, int index, int state, int timer)
    {
        if(type == 0)
        {
            if(enemyState[index] != 3 & enemyState[index] != 4 & enemyState[index] != 5 & enemyState[index] != 6)
            {
                enemyState[index] = state;
                enemyTimer[index] = timer;
            }
        } else
        if(type == 1)
        {
            if(soldierState[index] != 3 & soldierState[index] != 4 & soldierState[index] != 5 & soldierState[index] != 6)
            {
                soldierState[index] = state;
                soldierTimer[index] = timer;
            }
        } else
        if(type == 4)
        {
            if(bossState[index] != 3 & bossState[index] != 4 & bossState[index] != 5 & bossState[index] != 6)
            {
                bossState[index] = state;
                bossTimer[index] = timer;
            }
        } else
        if(type == 5)
        {
            if(generalState[index] != 3 & generalState[index] != 4 & generalState[index] != 5 & generalState[index] != 6)
            {
                generalState[index] = state;
                generalTimer[index] = timer;
            }
        } else
        if(type == 6)
        {
            if(riderState[index] != 3 & riderState[index] != 4 & riderState[index] != 5 & riderState[index] != 6)
            {
                riderState[index] = state;
                riderTimer[index] = timer;
            }
        } else
        if(type == 7 && (guardState[index] != 3 & guardState[index] != 4 & guardState[index] != 5 & guardState[index] != 6))
        {
            guardState[index] = state;
            guardTimer[index] = timer;
        }
    }

    // Finds the first hittable actor overlapping the box; result in hitType/hitIndex (-1 if none)
    public final void findTarget(int excludeType, int excludeIndex, int x, int y, int w, int h, boolean frontOnly)
    {
        // Groups are searched in the order foot soldiers, archers, strongmen, officers, riders,
        // guards, and the first overlap wins. Actors that are staggered, airborne, dying,
        // recovering or knocked back (3, 9, 4, 5, 6) are skipped, as are those outside the active
        // range. Each candidate is tested as a 16×16 footprint, and with frontOnly set only actors
        // whose y is less than heroY qualify.
        hitType = -1;
        hitIndex = -1;
        for(int i = 0; i < enemyCount; i++)
        {
            if((frontOnly & heroY > enemyY[i] || !frontOnly)
                    && (enemyState[i] != 3 & enemyState[i] != 9 & enemyState[i] != 4 & enemyState[i] != 5 & enemyState[i] != 6)
                    && !(excludeType == 0 & excludeIndex == i) && isActiveX(enemyX[i])
                    && rectsOverlap(enemyX[i], enemyY[i], 16, 16, x, y, w, h))
            {
                hitType = 0;
                hitIndex = i;
                return;
            }
        }
        for(int i = 0; i < soldierCount; i++)
        {
            if((frontOnly & heroY > soldierY[i] || !frontOnly)
                    && (soldierState[i] != 3 & soldierState[i] != 9 & soldierState[i] != 4 & soldierState[i] != 5 & soldierState[i] != 6)
                    && !(excludeType == 1 & excludeIndex == i) && isActiveX(soldierX[i])
                    && rectsOverlap(soldierX[i], soldierY[i], 16, 16, x, y, w, h))
            {
                hitType = 1;
                hitIndex = i;
                return;
            }
        }
        for(int i = 0; i < bossCount; i++)
        {
            if((frontOnly & heroY > bossY[i] || !frontOnly)
                    && (bossState[i] != 3 & bossState[i] != 9 & bossState[i] != 4 & bossState[i] != 5 & bossState[i] != 6)
                    && !(excludeType == 4 & excludeIndex == i) && isActiveX(bossX[i])
                    && rectsOverlap(bossX[i], bossY[i], 16, 16, x, y, w, h))
            {
                hitType = 4;
                hitIndex = i;
                return;
            }
        }
        for(int i = 0; i < generalCount; i++)
        {
            if((frontOnly & heroY > generalY[i] || !frontOnly)
                    && (generalState[i] != 3 & generalState[i] != 9 & generalState[i] != 4 & generalState[i] != 5 & generalState[i] != 6)
                    && !(excludeType == 5 & excludeIndex == i) && isActiveX(generalX[i])
                    && rectsOverlap(generalX[i], generalY[i], 16, 16, x, y, w, h))
            {
                hitType = 5;
                hitIndex = i;
                return;
            }
        }
        for(int i = 0; i < riderCount; i++)
        {
            if((frontOnly & heroY > riderY[i] || !frontOnly)
                    && (riderState[i] != 3 & riderState[i] != 9 & riderState[i] != 4 & riderState[i] != 5 & riderState[i] != 6)
                    && !(excludeType == 6 & excludeIndex == i) && isActiveX(riderX[i])
                    && rectsOverlap(riderX[i], riderY[i], 16, 16, x, y, w, h))
            {
                hitType = 6;
                hitIndex = i;
                return;
            }
        }
        for(int i = 0; i < guardCount; i++)
        {
            if((frontOnly & heroY > guardY[i] || !frontOnly)
                    && (guardState[i] != 3 & guardState[i] != 9 & guardState[i] != 4 & guardState[i] != 5 & guardState[i] != 6)
                    && !(excludeType == 7 & excludeIndex == i) && isActiveX(guardX[i])
                    && rectsOverlap(guardX[i], guardY[i], 16, 16, x, y, w, h))
            {
                hitType = 7;
                hitIndex = i;
                return;
            }
        }
    }

    // amount 0 ends a knockback (dies or recovers); otherwise the actor is knocked away from the hero
    public final void damageActor(int type, int index, int amount)
    {
        // A non-zero amount knocks the actor back for 6 ticks. It is turned to face the hero and
        // pushed away, so facing left (0) it moves +6 per tick and facing right -6. Amount 0
        // leaves health unchanged and only resolves the landing.
        if(type == 0)
        {
            enemyHealth[index] -= amount;
            if(amount == 0)
            {
                if(enemyHealth[index] <= 0)
                {
                    enemyState[index] = 4;
                    enemyTimer[index] = 12;
                    return;
                }
                enemyState[index] = 5;
                enemyTimer[index] = 12;
                return;
            }
            enemyState[index] = 6;
            enemyDirection[index] = oppositeFacing();
            enemySpeed[index] = enemyDirection[index] == 0 ? 6 : -6;
            enemyPhase[index] = 0;
            enemyTimer[index] = 6;
            return;
        }
        if(type == 1)
        {
            soldierHealth[index] -= amount;
            if(amount == 0)
            {
                if(soldierHealth[index] <= 0)
                {
                    soldierState[index] = 4;
                    soldierTimer[index] = 12;
                    return;
                }
                soldierState[index] = 5;
                soldierTimer[index] = 12;
                return;
            }
            soldierState[index] = 6;
            soldierDirection[index] = oppositeFacing();
            soldierSpeed[index] = soldierDirection[index] == 0 ? 6 : -6;
            soldierPhase[index] = 0;
            soldierTimer[index] = 6;
            return;
        }
        if(type == 4)
        {
            bossHealth[index] -= amount;
            if(amount == 0)
            {
                if(bossHealth[index] <= 0)
                {
                    bossState[index] = 4;
                    bossTimer[index] = 12;
                    return;
                }
                bossState[index] = 5;
                bossTimer[index] = 12;
                return;
            }
            bossState[index] = 6;
            bossDirection[index] = oppositeFacing();
            bossSpeedX[index] = bossDirection[index] == 0 ? 6 : -6;
            bossSpeedY[index] = 0;
            bossTimer[index] = 6;
            return;
        }
        if(type == 5)
        {
            generalHealth[index] -= amount;
            if(amount == 0)
            {
                if(generalHealth[index] <= 0)
                {
                    generalState[index] = 4;
                    generalTimer[index] = 12;
                    return;
                }
                generalState[index] = 5;
                generalTimer[index] = 12;
                return;
            }
            generalState[index] = 6;
            generalDirection[index] = oppositeFacing();
            generalSpeed[index] = generalDirection[index] == 0 ? 6 : -6;
            generalPhase[index] = 0;
            generalTimer[index] = 6;
            return;
        }
        if(type == 6)
        {
            riderHealth[index] -= amount;
            if(amount == 0)
            {
                if(riderHealth[index] <= 0)
                {
                    riderState[index] = 4;
                    riderTimer[index] = 12;
                    return;
                }
                riderState[index] = 5;
                riderTimer[index] = 12;
                return;
            }
            riderState[index] = 6;
            riderDirection[index] = oppositeFacing();
            riderSpeed[index] = riderDirection[index] == 0 ? 6 : -6;
            riderPhase[index] = 0;
            riderTimer[index] = 6;
            return;
        }
        if(type == 7)
        {
            guardHealth[index] -= amount;
            if(amount == 0)
            {
                if(guardHealth[index] <= 0)
                {
                    guardState[index] = 4;
                    guardTimer[index] = 12;
                    return;
                }
                guardState[index] = 5;
                guardTimer[index] = 12;
                return;
            }
            guardState[index] = 6;
            guardDirection[index] = oppositeFacing();
            guardSpeed[index] = guardDirection[index] == 0 ? 6 : -6;
            guardPhase[index] = 0;
            guardTimer[index] = 6;
        }
    }

    /**
     * Applies the hero's blow to one actor and returns its new state, or -1 for an unknown group
     * code. Damage is 20 during the stronger attack (3) and the throw (8), 10 otherwise. A normal
     * attack staggers for 4 ticks whatever the remaining health, state 3 launches the actor
     * forward from phase -8, the throw from phase 0 at a 32-px lift, and only the grab (state 7)
     * checks for death here.
     */
    public final int strikeActor(int type, int j)
    {
        int damage = heroState != 3 && heroState != 8 ? 10 : 20;
        if(type == 0)
        {
            enemyHealth[j] -= damage;
            if(heroState == 2)
            {
                enemyState[j] = 3;
                enemyTimer[j] = 4;
            } else
            if(heroState == 3)
            {
                enemyState[j] = 9;
                enemyTimer[j] = 6;
                enemySpeed[j] = heroFacing == 0 ? -8 : 8;
                enemyPhase[j] = -8;
                enemyDrift[j] = 0;
            } else
            if(heroState == 8)
            {
                enemyState[j] = 9;
                enemyTimer[j] = 6;
                enemySpeed[j] = heroFacing == 0 ? -8 : 8;
                enemyPhase[j] = 0;
                enemyDrift[j] = -32;
            } else
            if(enemyHealth[j] <= 0)
            {
                enemyState[j] = 4;
                enemyTimer[j] = 12;
            }
            return enemyState[j];
        }
        if(type == 1)
        {
            soldierHealth[j] -= damage;
            if(heroState == 2)
            {
                soldierState[j] = 3;
                soldierTimer[j] = 4;
            } else
            if(heroState == 3)
            {
                soldierState[j] = 9;
                soldierTimer[j] = 6;
                soldierSpeed[j] = heroFacing == 0 ? -8 : 8;
                soldierPhase[j] = -8;
                soldierDrift[j] = 0;
            } else
            if(heroState == 8)
            {
                soldierState[j] = 9;
                soldierTimer[j] = 6;
                soldierSpeed[j] = heroFacing == 0 ? -8 : 8;
                soldierPhase[j] = 0;
                soldierDrift[j] = -32;
            } else
            if(soldierHealth[j] <= 0)
            {
                soldierState[j] = 4;
                soldierTimer[j] = 12;
            }
            return soldierState[j];
        }
        if(type == 4)
        {
            bossHealth[j] -= damage;
            if(heroState == 2)
            {
                bossState[j] = 3;
                bossTimer[j] = 4;
            } else
            if(heroState == 3)
            {
                bossState[j] = 9;
                bossTimer[j] = 6;
                bossSpeedX[j] = heroFacing == 0 ? -8 : 8;
                bossSpeedY[j] = -8;
                bossDrift[j] = 0;
            } else
            if(heroState == 8)
            {
                bossState[j] = 9;
                bossTimer[j] = 6;
                bossSpeedX[j] = heroFacing == 0 ? -8 : 8;
                bossSpeedY[j] = 0;
                bossDrift[j] = -32;
            } else
            if(bossHealth[j] <= 0)
            {
                bossState[j] = 4;
                bossTimer[j] = 12;
            }
            return bossState[j];
        }
        if(type == 5)
        {
            generalHealth[j] -= damage;
            if(heroState == 2)
            {
                generalState[j] = 3;
                generalTimer[j] = 4;
            } else
            if(heroState == 3)
            {
                generalState[j] = 9;
                generalTimer[j] = 6;
                generalSpeed[j] = heroFacing == 0 ? -8 : 8;
                generalPhase[j] = -8;
                generalDrift[j] = 0;
            } else
            if(heroState == 8)
            {
                generalState[j] = 9;
                generalTimer[j] = 6;
                generalSpeed[j] = heroFacing == 0 ? -8 : 8;
                generalPhase[j] = 0;
                generalDrift[j] = -32;
            } else
            if(generalHealth[j] <= 0)
            {
                generalState[j] = 4;
                generalTimer[j] = 12;
            }
            return generalState[j];
        }
        if(type == 6)
        {
            riderHealth[j] -= damage;
            if(heroState == 2)
            {
                riderState[j] = 3;
                riderTimer[j] = 4;
            } else
            if(heroState == 3)
            {
                riderState[j] = 9;
                riderTimer[j] = 6;
                riderSpeed[j] = heroFacing == 0 ? -8 : 8;
                riderPhase[j] = -8;
                riderDrift[j] = 0;
            } else
            if(heroState == 8)
            {
                riderState[j] = 9;
                riderTimer[j] = 6;
                riderSpeed[j] = heroFacing == 0 ? -8 : 8;
                riderPhase[j] = 0;
                riderDrift[j] = -32;
            } else
            if(riderHealth[j] <= 0)
            {
                riderState[j] = 4;
                riderTimer[j] = 12;
                // A rider killed by a grab strike opens its death dialog, passing the current
                // scene to return to.
                startDialog(GameData.yuanjiDeathDialog, sceneType);
            }
            return riderState[j];
        }
        if(type == 7)
        {
            guardHealth[j] -= damage;
            if(heroState == 2)
            {
                guardState[j] = 3;
                guardTimer[j] = 4;
            } else
            if(heroState == 3)
            {
                guardState[j] = 9;
                guardTimer[j] = 6;
                guardSpeed[j] = heroFacing == 0 ? -8 : 8;
                guardPhase[j] = -8;
                guardDrift[j] = 0;
            } else
            if(heroState == 8)
            {
                guardState[j] = 9;
                guardTimer[j] = 6;
                guardSpeed[j] = heroFacing == 0 ? -8 : 8;
                guardPhase[j] = 0;
                guardDrift[j] = -32;
            } else
            if(guardHealth[j] <= 0)
            {
                guardState[j] = 4;
                guardTimer[j] = 12;
                // A guard killed by a grab strike opens the closing dialog the same way.
                startDialog(GameData.endDialog, sceneType);
            }
            return guardState[j];
        }
        return -1;
    }

    /**
     * Launches every on-screen actor not in states 3..6 as a throw would, with 10 damage, moving
     * away from the way it faces: an actor facing right (1) flies left at -8. Actors already
     * airborne are launched again.
     */
    public final void superKillOnScreen()
    {
        for(int i = 0; i < enemyCount; i++)
        {
            if((enemyState[i] != 3 & enemyState[i] != 4 & enemyState[i] != 5 & enemyState[i] != 6) && isOnScreen(enemyX[i]))
            {
                enemyHealth[i] -= 10;
                enemyState[i] = 9;
                enemyTimer[i] = 6;
                enemySpeed[i] = enemyDirection[i] == 1 ? -8 : 8;
                enemyPhase[i] = 0;
                enemyDrift[i] = -32;
            }
        }
        for(int i = 0; i < soldierCount; i++)
        {
            if((soldierState[i] != 3 & soldierState[i] != 4 & soldierState[i] != 5 & soldierState[i] != 6) && isOnScreen(soldierX[i]))
            {
                soldierHealth[i] -= 10;
                soldierState[i] = 9;
                soldierTimer[i] = 6;
                soldierSpeed[i] = soldierDirection[i] == 1 ? -8 : 8;
                soldierPhase[i] = 0;
                soldierDrift[i] = -32;
            }
        }
        for(int i = 0; i < bossCount; i++)
        {
            if((bossState[i] != 3 & bossState[i] != 4 & bossState[i] != 5 & bossState[i] != 6) && isOnScreen(bossX[i]))
            {
                bossHealth[i] -= 10;
                bossState[i] = 9;
                bossTimer[i] = 6;
                bossSpeedX[i] = bossDirection[i] == 1 ? -8 : 8;
                bossSpeedY[i] = 0;
                bossDrift[i] = -32;
            }
        }
        for(int i = 0; i < generalCount; i++)
        {
            if((generalState[i] != 3 & generalState[i] != 4 & generalState[i] != 5 & generalState[i] != 6) && isOnScreen(generalX[i]))
            {
                generalHealth[i] -= 10;
                generalState[i] = 9;
                generalTimer[i] = 6;
                generalSpeed[i] = generalDirection[i] == 1 ? -8 : 8;
                generalPhase[i] = 0;
                generalDrift[i] = -32;
            }
        }
        for(int i = 0; i < riderCount; i++)
        {
            if((riderState[i] != 3 & riderState[i] != 4 & riderState[i] != 5 & riderState[i] != 6) && isOnScreen(riderX[i]))
            {
                riderHealth[i] -= 10;
                riderState[i] = 9;
                riderTimer[i] = 6;
                riderSpeed[i] = riderDirection[i] == 1 ? -8 : 8;
                riderPhase[i] = 0;
                riderDrift[i] = -32;
            }
        }
        for(int i = 0; i < guardCount; i++)
        {
            if((guardState[i] != 3 & guardState[i] != 4 & guardState[i] != 5 & guardState[i] != 6) && isOnScreen(guardX[i]))
            {
                guardHealth[i] -= 10;
                guardState[i] = 9;
                guardTimer[i] = 6;
                guardSpeed[i] = guardDirection[i] == 1 ? -8 : 8;
                guardPhase[i] = 0;
                guardDrift[i] = -32;
            }
        }
    }

    /**
     * Lists the hero first, then each group's near-screen actors in group order, storing each
     * entry's ground y for depth ordering. Arrows already marked -1 are left out. The arrays need
     * room for 1 plus every live actor and arrow.
     */
    public final void buildDrawList()
    {
        drawCount = 0;
        drawY[drawCount] = heroY;
        drawType[drawCount] = 3;
        drawIndex[drawCount] = -1;
        drawCount++;
        for(int i = 0; i < enemyCount; i++)
            if(isNearScreen(enemyX[i]))
            {
                drawY[drawCount] = enemyY[i];
                drawType[drawCount] = 0;
                drawIndex[drawCount] = i;
                drawCount++;
            }

        for(int i = 0; i < soldierCount; i++)
            if(isNearScreen(soldierX[i]))
            {
                drawY[drawCount] = soldierY[i];
                drawType[drawCount] = 1;
                drawIndex[drawCount] = i;
                drawCount++;
            }

        for(int i = 0; i < arrowCount; i++)
            if(arrowX[i] != -1 & arrowY[i] != -1)
                if(isNearScreen(arrowX[i]))
                {
                    drawY[drawCount] = arrowY[i];
                    drawType[drawCount] = 2;
                    drawIndex[drawCount] = i;
                    drawCount++;
                }

        for(int i = 0; i < bossCount; i++)
            if(isNearScreen(bossX[i]))
            {
                drawY[drawCount] = bossY[i];
                drawType[drawCount] = 4;
                drawIndex[drawCount] = i;
                drawCount++;
            }

        for(int i = 0; i < generalCount; i++)
            if(isNearScreen(generalX[i]))
            {
                drawY[drawCount] = generalY[i];
                drawType[drawCount] = 5;
                drawIndex[drawCount] = i;
                drawCount++;
            }

        for(int i = 0; i < riderCount; i++)
            if(isNearScreen(riderX[i]))
            {
                drawY[drawCount] = riderY[i];
                drawType[drawCount] = 6;
                drawIndex[drawCount] = i;
                drawCount++;
            }

        for(int i = 0; i < guardCount; i++)
            if(isNearScreen(guardX[i]))
            {
                drawY[drawCount] = guardY[i];
                drawType[drawCount] = 7;
                drawIndex[drawCount] = i;
                drawCount++;
            }

    }

    /**
     * Draws entries in list order, so later entries cover earlier ones.
     */
    public final void drawActors(Graphics g)
    {
        for(int i = 0; i < drawCount; i++)
        {
            switch(drawType[i])
            {
            case 0: // '\0'
                drawEnemy(g, drawIndex[i]);
                break;

            case 1: // '\001'
                drawSoldier(g, drawIndex[i]);
                break;

            case 2: // '\002'
                drawArrow(g, drawIndex[i]);
                break;

            case 3: // '\003'
                drawHero(g);
                break;

            case 4: // '\004'
                drawBoss(g, drawIndex[i]);
                break;

            case 5: // '\005'
                drawGeneral(g, drawIndex[i]);
                break;

            case 6: // '\006'
                drawRider(g, drawIndex[i]);
                break;

            case 7: // '\007'
                drawGuard(g, drawIndex[i]);
                break;
            }
        }

    }

    /**
     * Draws a 25×9 shadow 8 px below the footprint top for the hero and for listed actors not
     * dying or recovering (states 4, 5). Arrows and guards have no case here and get no shadow.
     */
    public final void drawShadows(Graphics g)
    {
        for(int i = 0; i < drawCount; i++)
        {
            int i__x = 0;
            int i__y = 0;
            int offsetX = 0;
            int offsetY = 0;
            boolean flag = false;
            int l = drawIndex[i];
            switch(drawType[i])
            {
            case 0: // '\0'
                if(enemyState[l] != 4 & enemyState[l] != 5)
                {
                    i__x = enemyX[l] - cameraX;
                    i__y = (enemyY[l] + 8) - cameraY;
                    flag = true;
                }
                break;

            case 1: // '\001'
                if(soldierState[l] != 4 & soldierState[l] != 5)
                {
                    i__x = soldierX[l] - cameraX;
                    i__y = (soldierY[l] + 8) - cameraY;
                    flag = true;
                }
                break;

            case 3: // '\003'
                int j;
                // During the throw frames that shift the hero 72 px (j 4, 5, 8, 9), the shadow
                // moves 48 px the same way; facing right, it sits 4 px further left.
                if(heroState == 8 && ((j = stateTimer >> 1) == 4 || j == 5 || j == 8 || j == 9))
                    offsetX = heroFacing != 0 ? 48 : -48;
                offsetX += heroFacing != 0 ? -4 : 0;
                i__x = heroX - cameraX;
                i__y = (heroY + 8) - cameraY;
                flag = true;
                break;

            case 4: // '\004'
                if(bossState[l] != 4 & bossState[l] != 5)
                {
                    i__x = bossX[l] - cameraX;
                    i__y = (bossY[l] + 8) - cameraY;
                    flag = true;
                }
                break;

            case 5: // '\005'
                if(generalState[l] != 4 & generalState[l] != 5)
                {
                    i__x = generalX[l] - cameraX;
                    i__y = (generalY[l] + 8) - cameraY;
                    flag = true;
                }
                break;

            case 6: // '\006'
                if(riderState[l] != 4 & riderState[l] != 5)
                {
                    i__x = riderX[l] - cameraX;
                    i__y = (riderY[l] + 8) - cameraY;
                    flag = true;
                }
                break;
            }
            if(flag)
            {
                i__x += offsetX;
                i__y += offsetY;
                g.setClip(i__x, i__y, 25, 9);
                g.drawImage(GameData.shadowImage, i__x, i__y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Counts actors at or left of x across all six groups, including riders kept after defeat;
     * arrows and pickups are not counted.
     */
    public final int countActorsBefore(int x)
    {
        int j = 0;
        for(int k = 0; k < enemyCount; k++)
            if(enemyX[k] <= x)
                j++;

        for(int k = 0; k < soldierCount; k++)
            if(soldierX[k] <= x)
                j++;

        for(int k = 0; k < bossCount; k++)
            if(bossX[k] <= x)
                j++;

        for(int k = 0; k < generalCount; k++)
            if(generalX[k] <= x)
                j++;

        for(int k = 0; k < riderCount; k++)
            if(riderX[k] <= x)
                j++;

        for(int k = 0; k < guardCount; k++)
            if(guardX[k] <= x)
                j++;

        return j;
    }

    /**
     * Blood frame i (0 or 1) comes from bloodImage, or from its mirror for direction 1.
     */
    public final void drawBlood(Graphics g, int i, int x, int y, int j)
    {
        int k = effectOffsetX[i];
        int l = effectOffsetY[i];
        int ww = effectWidth[i];
        int hh = effectHeight[i];
        if(j == 0)
        {
            g.setClip(x, y, ww, hh);
            g.drawImage(GameData.bloodImage, x - k, y - l, Graphics.TOP | Graphics.LEFT);
        } else
        {
            g.setClip(x, y, ww, hh);
            g.drawImage(GameData.bloodMirrorImage, x - (GameData.bloodMirrorImage.getWidth() - k - ww), y - l, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws dust frame i at (x, y) with its top-left corner there; frame 0 is the larger puff.
     */
    public final void drawDust(Graphics g, int i, int x, int y)
    {
        int k = smokeOffsetX[i];
        int l = smokeOffsetY[i];
        g.setClip(x, y, smokeWidth[i], smokeHeight[i]);
        g.drawImage(GameData.dustImage, x - k, y - l, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A 32×20 impact flash, shown during the first ticks of a knockback.
     */
    public final void drawCollide(Graphics g, int x, int y)
    {
        g.setClip(x, y, 32, 20);
        g.drawImage(GameData.collideImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves the last pickup into slot i, as the actor groups do, without touching activeCount.
     */
    public final void removeItem(int i)
    {
        if(--goldCount > 0)
        {
            goldX[i] = goldX[goldCount];
            goldY[i] = goldY[goldCount];
            goldType[i] = goldType[goldCount];
        }
    }

    /**
     * Tests a 48×24 box centred on the hero's x centre against each 32×24 pickup and takes only
     * the first match. Its value tops gold up to at most 200: gold 150 plus an 80 pickup gives
     * 200, and the other 30 is lost.
     */
    public final boolean pickUpItem()
    {
        if(goldCount == 0)
            return false;
        boolean flag = false;
        int j = heroX + 8 - 24;
        int k = heroY;
        for(int i = 0; i < goldCount; i++)
            if(rectsOverlap(j, k, 48, 24, goldX[i], goldY[i], 32, 24))
            {
                flag = true;
                gold += goldValues[goldType[i]];
                if(gold > 200)
                    gold = 200;
                removeItem(i);
                break;
            }

        return flag;
    }

    /**
     * Icons sit side by side in itemImage, 32 px each, so type 2 is read from x 64. Only pickups
     * overlapping the screen horizontally are drawn.
     */
    public final void drawItems(Graphics g)
    {
        for(int i = 0; i < goldCount; i++)
        {
            int i__x = goldX[i] - cameraX;
            int i__y = goldY[i] - cameraY;
            if(i__x + 32 >= 0 & i__x <= 176)
            {
                g.setClip(i__x, i__y, 32, 16);
                g.drawImage(GameData.itemImage, i__x - goldType[i] * 32, i__y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Loads the images the current scene needs into GameData's shared fields. Each mirror image is
     * built from the base image loaded just before it, so the base load must come first. For a
     * stage, phase 0 loads the first wave's enemy sprites, and any other phase loads the later
     * group and then stores 99.
     */
    public final void loadImages()
    {
        if(sceneType == 2)
        {
            GameData.introImage = GameData.getImage("intro");
            return;
        }
        if(sceneType == 3 || sceneType == 1)
        {
            GameData.successFailImage = GameData.getImage("successfail");
            return;
        }
        GameData.playerImage = GameData.getImage("player");
        GameData.playerMirrorImage = GameData.mirrorImage(GameData.playerImage);
        GameData.playerDieImage = GameData.getImage("playerdie");
        GameData.playerDieMirrorImage = GameData.mirrorImage(GameData.playerDieImage);
        GameData.shadowImage = GameData.getImage("shadow");
        GameData.collideImage = GameData.getImage("collide");
        GameData.dustImage = GameData.getImage("dust");
        GameData.trailImage = GameData.getImage("kanhui");
        GameData.trailMirrorImage = GameData.mirrorImage(GameData.trailImage);
        GameData.bloodImage = GameData.getImage("blood");
        GameData.bloodMirrorImage = GameData.mirrorImage(GameData.bloodImage);
        GameData.hudImage = GameData.getImage("blood3");
        GameData.dialogZhujueImage = GameData.getImage("dialogzhujue");
        GameData.goImage = GameData.getImage("go");
        GameData.numberImage = GameData.getImage("number");
        GameData.bossBarImage = GameData.getImage("bossblood");
        GameData.itemImage = GameData.getImage("item");
        GameData.lifeImage = GameData.getImage("long");
        // Stage 0 uses only foot soldiers and archers. Stage 1 adds officers for the later wave,
        // stage 2 goes from officers to strongmen, stage 3 from officers and strongmen to the
        // rider, and stage 4 from all four groups to the guard. The rider and guard stages also
        // load their speaker portraits.
        switch(GameData.selectedStage)
        {
        case 0: // '\0'
            GameData.frames[0] = GameData.getImage("0");
            GameData.frames[1] = GameData.getImage("1");
            GameData.frames[2] = GameData.getImage("2");
            GameData.frames[3] = GameData.getImage("3");
            GameData.frames[4] = GameData.getImage("4");
            loadSoldierImages();
            loadArcherImages();
            break;

        case 1: // '\001'
            GameData.frames[9] = GameData.getImage("9");
            GameData.frames[10] = GameData.getImage("10");
            GameData.frames[11] = GameData.getImage("11");
            GameData.frames[12] = GameData.getImage("12");
            GameData.frames[13] = GameData.getImage("13");
            GameData.frames[14] = GameData.getImage("14");
            loadSoldierImages();
            loadArcherImages();
            if(phase == 0)
                break;
            loadOfficerImages();
            phase = 99;
            break;

        case 2: // '\002'
            GameData.frames[5] = GameData.getImage("5");
            GameData.frames[6] = GameData.getImage("6");
            GameData.frames[7] = GameData.getImage("7");
            GameData.frames[8] = GameData.getImage("8");
            loadSoldierImages();
            loadArcherImages();
            if(phase == 0)
            {
                loadOfficerImages();
                break;
            }
            loadStrongmanImages();
            phase = 99;
            break;

        case 3: // '\003'
            GameData.frames[5] = GameData.getImage("5");
            GameData.frames[6] = GameData.getImage("6");
            GameData.frames[7] = GameData.getImage("7");
            loadSoldierImages();
            loadArcherImages();
            if(phase == 0)
            {
                loadOfficerImages();
                loadStrongmanImages();
                break;
            }
            GameData.dialogYuanjiImage = GameData.getImage("dialogyuanji");
            loadYuanjiImages();
            phase = 99;
            break;

        case 4: // '\004'
            GameData.frames[9] = GameData.getImage("9");
            GameData.frames[10] = GameData.getImage("10");
            GameData.frames[11] = GameData.getImage("11");
            GameData.frames[12] = GameData.getImage("12");
            GameData.frames[13] = GameData.getImage("13");
            GameData.frames[14] = GameData.getImage("14");
            if(phase == 0)
            {
                loadSoldierImages();
                loadArcherImages();
                loadOfficerImages();
                loadStrongmanImages();
                break;
            }
            GameData.dialogJianchengImage = GameData.getImage("dialogjiancheng");
            loadJianchengImages();
            phase = 99;
            break;
        }
        // Outside the super kill the stage background loads: stage 0 "bg", 1 and 4 "tian", 2 and 3
        // "bg2", the same mapping updateHero restores. During a super kill its four images load
        // instead.
        if(heroState != 6)
        {
            switch(GameData.selectedStage)
            {
            case 0: // '\0'
                GameData.backgroundImage = GameData.getImage("bg");
                break;

            case 1: // '\001'
            case 4: // '\004'
                GameData.backgroundImage = GameData.getImage("tian");
                break;

            case 2: // '\002'
            case 3: // '\003'
                GameData.backgroundImage = GameData.getImage("bg2");
                break;
            }
        } else
        {
            GameData.dragonImage = GameData.getImage("dragon");
            GameData.playerSuperKillImage = GameData.getImage("playersuperkill");
            GameData.playerLightImage = GameData.getImage("playerlight");
            GameData.cloudImage = GameData.getImage("line");
        }
    }

    /**
     * Foot-soldier sheets used by drawEnemy: body, weapon piece and dead pose, each with a mirror.
     */
    public final void loadSoldierImages()
    {
        GameData.soldierImage = GameData.getImage("bing");
        GameData.soldierMirrorImage = GameData.mirrorImage(GameData.soldierImage);
        GameData.soldierKnifeImage = GameData.getImage("bingknife");
        GameData.soldierKnifeMirrorImage = GameData.mirrorImage(GameData.soldierKnifeImage);
        GameData.soldierDeadImage = GameData.getImage("bingdead");
        GameData.soldierDeadMirrorImage = GameData.mirrorImage(GameData.soldierDeadImage);
    }

    /**
     * Archer and arrow sheets used by drawSoldier and drawArrow, each with a mirror.
     */
    public final void loadArcherImages()
    {
        GameData.archerImage = GameData.getImage("gong");
        GameData.archerMirrorImage = GameData.mirrorImage(GameData.archerImage);
        GameData.archerArrowImage = GameData.getImage("gongarrow");
        GameData.archerArrowMirrorImage = GameData.mirrorImage(GameData.archerArrowImage);
    }

    /**
     * Officer sheets used by drawGeneral: body, knife and hat pieces, and dead pose, each with a
     * mirror.
     */
    public final void loadOfficerImages()
    {
        GameData.officerImage = GameData.getImage("junguan");
        GameData.officerMirrorImage = GameData.mirrorImage(GameData.officerImage);
        GameData.officerKnifeImage = GameData.getImage("junguanknife");
        GameData.officerKnifeMirrorImage = GameData.mirrorImage(GameData.officerKnifeImage);
        GameData.officerDeadImage = GameData.getImage("junguandead");
        GameData.officerDeadMirrorImage = GameData.mirrorImage(GameData.officerDeadImage);
    }

    /**
     * Strongman body and dead sheets used by drawBoss, each with a mirror.
     */
    public final void loadStrongmanImages()
    {
        GameData.strongmanImage = GameData.getImage("lishi");
        GameData.strongmanMirrorImage = GameData.mirrorImage(GameData.strongmanImage);
        GameData.strongmanDeadImage = GameData.getImage("lishidead");
        GameData.strongmanDeadMirrorImage = GameData.mirrorImage(GameData.strongmanDeadImage);
    }

    /**
     * Rider sheets used by drawRider. The begin and dead poses have no mirror because drawRider
     * draws them one way only.
     */
    public final void loadYuanjiImages()
    {
        GameData.yuanjiDeadImage = GameData.getImage("yuanjidead");
        GameData.yuanjiBeginImage = GameData.getImage("yuanjibegin");
        GameData.yuanjiImage = GameData.getImage("yuanji");
        GameData.yuanjiMirrorImage = GameData.mirrorImage(GameData.yuanjiImage);
        GameData.yuanjiKnifeImage = GameData.getImage("yuanjiknife");
        GameData.yuanjiKnifeMirrorImage = GameData.mirrorImage(GameData.yuanjiKnifeImage);
        GameData.yuanjiHurtImage = GameData.getImage("yuanjihurted");
        GameData.yuanjiHurtMirrorImage = GameData.mirrorImage(GameData.yuanjiHurtImage);
        GameData.yuanjiLightImage = GameData.getImage("yuanjilight");
        GameData.yuanjiLightMirrorImage = GameData.mirrorImage(GameData.yuanjiLightImage);
    }

    /**
     * Guard sheets used by drawGuard; the effect sheet is drawn unmirrored in both directions.
     */
    public final void loadJianchengImages()
    {
        GameData.jianchengImage = GameData.getImage("jiancheng");
        GameData.jianchengMirrorImage = GameData.mirrorImage(GameData.jianchengImage);
        GameData.jianchengKnifeImage = GameData.getImage("jianchengknife");
        GameData.mirrorImage(GameData.jianchengKnifeImage);
    }

    /**
     * Undoes loadImages for the current sceneType by replacing each reference with what getImage
     * returns for "n". For a stage it also clears the background and the super-kill images, then
     * requests a collection. Call it before sceneType changes, since the branch taken depends on
     * it.
     */
    public final void unloadImages()
    {
        if(sceneType == 2)
        {
            GameData.introImage = GameData.getImage("n");
            return;
        }
        if(sceneType != 3 && sceneType != 1)
        {
            GameData.playerImage = GameData.getImage("n");
            GameData.playerMirrorImage = GameData.getImage("n");
            GameData.playerDieImage = GameData.getImage("n");
            GameData.playerDieMirrorImage = GameData.getImage("n");
            GameData.shadowImage = GameData.getImage("n");
            GameData.collideImage = GameData.getImage("n");
            GameData.dustImage = GameData.getImage("n");
            GameData.trailImage = GameData.getImage("n");
            GameData.trailMirrorImage = GameData.getImage("n");
            GameData.bloodImage = GameData.getImage("n");
            GameData.bloodMirrorImage = GameData.getImage("n");
            GameData.hudImage = GameData.getImage("n");
            GameData.dialogZhujueImage = GameData.getImage("n");
            GameData.goImage = GameData.getImage("n");
            GameData.numberImage = GameData.getImage("n");
            GameData.bossBarImage = GameData.getImage("n");
            GameData.itemImage = GameData.getImage("n");
            GameData.lifeImage = GameData.getImage("n");
            // Unlike loadImages, this does not check phase: each stage clears every enemy group it
            // can load in either wave.
            switch(GameData.selectedStage)
            {
            case 0: // '\0'
                GameData.frames[0] = GameData.getImage("n");
                GameData.frames[1] = GameData.getImage("n");
                GameData.frames[2] = GameData.getImage("n");
                GameData.frames[3] = GameData.getImage("n");
                GameData.frames[4] = GameData.getImage("n");
                unloadSoldierImages();
                unloadArcherImages();
                break;

            case 1: // '\001'
                GameData.frames[9] = GameData.getImage("n");
                GameData.frames[10] = GameData.getImage("n");
                GameData.frames[11] = GameData.getImage("n");
                GameData.frames[12] = GameData.getImage("n");
                GameData.frames[13] = GameData.getImage("n");
                GameData.frames[14] = GameData.getImage("n");
                unloadSoldierImages();
                unloadArcherImages();
                unloadOfficerImages();
                break;

            case 2: // '\002'
                GameData.frames[5] = GameData.getImage("n");
                GameData.frames[6] = GameData.getImage("n");
                GameData.frames[7] = GameData.getImage("n");
                GameData.frames[8] = GameData.getImage("n");
                unloadSoldierImages();
                unloadArcherImages();
                unloadOfficerImages();
                unloadStrongmanImages();
                break;

            case 3: // '\003'
                GameData.frames[5] = GameData.getImage("n");
                GameData.frames[6] = GameData.getImage("n");
                GameData.frames[7] = GameData.getImage("n");
                GameData.dialogYuanjiImage = GameData.getImage("n");
                unloadSoldierImages();
                unloadArcherImages();
                unloadOfficerImages();
                unloadStrongmanImages();
                unloadYuanjiImages();
                break;

            case 4: // '\004'
                GameData.frames[9] = GameData.getImage("n");
                GameData.frames[10] = GameData.getImage("n");
                GameData.frames[11] = GameData.getImage("n");
                GameData.frames[12] = GameData.getImage("n");
                GameData.frames[13] = GameData.getImage("n");
                GameData.frames[14] = GameData.getImage("n");
                GameData.dialogJianchengImage = GameData.getImage("n");
                unloadSoldierImages();
                unloadArcherImages();
                unloadOfficerImages();
                unloadStrongmanImages();
                unloadJianchengImages();
                break;
            }
            GameData.backgroundImage = GameData.getImage("n");
            GameData.dragonImage = GameData.getImage("n");
            GameData.playerSuperKillImage = GameData.getImage("n");
            GameData.playerLightImage = GameData.getImage("n");
            GameData.cloudImage = GameData.getImage("n");
            System.gc();
            return;
        }
        GameData.successFailImage = GameData.getImage("n");
    }

    /**
     * Clears the foot-soldier sheets loaded by loadSoldierImages.
     */
    public final void unloadSoldierImages()
    {
        GameData.soldierImage = GameData.getImage("n");
        GameData.soldierMirrorImage = GameData.getImage("n");
        GameData.soldierKnifeImage = GameData.getImage("n");
        GameData.soldierKnifeMirrorImage = GameData.getImage("n");
        GameData.soldierDeadImage = GameData.getImage("n");
        GameData.soldierDeadMirrorImage = GameData.getImage("n");
    }

    /**
     * Clears the archer and arrow sheets loaded by loadArcherImages.
     */
    public final void unloadArcherImages()
    {
        GameData.archerImage = GameData.getImage("n");
        GameData.archerMirrorImage = GameData.getImage("n");
        GameData.archerArrowImage = GameData.getImage("n");
        GameData.archerArrowMirrorImage = GameData.getImage("n");
    }

    /**
     * Clears the strongman sheets loaded by loadStrongmanImages.
     */
    public final void unloadStrongmanImages()
    {
        GameData.strongmanImage = GameData.getImage("n");
        GameData.strongmanMirrorImage = GameData.getImage("n");
        GameData.strongmanDeadImage = GameData.getImage("n");
        GameData.strongmanDeadMirrorImage = GameData.getImage("n");
    }

    /**
     * Clears the officer sheets loaded by loadOfficerImages.
     */
    public final void unloadOfficerImages()
    {
        GameData.officerImage = GameData.getImage("n");
        GameData.officerMirrorImage = GameData.getImage("n");
        GameData.officerKnifeImage = GameData.getImage("n");
        GameData.officerKnifeMirrorImage = GameData.getImage("n");
        GameData.officerDeadImage = GameData.getImage("n");
        GameData.officerDeadMirrorImage = GameData.getImage("n");
    }

    /**
     * Clears all ten rider sheets loaded by loadYuanjiImages.
     */
    public final void unloadYuanjiImages()
    {
        GameData.yuanjiDeadImage = GameData.getImage("n");
        GameData.yuanjiBeginImage = GameData.getImage("n");
        GameData.yuanjiImage = GameData.getImage("n");
        GameData.yuanjiMirrorImage = GameData.getImage("n");
        GameData.yuanjiKnifeImage = GameData.getImage("n");
        GameData.yuanjiKnifeMirrorImage = GameData.getImage("n");
        GameData.yuanjiHurtImage = GameData.getImage("n");
        GameData.yuanjiHurtMirrorImage = GameData.getImage("n");
        GameData.yuanjiLightImage = GameData.getImage("n");
        GameData.yuanjiLightMirrorImage = GameData.getImage("n");
    }

    /**
     * Clears the guard sheets loaded by loadJianchengImages.
     */
    public final void unloadJianchengImages()
    {
        GameData.jianchengImage = GameData.getImage("n");
        GameData.jianchengMirrorImage = GameData.getImage("n");
        GameData.jianchengKnifeImage = GameData.getImage("n");
        GameData.getImage("n");
    }
}

/*
 * Holds all game state, the images and the 36×36 tile map for one game, and supplies the update
 * and drawing steps that GameTickTask calls on every frame. startLevel is the single way into
 * play. It reloads menu images, reads a level file into tileMap when no map is loaded, and
 * schedules the tick timer. Past the last level, or after game over, it releases images and hands
 * control back to the midlet. Key handlers set input impulses, turn the shield, open or leave the
 * pause menu, and call startLevel when a frame has asked for a key. Every picture is drawn into an
 * off-screen image through the graphics field, and paint only copies that image to the screen.
 */
package fenrobex;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStreamReader;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Pelin canvas, kaikki pelin piirtäminen ja syötteet tapahtuvat täällä
public class RallyballCanvas extends FullCanvas
{

// Pelisilmukan ajastin
    public Timer timer = null;

    /**
     * COLOR_WHITE is not used in this class.
     */
    private static final int COLOR_BLACK = 0;
    private static final int COLOR_WHITE = 0xffffff;
    private RallyballMIDlet midlet;
    /**
     * An off-screen image the size of the canvas, made by createBuffer. Each frame is built here
     * before paint shows it.
     */
    private Image backBuffer;
    /**
     * The drawing target for every helper here and for GameTickTask. It belongs to backBuffer, so
     * nothing it draws appears until a repaint.
     */
    Graphics graphics;
    private Graphics bufferGraphics;

    Image confusedImage;
    Image pausedImage;
    private Image gameOverImage;
    Image penaltyImage;
    Image quitImage;
    Image playImage;
    private Image floorImage;
    Image deathImage;
    private Image gaugeImage;
    private Image spareImage;
    private Image reikaImage;
    private Image reika2Image;
    Image protectBallImage;
    private Image protectBall2Image;
    Image steeringWheelImage;
    Image boostImage;
    Image coinImage;
    private Image wallImage;
    private Image wallRightImage;
    private Image wallLeftImage;
    private Image wallUpImage;
    private Image wallDownImage;
    Image goalImage;
    Image ballImage;
    private Image slideImage;
    private Image slideLeftImage;

    private Image slideUpImage;
    private Image slideDownImage;
    private Image shieldImage;
    Image shieldRightImage;
    Image shieldLeftImage;
    Image shieldUpImage;
    Image shieldDownImage;
    private Image chargeDownImage;
    private Image chargeUpImage;
    private Image chargeRightImage;
    private Image chargeLeftImage;
    private byte bonusFrame = 0;

    /**
     * Milliseconds before the first tick and between ticks, used by scheduleTicker.
     */
    private short tickPeriod = 150;

    /**
     * Number of tile columns drawn, one more than fits the width. On a 128-pixel-wide screen it is
     * 128 / 10 + 1 = 13.
     */
    private byte viewCols;

    /**
     * Used only to clamp camCol, so that the last column drawn, camCol + viewCols, is 35, the last
     * column of tileMap.
     */
    private byte mapCols = 35;
    /**
     * Screen height in whole tiles. drawScene draws three rows more than this.
     */
    private byte viewRows;
    /**
     * The top-left tile drawn, set by updateCamera from the ball position.
     */
    private byte camCol;
    private byte camRow;
    /**
     * Pixels added to posX and posY each tick, kept within ±speedLimit by applyInput.
     */
    byte velX;
    byte velY;
    byte lastInputX;
    byte lastInputY;
    /**
     * Per-tick push from a held direction key, usually ±1, or larger or reversed by spinCounter.
     * keyReleased zeroes both.
     */
    byte inputX;
    byte inputY;
    /**
     * 10 normally and 0 while a protect ball is active. A hole ends the round only at 10.
     */
    byte protectBallCharge = 10;
    /**
     * 10 while the protect ball is active, set together with protectBallCharge 0. Charges end the
     * round only while it is 0.
     */
    byte protectBallState = 0;
    /**
     * Pixel size of a tile. Every tileMap lookup divides a pixel coordinate by it.
     */
    byte tileSize = 10;

    public byte ballsLeft = 3;
    byte pickups = 0;
    byte speedLimit;
    /**
     * The ball's top-left corner in world pixels. Its tile is pos / tileSize.
     */
    short posY;
    short posX;
    short protectBallTicks = 0;
    short powerTicks = 0;

    short spinTicks = 0;
    short directionTicks = 0;
    /**
     * The pickup count that grants the next extra ball. checkBonus raises it by 10 each time.
     */
    byte nextBonusAt = 10;
    /**
     * Goal pixel position, placed one tile above its map cell, as the start position is.
     */
    short goalX = 0;
    short goalY = 0;
    private short[][] spareGrid1 = new short[2][30];
    private short[][] spareGrid2 = new short[2][5];
    private short[][] spareGrid3 = new short[2][5];
    private short[][] spareGrid4 = new short[2][5];
    private short[][] spareGrid5 = new short[2][5];
    private short[][] spareGrid6 = new short[2][5];
    /**
     * How far each charge has travelled from its launcher, indexed [direction row][slot].
     * drawScene moves it 3 pixels per frame and resets it to 0 at a wall or the shield.
     */
    short[][] offsetX = new short[5][5];
    short[][] offsetY = new short[5][5];
    /**
     * Launcher pixel positions read from the map. Rows 0 to 3 come from tiles 17, 19, 18 and 20.
     * An x of 0 marks an empty slot.
     */
    private short[][] objX = new short[5][5];

    private short[][] objY = new short[5][5];
    /**
     * The next free slot in each launcher row while a map is read. They are zeroed after reading.
     */
    private byte objCountA = 0;
    private byte objCountB = 0;

    private byte objCountC = 0;
    private byte objCountD = 0;
    /**
     * Game time in the units updateTime shows as tenths, so 600 make a minute. The bonus takes
     * ticks off it and a lost ball adds 50.
     */
    short elapsedTicks = 0;
    /**
     * The time at the last goal, passed to the midlet when the game ends.
     */
    short savedTime = 0;
    private short savedTicks = 0;

    private short spareShort1;
    private short spareShort2;
    private short spareShort3;
    /**
     * Derived from elapsedTicks by updateTime, for the bottom bar and the end screens.
     */
    short minutes = 0;
    short seconds = 0;

    private short tenths = 0;
    /**
     * 0 while a boost is active, 1 otherwise.
     */
    byte mode = 1;
    /**
     * Added to the size of every direction key. Steering wheel pickups raise it by 1 and confusion
     * pickups lower it by 3, which reverses the keys.
     */
    byte spinCounter = 0;

    /**
     * Shield side: 0 right, 1 down, 2 left, 3 up. 4 means no shield.
     */
    byte aimDirection = 4;
    private byte hitFlashCounter = 0;

    private byte immuneCounter = 0;
    /**
     * True for 20 drawScene frames after a lost ball. Holes and charges cannot end the round then.
     */
    boolean spawnImmune = false;

    private boolean hitFlag = false;
    public boolean gameOver = false;

    /**
     * When set, the next keyPressed calls startLevel instead of steering.
     */
    boolean awaitingInput = false;
    /**
     * When set, the next keyReleased calls startLevel.
     */
    boolean readyToRestart = false;

    /**
     * Set when a ball is lost and cleared by the next frame after it resets the motion.
     */
    boolean lifeLost = false;
    boolean levelLoaded = false;

    /**
     * Shows the bonus banner for 20 frames and takes the bonus time off the clock.
     */
    boolean bonusActive = false;
    /**
     * Makes the next frame draw the pause overlay and stop the timer.
     */
    boolean menuOpen = false;
    /**
     * Once set, both key handlers return at once.
     */
    private boolean quitting = false;
    boolean aimTimerActive = false;
    private boolean spareFlag1 = false;

    /**
     * Set on reaching the goal, so that the next frame clears the motion.
     */
    boolean levelComplete = false;
    /**
     * Charges neither move nor draw until the first handled key press sets this.
     */
    private boolean inputPressed = false;
    boolean penaltyPending = false;
    byte baseSpeed;
    /**
     * One-based level number, so level 3 loads "/kentta3.txt". levelCount + 1 means every level is
     * done.
     */
    public byte level = 1;

    byte levelCount = 8;
    /**
     * Indexed [row][column] in tiles. startLevel fills rows and columns 0 to 33 from the level
     * file.
     */
    private byte[][] tileMap = new byte[36][36];

    /**
     * Offset of the point tested against walls for a charge. It is 14 for the right-moving row in
     * x and the down-moving row in y, so their leading edge is tested.
     */
    private byte pivotX = 0;
    private byte pivotY = 0;
    /**
     * Offset from the ball to the point where the shield blocks charges, set in drawScene from
     * aimDirection.
     */
    private byte aimDx = 0;
    private byte aimDy = 0;

    private byte animTimer = 0;
    private byte animFrame = 0;
    private byte flashCounter = 0;
    private byte tickCounter = 0;
    private byte sparkFrames = 0;
    private byte sparkTicks = 0;
    /**
     * True while the current level's map is in tileMap. showLevelComplete clears it so the next
     * startLevel reads the next file. Pauses and lost balls keep the map, with items already taken
     * still gone.
     */
    private boolean mapLoaded = false;
    private boolean spareFlag2 = false;
    /**
     * Set when a hole or charge hits the ball. The tick handles the loss and clears it at the end
     * of the frame.
     */
    boolean roundOver = false;
    /**
     * hideNotify pauses only while this is true. Resuming from the menu with the left soft key
     * clears it.
     */
    private boolean canAutoPause = true;
    private short spareDelay = 250;

    /**
     * Loads every sprite, builds the back buffer before startLevel needs its graphics, and sizes
     * the view. Difficulty 1 gives a base speed of 6 and anything else 9. startLevel then reads
     * level 1 and starts the timer.
     */
    public RallyballCanvas(RallyballMIDlet rallyballMIDlet, byte difficulty, boolean enableSound, boolean vibrateEnabled)
    {
        midlet = rallyballMIDlet;
        try
        {
            ballImage = Image.createImage("/pallo16.png");
            floorImage = Image.createImage("/lattia16.png");
            shieldImage = Image.createImage("/kilpi.png");
            shieldRightImage = Image.createImage("/kilpioi.png");
            shieldLeftImage = Image.createImage("/kilpiva.png");
            shieldUpImage = Image.createImage("/kilpiyl.png");
            shieldDownImage = Image.createImage("/kilpial.png");
            reikaImage = Image.createImage("/reika.png");
            reika2Image = Image.createImage("/reika2.png");
            coinImage = Image.createImage("/herkku16.png");
            wallImage = Image.createImage("/seina16.png");
            wallRightImage = Image.createImage("/pseinaoi.png");
            wallLeftImage = Image.createImage("/pseinava.png");
            wallUpImage = Image.createImage("/pseinayl.png");
            wallDownImage = Image.createImage("/pseinaal.png");
            gaugeImage = Image.createImage("/mittari.png");
            deathImage = Image.createImage("/death.png");
            penaltyImage = Image.createImage("/penalty.png");
            steeringWheelImage = Image.createImage("/ratti.png");
            boostImage = Image.createImage("/buusti.png");
            protectBallImage = Image.createImage("/suojapallo.png");
            protectBall2Image = Image.createImage("/suojapallo2.png");
            goalImage = Image.createImage("/maali16.png");
            confusedImage = Image.createImage("/sekaisin.png");
            slideImage = Image.createImage("/liuku.png");
            slideLeftImage = Image.createImage("/liukuva.png");
            slideUpImage = Image.createImage("/liukuyl.png");
            slideDownImage = Image.createImage("/liukual.png");
            chargeDownImage = Image.createImage("/panosal.png");
            chargeUpImage = Image.createImage("/panosyl.png");
            chargeRightImage = Image.createImage("/panosoi.png");
            chargeLeftImage = Image.createImage("/panosva.png");
        }
        catch (Exception e)
        {
            // If any image fails to load, the midlet is asked to exit.
            midlet.notifyDestroyed();
        }
        System.gc();
        createBuffer();
        level = 1;
        viewCols = (byte) (getWidth() / tileSize + 1);
        viewRows = (byte) (getHeight() / tileSize);
        soundEnabled = enableSound;
        this.vibrate = vibrateEnabled;
        if (difficulty == 1)
        {
            speedLimit = 6;
            baseSpeed = 6;
        }
        else
        {
            speedLimit = 9;
            baseSpeed = 9;
        }
        System.gc();
        startLevel();
    }

    /**
     * Called by the platform. All drawing already went into the back buffer on the timer thread.
     */
    public void paint(Graphics graphics)
    {
        paintBuffer(graphics);
    }


    private void paintBuffer(Graphics graphics)
    {
        // backBuffer is still null until createBuffer has run.
        if (backBuffer != null)
        {
            graphics.setColor(COLOR_BLACK);
            graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

// Ääni- ja värinäasetukset
    public boolean soundEnabled;
    public boolean vibrate;

    /**
     * One Sound object is reused. playSound sets it up again for each note.
     */
    private Sound sound = new Sound(100, 100L);

    /**
     * Does nothing when vibration is off. Any exception from the device call is ignored, so a
     * failing vibra motor does not stop the game.
     */
    private void startVibration(int frequency, long duration)
    {
        if (!vibrate)
        {
            return;
        }
        try
        {
            DeviceControl.startVibra(frequency, duration);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs on game start, after any frame that asked for a key, and when the pause menu opens or
     * closes. The pause and final-score screens null their images, so these four are loaded again
     * on every call.
     */
    private void startLevel()
    {
        try
        {
            pausedImage = Image.createImage("/paused.png");
            quitImage = Image.createImage("/quit.png");
            playImage = Image.createImage("/play1.png");
            gameOverImage = Image.createImage("/over.png");
        }
        catch (Exception e)
        {
            midlet.notifyDestroyed();
        }
        System.gc();
        levelLoaded = false;
        // Once midlet.alkoi is set, which both quit paths do, no level is started again.
        if (midlet.alkoi)
        {
            return;
        }
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        if (level < levelCount + 1 && !gameOver)
        {
            System.gc();
            // Kenttä luetaan tekstitiedostosta merkki kerrallaan
            try
            {
                // Builds the resource name from the level, for example "/kentta3.txt", and reads
                // it as characters.
                InputStreamReader inputStreamReader = new InputStreamReader(new Object().getClass().getResourceAsStream(String.valueOf(new StringBuffer("/kentta").append(level).append(".txt"))));
                System.gc();
                // Only a fresh level reads the file. A resume or respawn keeps tileMap and the
                // ball's position as they are.
                if (!mapLoaded)
                {
                    for (byte row = 0; row < 4; row++)
                    {
                        for (byte col = 0; col < 4; col++)
                        {
                            objX[row][col] = 0;
                            objY[row][col] = 0;
                        }
                    }
                    // 34 rows of 34 characters. Each tile is a character code minus 48, so '1'
                    // gives 1 and 'A' (65) gives 17.
                    for (byte row = 0; row < 34; row++)
                    {
                        for (byte col = 0; col < 34; col++)
                        {
                            byte tile = (byte) (inputStreamReader.read() - 48);
                            tileMap[row][col] = tile;
                            switch (tileMap[row][col])
                            {
                                // The start tile places the ball one tile above its cell. Column
                                // 5, row 3 gives posX 50 and posY 20.
                                case 67:
                                    posX = (short) (col * tileSize);
                                    posY = (short) (row * tileSize - tileSize);
                                    break;
                                case 8:
                                    goalX = (short) (col * tileSize);
                                    goalY = (short) (row * tileSize - tileSize);
                                    break;
                                // Launcher tiles fill the next slot of their direction row and
                                // zero its travel. Tiles 19 and 18 go to rows 1 and 2.
                                case 17:
                                    objX[0][objCountA] = (short) (col * tileSize);
                                    objY[0][objCountA] = (short) (row * tileSize);
                                    offsetX[0][objCountA] = 0;
                                    offsetY[0][objCountA] = 0;
                                    objCountA++;
                                    break;
                                case 19:
                                    objX[1][objCountC] = (short) (col * tileSize);
                                    objY[1][objCountC] = (short) (row * tileSize);
                                    offsetX[1][objCountC] = 0;
                                    offsetY[1][objCountC] = 0;
                                    objCountC++;
                                    break;
                                case 18:
                                    objX[2][objCountB] = (short) (col * tileSize);
                                    objY[2][objCountB] = (short) (row * tileSize);
                                    offsetX[2][objCountB] = 0;
                                    offsetY[2][objCountB] = 0;
                                    objCountB++;
                                    break;
                                case 20:
                                    objX[3][objCountD] = (short) (col * tileSize);
                                    objY[3][objCountD] = (short) (row * tileSize);
                                    offsetX[3][objCountD] = 0;
                                    offsetY[3][objCountD] = 0;
                                    objCountD++;
                                    break;
                            }
                        }
                        // Skips the two characters that end each row of 34.
                        inputStreamReader.skip(2);
                    }
                    // Counters are cleared so the next map read fills slots from 0.
                    objCountA = 0;
                    objCountB = 0;
                    objCountC = 0;
                    objCountD = 0;
                }
                inputStreamReader.close();
            }
            catch (Exception exception)
            {
                midlet.notifyDestroyed();
            }
            System.gc();
            // Set even when the file was not read, so later calls keep the map.
            mapLoaded = true;
            awaitingInput = false;
            readyToRestart = false;
            levelLoaded = true;
            // A new timer starts on every call that gets here, including when the menu opens. The
            // first tick then draws the pause overlay and cancels it.
            startGame();
            return;
        }
        else
        {
            // After the last level or a game over: drops the sprites, stops the loop, passes
            // savedTime and level to midlet.paaseekolistalle, and calls midlet.startApp with level
            // back at 1.
            quitting = true;
            ballImage = null;
            floorImage = null;
            shieldImage = null;
            shieldRightImage = null;
            shieldLeftImage = null;
            shieldUpImage = null;
            shieldDownImage = null;
            reikaImage = null;
            reika2Image = null;
            coinImage = null;
            wallImage = null;
            wallRightImage = null;
            wallLeftImage = null;
            wallUpImage = null;
            wallDownImage = null;
            deathImage = null;
            penaltyImage = null;
            steeringWheelImage = null;
            boostImage = null;
            protectBallImage = null;
            protectBallImage = null;
            goalImage = null;
            confusedImage = null;
            slideImage = null;
            slideLeftImage = null;
            gaugeImage = null;
            slideUpImage = null;
            slideDownImage = null;
            chargeDownImage = null;
            chargeUpImage = null;
            chargeRightImage = null;
            chargeLeftImage = null;
            timer.cancel();
            midlet.alkoi = true;
            midlet.paaseekolistalle(savedTime, level);
            level = 1;
            midlet.startApp();
            return;
        }
    }

    /**
     * Needs the canvas size, so it runs in the constructor once getWidth and getHeight are
     * available.
     */
    private void createBuffer()
    {
        backBuffer = Image.createImage(getWidth(), getHeight());
        graphics = backBuffer.getGraphics();
    }

    /**
     * On a direction release, a velocity within ±1 on that axis is kicked to 2 toward that key. A
     * tap shorter than a tick therefore still moves the ball, for example velX 1 with the left key
     * released becomes -2. The key pairs are the ones keyPressed maps to left, up, right and down.
     */
    protected void keyReleased(int keyCode)
    {
        if (quitting)
        {
            return;
        }
        if (readyToRestart)
        {
            startLevel();
            return;
        }
        inputY = 0;
        inputX = 0;
        switch (keyCode)
        {
            case KEY_NUM0:

            case -3:
                if (velX >= -1 && velX <= 1)
                {
                    velX = -2;
                }
                break;
            case KEY_NUM1:
            case -1:
                if (velY >= -1 && velY <= 1)
                {
                    velY = -2;
                }
                break;
            case KEY_POUND:

            case -4:
                if (velX >= -1 && velX <= 1)
                {
                    velX = 2;
                }
                break;
            case KEY_NUM4:
            case -2:
                if (velY >= -1 && velY <= 1)
                {
                    velY = 2;
                }
                break;
            default:

        }
    }

    /**
     * Direction keys set a push of ±(1 + spinCounter), so confusion reverses them. With
     * spinCounter -3, right gives 1 - 3 = -2, and applyInput then adds -4 per tick. A push that
     * comes out 0, as with spinCounter -1, falls back to the key's plain direction and clears the
     * spin.
     */
    protected void keyPressed(int keyCode)
    {
        if (quitting)
        {
            return;
        }
        if (awaitingInput)
        {
            startLevel();
            return;
        }
        switch (keyCode)
        {

            // Stops the ball at once and clears the spin.
            case KEY_NUM5:
                // Key 5 stops the ball at once and clears the spin and all held pushes.
                spinCounter = 0;
                lastInputY = 0;
                lastInputX = 0;
                inputY = 0;
                inputX = 0;
                velX = 0;
                velY = 0;
                break;
            case KEY_NUM0:
            case -3:
                inputX =  (byte) (-1 - spinCounter);
                if (inputX == 0)
                {
                    inputX = -1;
                    spinCounter = 0;
                }
                break;
            case KEY_NUM1:
            case -1:
                inputY = (byte) (-1 - spinCounter);
                if (inputY == 0)
                {
                    inputY = -1;
                    spinCounter = 0;
                }
                break;
            case KEY_POUND:
            case -4:
                inputX = (byte) (1 + spinCounter);
                if (inputX == 0)
                {
                    inputX = 1;
                    spinCounter = 0;
                }
                break;
            case KEY_NUM4:
            case -2:
                inputY = (byte) (1 + spinCounter);
                if (inputY == 0)
                {
                    inputY = 1;
                    spinCounter = 0;
                }
                break;
            // Keys 2 and 3 step the shield through right, down, left, up, and key 9 steps the
            // other way. Both act only while a shield exists.
            case KEY_NUM2:
                if (aimDirection != 4)
                {
                    aimDirection += 1;

                    if (aimDirection >= 4)
                    {
                        aimDirection = 0;
                    }
                }
                break;
            case KEY_NUM9:
                if (aimDirection != 4)
                {
                    aimDirection -= 1;
                    if (aimDirection < 0)
                    {
                        aimDirection = 3;
                    }
                }
                break;
            case KEY_NUM3:
                if (aimDirection != 4)
                {
                    aimDirection += 1;
                    if (aimDirection >= 4)
                    {
                        aimDirection = 0;
                    }
                }
                break;
            // The right soft key opens the pause menu. A second press while paused leaves to the
            // midlet.
            case KEY_SOFTKEY2:
                if (!menuOpen)
                {
                    menuOpen = true;
                    startLevel();
                }
                else if (menuOpen)
                {
                    quitting = true;
                    midlet.alkoi = true;
                    midlet.startApp();
                    return;
                }
                break;
            // The left soft key opens the pause menu, or resumes play if it is already open.
            // Resuming also turns off pausing on hideNotify.
            case KEY_SOFTKEY1:
                if (!menuOpen)
                {
                    menuOpen = true;
                    startLevel();
                }
                else if (menuOpen)
                {
                    canAutoPause = false;
                    menuOpen = false;
                    startLevel();
                }
                break;
            default:
                break;
        }
        // Set by every key press that reaches this point. It lets charges start moving.
        inputPressed = true;
    }

    /**
     * Draws the balls-left banner into the buffer on every level but 7. With 0 balls it draws only
     * the empty box, but the tick calls it only when balls remain.
     */
    final void drawBallsLeft()
    {
        if (level != 7)
        {
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(getWidth() / 2 - 34, 3, 68, 14);
            graphics.setColor(0x980b0b);
            graphics.drawRect(getWidth() / 2 - 33, 4, 65, 11);
            graphics.setColor(0xf7f7f7);
            if (ballsLeft == 1)
            {
                graphics.drawString(String.valueOf(ballsLeft).concat(" ball left"), getWidth() / 2 - 23, 6, 0);
            }
            else if (ballsLeft > 1)
            {
                graphics.drawString(String.valueOf(ballsLeft).concat(" balls left"), getWidth() / 2 - 23, 6, 0);
            }
        }
    }

// Pelin loppuruutu
    public void showFinalScore()
    {
        // Stops the loop and takes one last reading of the clock. awaitingInput then lets a key
        // call startLevel, which leaves through its end-of-game branch because the level is past
        // levelCount or gameOver is set.
        timer.cancel();
        updateTime();
        savedTicks = elapsedTicks;
        graphics.drawImage(gameOverImage, getWidth() / 2 - 26, getHeight() / 2 - 20, 0);
        if (level >= levelCount + 1)
        {
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(getWidth() / 2 - 40, getHeight() / 2 - 20, 80, 16);
            graphics.setColor(0xff0b0b);
            graphics.drawString("  Game completed!", getWidth() / 2 - 44, getHeight() / 2 - 17, 0);
        }
        graphics.setColor(0xbbbbbb);
        graphics.fillRect(getWidth() / 2 - 18, getHeight() / 2 - 3, 37, 9);
        graphics.setColor(0x6d0b0b);
        // Minutes and seconds get two digits here. 3 minutes 7 seconds shows as "03:" and "07".
        if (minutes < 10)
        {
            graphics.drawString(String.valueOf(new StringBuffer("0").append(minutes).append(":")), (getWidth() / 2 - 12), getHeight() / 2 - 2, 0);
        }
        else
        {
            graphics.drawString(String.valueOf(minutes).concat(":"), (getWidth() / 2 - 12), getHeight() / 2 - 2, 0);
        }
        if (seconds < 10)
        {
            graphics.drawString("0".concat(String.valueOf(seconds)), (getWidth() / 2 + 4), getHeight() / 2 - 2, 0);
        }
        else
        {
            graphics.drawString(String.valueOf(seconds), (getWidth() / 2 + 4), getHeight() / 2 - 2, 0);
        }
        awaitingInput = true;
        repaint();
        serviceRepaints();
        // startLevel loads this image again, so it can be released after the repaint.
        gameOverImage = null;
        System.gc();
    }

// Tason läpäisyruutu
    final void showLevelComplete()
    {
        // The caller has already raised level, so the banner shows level - 1. Level 3 means "Level
        // 2 Completed!". Level 7 shows the end-of-bonus text instead.
        timer.cancel();
        if (level != levelCount + 1)
        {
            graphics.setColor(COLOR_BLACK);
            graphics.fillRect(getWidth() / 2 - 36, getHeight() / 2 - 21 - 5, 73, 43);
            graphics.setColor(0xedffb2);
            graphics.drawRect(getWidth() / 2 - 32, getHeight() / 2 - 17 - 5, 64, 35);
        }
        if (level != levelCount + 1 && level != 7)
        {
            graphics.drawString(" Level ".concat(String.valueOf(level - 1)), getWidth() / 2 - 16, getHeight() / 2 - 15 - 5, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("   Completed!", getWidth() / 2 - 30, getHeight() / 2 - 3 - 5, Graphics.LEFT | Graphics.TOP);
        }
        if (level == 7)
        {
            graphics.drawString(" End of", getWidth() / 2 - 14, getHeight() / 2 - 15 - 5, 0);
            graphics.drawString(" bonus stage!", getWidth() / 2 - 30, getHeight() / 2 - 3 - 5, 0);
        }
        if (level != levelCount + 1)
        {
            graphics.setColor(0x990b0b);
            if (seconds < 10)
            {
                graphics.drawString(String.valueOf(new StringBuffer("  Time:").append(minutes).append(":0").append(seconds)), getWidth() / 2 - 26, getHeight() / 2 + 8 - 5, 0);
            }
            else
            {
                graphics.drawString(String.valueOf(new StringBuffer("  Time:").append(minutes).append(":").append(seconds)), getWidth() / 2 - 26, getHeight() / 2 + 8 - 5, 0);
            }
        }
        sparkTicks = 0;
        sparkFrames = 0;
        tickCounter = 0;
        flashCounter = 0;
        animFrame = 0;
        animTimer = 0;
        // Clearing mapLoaded makes the next startLevel read the new level's file. awaitingInput
        // makes the next key call it.
        mapLoaded = false;
        awaitingInput = true;
        savedTicks = elapsedTicks;
        repaint();
        serviceRepaints();
        System.gc();
    }

    // Piirtää kentän ja käsittelee poimittavat esineet ja panokset
    final void drawScene()
    {
        System.gc();
        graphics.setColor(COLOR_BLACK);
        // The whole buffer is cleared to black before the tiles are drawn.
        graphics.fillRect(0, 0, getWidth(), getHeight());
        Random random = new Random();
        // The shifts clear the sign bit, so % 3 gives 0, 1 or 2. Holes not under the ball use
        // reika2Image in one frame out of three and reikaImage otherwise, so they flicker.
        int holeVariant = (random.nextInt() << 1 >>> 1) % 3;
        // Draws columns camCol to camCol + viewCols and rows camRow to camRow + viewRows + 2. A
        // tile's screen spot is its pixel position minus the ball position plus half the screen,
        // one tile higher. Column 6 with posX 50 on a 128-wide screen lands at x 74.
        for (int i = camCol; i < camCol + viewCols + 1; i++)
        {
            for (int j = camRow; j < camRow + viewRows + 3; j++)
            {
                // Floor goes under every non-wall tile, so items, slides and launchers are drawn
                // over it.
                if (tileMap[j][i] != 1)
                {
                    graphics.drawImage(floorImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                }
                switch (tileMap[j][i])
                {
                    case 19:
                        graphics.drawImage(wallUpImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 20:
                        graphics.drawImage(wallDownImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 50:
                        graphics.drawImage(slideUpImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 30:
                        graphics.drawImage(slideDownImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 4:
                        graphics.drawImage(steeringWheelImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        graphics.drawImage(coinImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 72:
                        // A hole under the ball always uses reika2Image.
                        if (touchesTile((byte) 72))
                        {
                            graphics.drawImage(reika2Image, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        }
                        else if (holeVariant == 0)
                        {
                            graphics.drawImage(reika2Image, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        }
                        else
                        {
                            graphics.drawImage(reikaImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    case 3:
                        graphics.drawImage(confusedImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 1:
                        graphics.drawImage(wallImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 7:
                        graphics.drawImage(protectBall2Image, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 29:
                        graphics.drawImage(slideLeftImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 73:
                        graphics.drawImage(shieldImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 17:
                        graphics.drawImage(wallLeftImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 18:
                        graphics.drawImage(wallRightImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        graphics.drawImage(boostImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 49:
                        graphics.drawImage(slideImage, i * tileSize - posX + getWidth() / 2, j * tileSize - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                        break;
                }
            }
        }
        // Voiman keräyskohdat
        if (consumeTile((byte) 2))
        {
            // A coin adds one pickup. checkBonus on the next tick may turn it into a ball.
            pickups++;
            playSound((byte) 2);
        }
        if (consumeTile((byte) 3))
        {
            // Confusion lowers spinCounter by 3, for example from 0 to -3, which reverses the
            // keys. GameTickTask clears it after 70 ticks.
            spinCounter = (byte) (spinCounter - 3);
            playSound((byte) 4);
        }
        if (consumeTile((byte) 4))
        {
            // A steering wheel raises spinCounter by 1 with no timer. Only a lost ball, a finished
            // level or key 5 clears it.
            spinCounter = (byte) (spinCounter + 1);
            // A steering wheel raises spinCounter by 1, so each push grows by 1.
            playSound((byte) 4);
        }
        if (consumeTile((byte) 5))
        {
            // A boost raises the limit by 2 for mode 0, which GameTickTask ends after 100 ticks.
            speedLimit = (byte) (baseSpeed + 2);
            mode = 0;
            playSound((byte) 4);
        }
        if (consumeTile((byte) 7))
        {
            // Protect ball for 80 ticks: protectBallState 10 blocks charges and protectBallCharge 0
            // blocks holes.
            protectBallCharge = 0;
            // protectBallState 10 stops charges from ending the round, and protectBallCharge 0
            // does the same for holes.
            protectBallState = 10;
            playSound((byte) 4);
        }
        // Only one slide acts per frame, tested in the order 49 right, 29 left, 50 up, 30 down.
        // Moving with the slide raises the limit to baseSpeed + 5. Moving against it, the speed is
        // cut to 1 on the way to turning. For velX -5 on tile 49, the sum -4 becomes -1, and the
        // next frame reaches 0 and sets inputX to 1.
        if (touchesTile((byte) 49))
        {

            velX = (byte) (velX + 1);
            // Vibration follows speed: velX 4 gives frequency 20 and duration 32.
            startVibration(Math.abs(velX * 5), Math.abs(velX * 8));
            if (velX >= 0)
            {
                speedLimit = (byte) (baseSpeed + 5);
            }
            else if (velX < 0)
            {
                velX = -1;
            }
            if (velX == 1 || velX == 0)
            {
                inputX = 1;
            }
        }
        else if (touchesTile((byte) 29))
        {
            // A left slide mirrors the right one, with the signs reversed.
            velX = (byte) (velX - 1);
            startVibration(Math.abs(velX * 5), Math.abs(velX * 8));
            if (velX <= 0)
            {
                speedLimit = (byte) (baseSpeed + 5);
            }
            else if (velX > 0)
            {
                velX = 1;
            }
            if (velX == -1 || velX == 0)
            {
                inputX = -1;
            }
        }
        else if (touchesTile((byte) 50))
        {
            // Vertical slides base the vibration frequency on velY squared instead of velY × 5.
            velY = (byte) (velY - 1);
            startVibration(Math.abs(velY * velY), Math.abs(velY * 8));
            if (velY <= 0)
            {
                speedLimit = (byte) (baseSpeed + 5);
            }
            else if (velY > 0)
            {
                velY = 1;
            }
            if (velY == -1 || velY == 0)
            {
                inputY = -1;
            }
        }
        else if (touchesTile((byte) 30))
        {
            velY = (byte) (velY + 1);
            startVibration(Math.abs(velY * velY), Math.abs(velY * 8));
            if (velY >= 0)
            {
                speedLimit = (byte) (baseSpeed + 5);
            }
            else
            {
                if (velY < 0)
                {
                    velY = -1;
                }
            }
            if (velY == 1 || velY == 0)
            {
                inputY = 1;
            }
        }
        if (consumeTile((byte) 73))
        {
            // A shield always starts on the right and restarts its 100-tick time.
            aimDirection = 0;
            directionTicks = 0;
            playSound((byte) 4);
        }
        // Blocking point per side: 14 pixels right, 12 down, 10 left or 12 up of the ball's
        // corner. With aimDirection 4 the old values stay, but no row matches 4.
        if (aimDirection == 0)
        {
            aimDx = (byte) (tileSize + 4);
            aimDy = 0;
        }
        else if (aimDirection == 1)
        {
            aimDx = 0;
            aimDy = (byte) (tileSize + 2);
        }
        else if (aimDirection == 2)
        {
            aimDx = (byte) -tileSize;
            aimDy = 0;
        }
        else if (aimDirection == 3)
        {
            aimDx = 0;
            aimDy = (byte) (-tileSize - 2);
        }
        // The loop variable is used twice: as the direction row in the collision checks and as the
        // slot index when charges are moved and drawn. Over the four passes, every slot 0–3 of
        // every row is tested and moved once.
        for (byte sprite = 0; sprite < 4; sprite++)
        {
            if (sprite == 2)
            {
                pivotX = 14;
            }
            else
            {
                pivotX = 0;
            }
            if (sprite == 3)
            {
                pivotY = 14;
            }
            else
            {
                pivotY = 0;
            }
            for (byte tileSlot = 0; tileSlot < 4; tileSlot++)
            {
                // When a filled slot's test point reaches a wall tile, its travel resets to 0 and
                // the charge is fired again from its launcher.
                if (objX[sprite][tileSlot] != 0)
                {
                    if (tileMap[(objY[sprite][tileSlot] - offsetY[sprite][tileSlot] + pivotY) / tileSize][(objX[sprite][tileSlot] - offsetX[sprite][tileSlot] + pivotX) / tileSize] == 1)
                    {
                        offsetX[sprite][tileSlot] = 0;
                        offsetY[sprite][tileSlot] = 0;
                    }
                }
                // Rows 0 and 2 move sideways and hit within 7 pixels in x and 5 in y. Rows 1 and 3
                // use the reverse. Spawn immunity or an active protect ball stops the hit.
                if (sprite == 0 || sprite == 2)
                {
                    if ((Math.abs(objX[sprite][tileSlot] - offsetX[sprite][tileSlot] - posX) <= 7) && (Math.abs(objY[sprite][tileSlot] - offsetY[sprite][tileSlot] - posY) <= 5) && !spawnImmune && (protectBallState == 0))
                    {
                        roundOver = true;
                        playSound((byte) 72);
                    }
                }
                if (sprite == 1 || sprite == 3)
                {
                    if ((Math.abs(objX[sprite][tileSlot] - offsetX[sprite][tileSlot] - posX) <= 5) && (Math.abs(objY[sprite][tileSlot] - offsetY[sprite][tileSlot] - posY) <= 7) && !spawnImmune && (protectBallState == 0))
                    {
                        roundOver = true;
                        playSound((byte) 72);
                    }
                }
                // The shield blocks only the row that approaches its side. Row 0 moves left, so a
                // shield on the right (0) blocks it. A charge within 11 pixels of the blocking
                // point on both axes goes back to its launcher.
                if (aimDirection == sprite)
                {
                    if ((Math.abs(objX[sprite][tileSlot] - offsetX[sprite][tileSlot] - (posX + aimDx)) <= (11)) && (Math.abs(objY[sprite][tileSlot] - offsetY[sprite][tileSlot] - (posY + aimDy)) <= (11)))
                    {
                        hitFlag = true;
                        offsetX[sprite][tileSlot] = 0;
                        offsetY[sprite][tileSlot] = 0;
                        playSound((byte) 9);
                    }
                }
            }
            // Travel changes inside the draw calls, so charges move 3 pixels only on frames where
            // they are drawn. Row 0 moves left, row 1 up, row 2 right and row 3 down.
            if (inputPressed)
            {
                if (objX[0][sprite] != 0)
                {
                    graphics.drawImage(chargeLeftImage, objX[0][sprite] - (offsetX[0][sprite] += 3) - posX + getWidth() / 2 + 2, objY[0][sprite] - posY + getHeight() / 2 + 3 - tileSize, Graphics.LEFT | Graphics.TOP);
                }
                if (objX[1][sprite] != 0)
                {
                    graphics.drawImage(chargeUpImage, objX[1][sprite] - posX + getWidth() / 2 + 2, objY[1][sprite] - (offsetY[1][sprite] += 3) - posY + getHeight() / 2 + 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                }
                if (objX[2][sprite] != 0)
                {
                    graphics.drawImage(chargeRightImage, objX[2][sprite] - (offsetX[2][sprite] -= 3) - posX + getWidth() / 2, objY[2][sprite] - posY + getHeight() / 2 + 3 - tileSize, Graphics.LEFT | Graphics.TOP);
                }
                if (objX[3][sprite] != 0)
                {
                    graphics.drawImage(chargeDownImage, objX[3][sprite] - posX + getWidth() / 2 + 2, objY[3][sprite] - (offsetY[3][sprite] -= 3) - posY + getHeight() / 2 - tileSize, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        System.gc();
        if (hitFlag)
        {
            hitFlashCounter++;
            if (hitFlashCounter == 10)
            {
                hitFlag = false;
                hitFlashCounter = 0;
            }
        }
        // Immunity lasts 20 calls of this method, one per tick.
        if (spawnImmune)
        {
            immuneCounter++;
            if (immuneCounter == 20)
            {
                spawnImmune = false;
                immuneCounter = 0;
            }
        }
        System.gc();
        // checkBonus has already raised nextBonusAt. At 20 the banner reads "BONUS 3 sec!", and on
        // its first frame 30 ticks come off the clock. At 30 it reads 6 seconds and takes 60.
        if (bonusActive)
        {
            bonusFrame++;
            graphics.setColor(COLOR_BLACK);
            graphics.drawString(String.valueOf(new StringBuffer("BONUS ").append((nextBonusAt - 10) / 10 * 3).append(" sec!")), 22, 1, 0);
            if (bonusFrame == 1)
            {
                elapsedTicks -= (nextBonusAt - 10) * 3;
            }
            if (bonusFrame == 20)
            {
                bonusFrame = 0;
                bonusActive = false;
            }
        }
        System.gc();
    }

// Kameran sijainti pallon mukaan
    final void updateCamera()
    {
        // Centres the view on the ball, kept between 0 and mapCols - width / tileSize - 1. With a
        // 128-pixel width the upper bound is 22, and drawing stops at column 22 + 13 = 35.
        camCol = (byte) (posX / tileSize - viewCols / 2);
        if (camCol <= 0)
        {
            camCol = 0;
        }
        else
        {
            if (camCol >= mapCols - getWidth() / tileSize - 1)
            {
                camCol = (byte) (mapCols - getWidth() / tileSize - 1);
            }
        }
        // Rows are centred two tiles above the ball and kept within 0 to 21.
        camRow = (byte) (posY / tileSize - 2 - viewRows / 2);
        if (camRow >= 21)
        {
            camRow = 21;
        }
        else
        {
            if (camRow <= 0)
            {
                camRow = 0;
            }
        }
    }

    /**
     * Every level start, resume and respawn goes through here to a fresh timer.
     */
    private void startGame()
    {
        scheduleTicker();
    }

    // Päivittää peliajan
    final void updateTime()
    {
        // A lost ball sets penaltyPending. 50 ticks is five displayed seconds of penalty.
        if (penaltyPending)
        {
            elapsedTicks += 50;
            penaltyPending = false;
        }
        // The clock stands still on the frame a ball is lost.
        if (!roundOver)
        {
            elapsedTicks++;
        }
        // elapsedTicks 1234 gives minutes 2, seconds 3 and tenths 4. As a short it holds at most
        // 32767, shown as 54:36.
        minutes = (short) (elapsedTicks / 600);
        seconds = (short) (elapsedTicks % 600 / 10);
        tenths = (short) (elapsedTicks % 600 % 10);
    }

    // Syötteet nopeuteen x ja y
    final void applyInput()
    {
        // Each tick adds twice the push, then limits the result. With speedLimit 6, velX 5 and
        // inputX 1, the sum 7 becomes 6. The compound assignment narrows the sum back to a byte.
        lastInputX = inputX;
        velX += lastInputX * 2;

        lastInputY = inputY;
        velY += lastInputY * 2;

// Rajoittaa nopeuden maksimiin
        if (velY > speedLimit)
        {
            velY = speedLimit;
        }
        else if (velY < -speedLimit)
        {
            velY = (byte) (-speedLimit);
        }
        if (velX > speedLimit)
        {
            velX = speedLimit;
        }
        else if (velX < -speedLimit)
        {
            velX = (byte) (-speedLimit);
        }
    }

    // Liikuttaa palloa ja tarkistaa törmäyksen seiniin
    final void moveBall()
    {
        // Moves by the whole velocity first and checks the slower stepped path only on contact.
        // Launcher tiles 17 to 20 block the ball just as walls (1) do.
        posX += velX;
        posY += velY;

        if (touchesTile((byte) 1) || touchesTile((byte) 17) || touchesTile((byte) 18) || touchesTile((byte) 19) || touchesTile((byte) 20))
        {
            posX -= velX;
            posY -= velY;
            // After undoing the move, x advances one pixel at a time for up to |velX| - 1 steps.
            // The first step into a wall is backed off, and velX drops to 2 with its sign kept.
            // With velX 6 and a wall 3 pixels away, steps 1 to 3 are clear, step 4 hits, posX ends
            // 3 further on, and velX becomes 2.
            int nX = Math.abs(velX);
            for (byte k = 1; k < nX; k++)
            {
                if (velX < 0)
                {
                    posX = (short) (posX - 1);
                }
                else
                {
                    posX = (short) (posX + 1);
                }
                if (touchesTile((byte) 1) || touchesTile((byte) 17) || touchesTile((byte) 18) || touchesTile((byte) 19) || touchesTile((byte) 20))
                {
                    if (velX > 0)
                    {
                        posX = (short) (posX - 1);
                        velX = 2;
                    }
                    else
                    {
                        posX = (short) (posX + 1);
                        velX = -2;
                    }
                    break;
                }
            }
            // y is stepped the same way after x, from the new x. A speed of 0 or ±1 takes no
            // steps, so that axis stays put.
            int nY = Math.abs(velY);
            for (byte x = 1; x < nY; x++)
            {
                if (velY < 0)
                {
                    posY = (short) (posY - 1);
                }
                else
                {
                    posY = (short) (posY + 1);
                }
                if (touchesTile((byte) 1) || touchesTile((byte) 17) || touchesTile((byte) 18) || touchesTile((byte) 19) || touchesTile((byte) 20))
                {
                    if (velY > 0)
                    {
                        posY = (short) (posY - 1);
                        velY = 2;
                    }
                    else
                    {
                        posY = (short) (posY + 1);
                        velY = -2;
                    }
                    break;
                }
            }
        }
    }

    // Käynnistää pelisilmukan ajastimen
    void scheduleTicker()
    {
        // Cancelling first keeps a single loop running. A cancelled java.util.Timer cannot
        // schedule again, so a new one is made each time.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        GameTickTask gameTickTask = new GameTickTask(this);
        timer.schedule(gameTickTask, tickPeriod, tickPeriod);
    }

    // Poistaa annetun esineen pallon alta ja palauttaa true, jos sellainen löytyi
    final boolean consumeTile(byte tileType)
    {
        // Tests the ball's four corners, 1 pixel inside its tile-sized box, and clears the first
        // matching cell to 0. With posX 47 and posY 23, the columns are 4 and 5 and the rows are 2
        // and 3. Only ids 24, 73, 2, 3, 4, 5 and 7 are looked up. Any other id returns false.
        switch (tileType)
        {
            case 24:
            case 73:
                if (tileMap[(posY + 1) / tileSize][(posX + 1) / tileSize] == tileType)
                {
                    tileMap[(posY + 1) / tileSize][(posX + 1) / tileSize] = 0;
                    return true;
                }
                else if (tileMap[(posY + 1) / tileSize][(posX + tileSize - 2) / tileSize] == tileType)
                {
                    tileMap[(posY + 1) / tileSize][(posX + 8) / tileSize] = 0;
                    return true;
                }
                else if (tileMap[(posY + tileSize - 2) / tileSize][(posX + 1) / tileSize] == tileType)
                {
                    tileMap[(posY + 8) / tileSize][(posX + 1) / tileSize] = 0;
                    return true;
                }
                else if (tileMap[(posY + tileSize - 2) / tileSize][(posX + tileSize - 2) / tileSize] == tileType)
                {
                    tileMap[(posY + 8) / tileSize][(posX + 8) / tileSize] = 0;
                    return true;
                }
            // When no corner matches for ids 24 and 73, control falls into this branch, whose
            // inner switch has no case for them, so the result is false.
            default:
                switch (tileType)
                {

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        if (tileMap[(posY + 1) / tileSize][(posX + 1) / tileSize] == tileType)
                        {
                            tileMap[(posY + 1) / tileSize][(posX + 1) / tileSize] = 0;
                            return true;
                        }
                        else if (tileMap[(posY + 1) / tileSize][(posX + tileSize - 2) / tileSize] == tileType)
                        {
                            tileMap[(posY + 1) / tileSize][(posX + 8) / tileSize] = 0;
                            return true;
                        }
                        else if (tileMap[(posY + tileSize - 2) / tileSize][(posX + 1) / tileSize] == tileType)
                        {
                            tileMap[(posY + 8) / tileSize][(posX + 1) / tileSize] = 0;
                            return true;
                        }
                        else if (tileMap[(posY + tileSize - 2) / tileSize][(posX + tileSize - 2) / tileSize] == tileType)
                        {
                            tileMap[(posY + 8) / tileSize][(posX + 8) / tileSize] = 0;
                            return true;
                        }
                }
        }
        return false;
    }

    // Koskeeko pallo annettua ruututyyppiä
    final boolean touchesTile(byte tileType)
    {
        // The same four-corner test without clearing, for walls, launchers, slides, the goal and
        // holes. Any other id returns false.
        int inset = 0;
        int size = tileSize;

        // Holes test 3 pixels inside the ball instead of 1, so the ball must overlap a hole
        // further before it counts. With posX 47, both x tests fall in column 5.
        if (tileType == 72)
        {
            inset = 2;
        }
        switch (tileType)
        {
            case 1:
            case 8:
            case 17:
            case 18:
            case 19:
            case 20:
            case 29:
            case 30:
            case 49:
            case 50:
            case 72:
                if (tileMap[(posY + 1 + inset) / tileSize][(posX + 1 + inset) / tileSize] == tileType)
                {
                    return true;
                }
                else if (tileMap[(posY + 1 + inset) / tileSize][(posX + size - 2 - inset) / tileSize] == tileType)
                {
                    return true;
                }
                else if (tileMap[(posY + size - 2 - inset) / tileSize][(posX + 1 + inset) / tileSize] == tileType)
                {
                    return true;
                }
                else if (tileMap[(posY + size - 2 - inset) / tileSize][(posX + size - 2 - inset) / tileSize] == tileType)
                {
                    return true;
                }
        }
        return false;
    }

    /**
     * Matches exactly at the threshold. A lost ball zeroes pickups and sets the threshold back to
     * 10.
     */
    final void checkBonus()
    {
        if (pickups == nextBonusAt)
        {
            bonusActive = true;
            ballsLeft++;
            nextBonusAt += 10;
        }
    }

    // Soittaa tapahtuman äänen
    void playSound(byte soundId)
    {
        if (!soundEnabled)
        {
            return;
        }
        // Sets full gain, then plays per id: 2 one note, 4 two notes, 8 three notes, and 72 one
        // long note unless spawnImmune is set. Any other id is silent.
        sound.setGain(0xff);
        int state;
        switch (soundId)
        {
            case 2:
                sound.init(2093, 140);
                sound.play(1);
                break;
            case 8:
                sound.init(1397, 200);
                sound.play(1);

                // Odottaa, kunnes edellinen ääni on soitettu
                state = sound.getState();
                // The wait runs on the caller's thread, so during a tick the frame holds until the
                // note is done.
                while (state == 0)
                {
                    state = sound.getState();
                }
                sound.init(1397, 140);
                sound.play(1);
                state = sound.getState();
                while (state == 0)
                {
                    state = sound.getState();
                }
                sound.init(1568, 300);
                sound.play(1);
                break;
            case 4:
                sound.init(1760, 130);
                sound.play(1);

                // Odottaa, kunnes edellinen ääni on soitettu
                state = sound.getState();
                while (state == 0)
                {
                    state = sound.getState();
                }
                sound.init(1976, 130);
                sound.play(1);
                break;
            case 72:
                if (spawnImmune)
                {
                    break;
                }
                sound.init(988, 500);
                sound.play(1);
        }
    }

// Pause
    public void hideNotify()
    {
        // Called by the platform when the canvas is hidden. menuOpen makes the next tick draw the
        // pause overlay and stop.
        if (!canAutoPause)
        {
            return;
        }
        menuOpen = true;
    }
}

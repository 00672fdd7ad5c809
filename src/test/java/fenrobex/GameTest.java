/*
 * Plays the game canvas through the Phone helpers. newGame opens play. Each test then writes
 * canvas fields by reflection, mostly a tile code put under the ball or a timer set near its end,
 * and polls with waitFor while the game's own ticks act on it. ticking tells whether the clock
 * still moves, and results are read from fields, the drawn back buffer and the Enkat store.
 */
package fenrobex;

import static fenrobex.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game's jobs. Play starts on level 1 with the ball standing at (30, 20); a test puts the tile
 * it needs under the ball and waits for the game's own ticks.
 */
public class GameTest
{
    private static final int KEY5 = 53;

    /** After a finished level, a press loads level n and its release resumes play. */
    private static void resumeOn(Object game, int n) throws Exception
    {
        // The release must wait for readyToRestart: the press loads the level, and only a release
        // after that flag is set resumes play.
        press(KEY5);
        assertLevel(game, n);
        waitFor(() -> (Boolean) get(game, "readyToRestart"));
        release(KEY5);
    }

    @Test
    public void newGameLoadsLevelOneAndClockRuns() throws Exception
    {
        Object game = newGame();
        assertLevel(game, 1);
        assertEquals(30, num(game, "posX"));
        assertEquals(20, num(game, "posY"));
        assertEquals(6, num(game, "baseSpeed"));
        set(game, "elapsedTicks", (short) 1233);
        // With ticks in tenths, 1233 reads as 2 minutes, 3 seconds and 3 tenths; checking only
        // minutes and seconds lets the clock move on a few ticks meanwhile.
        waitFor(() -> num(game, "minutes") == 2 && num(game, "seconds") == 3);
        // Pauses and quits to the title, opens the options, turns their first row from 1 to 2,
        // goes back and starts a new game, whose baseSpeed is then 9 instead of 6.
        tap(SOFT2, SOFT2, SOFT1, DOWN, SOFT1, SOFT1, SOFT2, SOFT1);
        waitFor(() -> is(screen(), "RallyballCanvas"));
        assertEquals(9, num(screen(), "baseSpeed"));
    }

    @Test
    public void steeringReachesSpeedLimitAndRightWallAndKeyFiveStops() throws Exception
    {
        Object game = newGame();
        press(RIGHT);
        // Holding RIGHT raises velX until it meets speedLimit; near the right wall velX falls to 2
        // and the ball stays at or left of posX 321, with camCol at 22.
        waitFor(() -> num(game, "velX") == num(game, "speedLimit"));
        waitFor(() -> num(game, "posX") > 310 && num(game, "velX") == 2);
        assertTrue(ticking(game));
        assertTrue(num(game, "posX") <= 321);
        assertEquals(22, num(game, "camCol"));
        release(RIGHT);
        tap(KEY5);
        int x = num(game, "posX");
        assertTrue(ticking(game));
        assertEquals(x, num(game, "posX"));
        assertEquals(0, num(game, "velX"));
    }

    @Test
    public void pickupsTakeEffectAndRunOut() throws Exception
    {
        Object game = newGame();
        set(game, "pickups", (byte) 9);
        // Taking tile 2 lifts pickups from 9 to 10, which adds a ball (3 to 4), sets nextBonusAt
        // to 20 and clears the tile.
        int[] at = under(game, 2);
        waitFor(() -> num(game, "ballsLeft") == 4);
        assertEquals(10, num(game, "pickups"));
        assertEquals(20, num(game, "nextBonusAt"));
        assertEquals(0, ((byte[][]) get(game, "tileMap"))[at[0]][at[1]]);

        // Tile 3 sets spinCounter to -3, which runs out to 0 once spinTicks reaches its end; tile
        // 4 sets it to 1, which key 5 clears at once.
        under(game, 3);
        waitFor(() -> num(game, "spinCounter") == -3);
        set(game, "spinTicks", (short) 69);
        waitFor(() -> num(game, "spinCounter") == 0);
        under(game, 4);
        waitFor(() -> num(game, "spinCounter") == 1);
        tap(KEY5);
        assertEquals(0, num(game, "spinCounter"));

        // Tile 5 gives mode 0 and speedLimit 8 until powerTicks runs out, which restores mode 1
        // and a limit of 6 or less.
        under(game, 5);
        waitFor(() -> num(game, "mode") == 0 && num(game, "speedLimit") == 8);
        set(game, "powerTicks", (short) 99);
        waitFor(() -> num(game, "mode") == 1 && num(game, "speedLimit") <= 6);

        under(game, 7);
        waitFor(() -> num(game, "protectBallState") == 10 && num(game, "protectBallCharge") == 0);
        // While protectBallState is 10, tile 72 costs no ball; the charge refills from 0 to 10
        // when protectBallTicks runs out.
        under(game, 72);
        assertTrue(ticking(game));
        assertEquals(4, num(game, "ballsLeft"));
        under(game, 0);
        set(game, "protectBallTicks", (short) 79);
        waitFor(() -> num(game, "protectBallState") == 0 && num(game, "protectBallCharge") == 10);

        under(game, 73);
        waitFor(() -> num(game, "aimDirection") == 0);
        ((short[][]) get(game, "objY"))[0][0] = 20;
        ((short[][]) get(game, "objX"))[0][0] = 80;
        // With object 0 placed at (80, 20), on the ball's starting row, keys '2' and '9' turn
        // aimDirection to 1 and back to 0; hitFlag then turns true with no ball lost, and once the
        // object is moved to x 0 the aim runs out to 4.
        tap('2');
        assertEquals(1, num(game, "aimDirection"));
        tap('9');
        assertEquals(0, num(game, "aimDirection"));
        waitFor(() -> (Boolean) get(game, "hitFlag"));
        assertEquals(4, num(game, "ballsLeft"));
        ((short[][]) get(game, "objX"))[0][0] = 0;
        set(game, "directionTicks", (short) 99);
        waitFor(() -> num(game, "aimDirection") == 4);
    }

    @Test
    public void slidesPushBallTheirWay() throws Exception
    {
        Object game = newGame();
        // Each row holds a tile code and the expected signs of velX and velY; the check reads velX
        // when its sign is nonzero and compares with the sum of both, so {50, 0, -1} wants velY
        // negative.
        int[][] slides = {{49, 1, 0}, {29, -1, 0}, {50, 0, -1}, {30, 0, 1}};
        for (int[] slide : slides)
        {
            int[] at = under(game, slide[0]);
            waitFor(() -> Integer.signum(num(game, slide[1] != 0 ? "velX" : "velY")) == slide[1] + slide[2]);
            ((byte[][]) get(game, "tileMap"))[at[0]][at[1]] = 0;
            tap(KEY5);
        }
    }

    @Test
    public void holeOrChargeCostsBallAndFiveSeconds() throws Exception
    {
        Object game = newGame();
        int before = num(game, "elapsedTicks");
        // Tile 72 costs a ball (3 to 2) and at least 50 ticks, five seconds; the clock then stands
        // until key 5 is pressed and released.
        under(game, 72);
        waitFor(() -> num(game, "ballsLeft") == 2 && (Boolean) get(game, "awaitingInput"));
        assertTrue(num(game, "elapsedTicks") >= before + 50);
        assertFalse(ticking(game));
        press(KEY5);
        waitFor(() -> (Boolean) get(game, "readyToRestart"));
        release(KEY5);
        assertTrue(ticking(game));
        assertEquals(true, get(game, "spawnImmune"));
        assertEquals(2, num(game, "ballsLeft"));
        under(game, 0);

        waitFor(() -> !(Boolean) get(game, "spawnImmune"));
        tap(KEY5);
        ((short[][]) get(game, "objY"))[0][0] = 20;
        ((short[][]) get(game, "objX"))[0][0] = 60;
        // With object 0 at (60, 20) after immunity ends, a second ball goes (2 to 1) and
        // offsetX[0][0] is back at 0.
        waitFor(() -> num(game, "ballsLeft") == 1 && (Boolean) get(game, "awaitingInput"));
        assertEquals(0, ((short[][]) get(game, "offsetX"))[0][0]);
    }

    @Test
    public void losingLastBallShowsScoreAndKeepsBetterRecord() throws Exception
    {
        Object game = newGame();
        // Against a best of stage 3 in 500 tenths, a game ending on level 1 is no better, so both
        // records stay as written.
        write("Enkat", "500", "3");
        set(game, "ballsLeft", (byte) 1);
        under(game, 72);
        waitFor(() -> (Boolean) get(game, "gameOver") && (Boolean) get(game, "awaitingInput"));
        assertFalse(ticking(game));
        tap(KEY5);
        waitFor(() -> is(screen(), "TitleCanvas"));
        assertEquals(false, get(screen(), "showingResults"));
        assertEquals("500", records("Enkat")[0]);
        assertEquals("3", records("Enkat")[1]);
    }

    /** The colour drawn at x, y; the goal tile is drawn at 300 - posX + 64, 290 - posY + 54. */
    private static int pixel(Object game, int x, int y) throws Exception
    {
        int[] rgb = new int[1];
        ((Image) get(game, "backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the colour compares as plain RGB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void goalCompletesLevelAndNextKeyLoadsNext() throws Exception
    {
        Object game = newGame();
        set(game, "posY", (short) 290);
        set(game, "posX", (short) 270);
        // With the ball at (270, 290) the goal tile is drawn from (94, 54), so (98, 58) lies four
        // pixels inside it; only after that colour shows does posX 300 move the ball onto the
        // goal.
        waitFor(() -> pixel(game, 98, 58) == 0x00e000);
        set(game, "posX", (short) 300);
        waitFor(() -> num(game, "level") == 2 && (Boolean) get(game, "awaitingInput"));
        assertFalse(ticking(game));
        resumeOn(game, 2);
        assertTrue(ticking(game));
    }

    @Test
    public void lostBallEndsBonusStageAndPlayGoesOnAtLevelSeven() throws Exception
    {
        Object game = newGame();
        set(game, "level", (byte) 5);
        under(game, 8);
        waitFor(() -> num(game, "level") == 6 && (Boolean) get(game, "awaitingInput"));
        resumeOn(game, 6);
        // On level 6, reached through tile 8, losing a ball (3 to 2) ends the level and moves play
        // on to level 7.
        under(game, 72);
        waitFor(() -> num(game, "level") == 7 && num(game, "ballsLeft") == 2);
        resumeOn(game, 7);
        assertTrue(ticking(game));
    }

    @Test
    public void finishingLevelEightStoresBetterResultAndOpensRecords() throws Exception
    {
        Object game = newGame();
        set(game, "level", (byte) 8);
        under(game, 8);
        waitFor(() -> num(game, "level") == 9 && (Boolean) get(game, "awaitingInput"));
        // The time saved when level 8 ended is stored with stage 8 as the better result.
        int time = num(game, "savedTime");
        tap(KEY5);
        waitFor(() -> is(screen(), "TitleCanvas"));
        assertEquals(true, get(screen(), "showingResults"));
        assertEquals(String.valueOf(time), records("Enkat")[0]);
        assertEquals("8", records("Enkat")[1]);
    }

    @Test
    public void softKeysPauseResumeAndQuitAndHideNotifyPausesAndPlatformResumeKeepsGame() throws Exception
    {
        Object game = newGame();
        // hideNotify stops the clock and SOFT1 toggles pause; a hideNotify after a SOFT1 resume
        // leaves it running, the platform's pause and start keep the same canvas, and SOFT2
        // pauses, then quits.
        game.getClass().getMethod("hideNotify").invoke(game);
        waitFor(() -> !ticking(game));
        tap(SOFT1);
        assertTrue(ticking(game));
        tap(SOFT1);
        waitFor(() -> !ticking(game));
        tap(SOFT1);
        game.getClass().getMethod("hideNotify").invoke(game);
        assertTrue(ticking(game));
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(game, get(MIDletBridge.getCurrentMIDlet(), "rallyball"));
        tap(SOFT2);
        waitFor(() -> !ticking(game));
        tap(SOFT2);
        waitFor(() -> is(screen(), "TitleCanvas"));
    }
}

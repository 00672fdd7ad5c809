/*
 * Runs one frame of play each time its timer fires. Each frame it clears motion left over from a
 * lost ball or finished level and counts down the timed power-ups. It then has the canvas advance
 * the clock, turn input into velocity, move the ball against walls and grant bonus balls. Next it
 * draws the scene, the sprites and the bottom bar into the canvas's back buffer and repaints. All
 * state is shared through fields of the RallyballCanvas it was built with, which the key handlers
 * also change. Several branches cancel the canvas timer, and the loop stays stopped until
 * startLevel schedules a new task.
 */
package fenrobex;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

// Pelin peruslooppi
class GameTickTask extends TimerTask
{
    /**
     * The canvas whose fields this task reads and writes directly. Its graphics field draws into
     * the back buffer, not onto the screen.
     */
    private final RallyballCanvas canvas;

    GameTickTask(RallyballCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Called by java.util.Timer on its own thread, every tickPeriod milliseconds of the canvas.
     */
    public void run()
    {

        System.gc();
        // Wraps the back-buffer graphics so the boost and steering-wheel icons can be drawn
        // through the DirectGraphics drawImage with a manipulation argument of 0.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(canvas.graphics);
        
        // Both flags are set by an earlier frame, one when a ball is lost and one when the goal is
        // reached. Cancelling the timer only stops later runs, so the rest of this frame is still
        // drawn.
        if (canvas.lifeLost || canvas.levelComplete)
        {

            // The new ball starts at rest, with no spin and no held direction.
            canvas.velX = canvas.velY = canvas.inputY = canvas.inputX = canvas.spinCounter = canvas.lastInputY = canvas.lastInputX = 0;

            canvas.awaitingInput = true;
            canvas.lifeLost = false;
            canvas.levelComplete = false;

            // The next key release then calls startLevel, which schedules a fresh timer.
            canvas.readyToRestart = true;
            canvas.timer.cancel();
        }
        // Palauttaa nopeusrajan perustasolle
        if (canvas.speedLimit >= canvas.baseSpeed && canvas.mode == 1 && !canvas.consumeTile((byte) 49))
        {
            // In mode 1, each of the two matching checks lowers a speedLimit at or above baseSpeed
            // by 1, so a raised limit falls by up to 2 per tick. With baseSpeed 6 and no new
            // slide, a limit of 11 goes 11, 9, 7, 5.
            canvas.speedLimit--;
        }
        // These checks mirror the two above for a negative speedLimit at or below -baseSpeed,
        // raising it by 1.
        if (-canvas.speedLimit >= canvas.baseSpeed && canvas.mode == 1 && !canvas.consumeTile((byte) 29))
        {
            canvas.speedLimit++;
        }
        if (-canvas.speedLimit >= canvas.baseSpeed && canvas.mode == 1 && !canvas.consumeTile((byte) 50))
        {
            canvas.speedLimit++;
        }
        if (canvas.speedLimit >= canvas.baseSpeed && canvas.mode == 1 && !canvas.consumeTile((byte) 30))
        {
            canvas.speedLimit--;
        }
        // State 10 comes from a protect-ball pickup in drawScene. After 80 ticks, about 12 seconds
        // at the 150 ms period, both protections end together.
        if (canvas.protectBallState == 10)
        {
            canvas.protectBallTicks++;
            if (canvas.protectBallTicks >= 80)
            {
                canvas.protectBallCharge = 10;
                canvas.protectBallState = 0;
                canvas.protectBallTicks = 0;
            }
        }
        // Mode 0 is the boost from pickup 5. After 100 ticks it returns to mode 1 with the limit
        // back at baseSpeed.
        if (canvas.mode == 0)
        {
            canvas.powerTicks++;
            if (canvas.powerTicks >= 100)
            {
                canvas.speedLimit = canvas.baseSpeed;
                canvas.powerTicks = 0;
                canvas.mode = 1;
            }
        }

        // Only a negative spin is timed. A second confusion pickup does not reset spinTicks, so
        // the first pickup's 70 ticks still apply.
        if (canvas.spinCounter < 0)
        {
            canvas.spinTicks++;
            if (canvas.spinTicks == 70)
            {
                canvas.spinTicks = 0;
                canvas.spinCounter = 0;
            }
        }
        // A shield pickup sets aimDirection 0 and zeroes directionTicks, so every pickup restarts
        // the 100-tick shield time. Value 4 means no shield.
        if (canvas.aimDirection != 4)
        {
            canvas.aimTimerActive = true;
            canvas.directionTicks++;
            if (canvas.directionTicks == 100)
            {
                canvas.aimDirection = 4;
                canvas.directionTicks = 0;
                canvas.aimTimerActive = false;
            }
        }

        // The order is fixed: the clock first, then input into velocity, then movement with wall
        // collision, and the bonus check last. drawScene runs after all of these, so the frame
        // shows the new position.
        canvas.updateTime();
        canvas.applyInput();
        canvas.moveBall();
        canvas.checkBonus();

        // A hole ends the round only without a protect ball (protectBallCharge 10) and outside
        // spawn immunity.
        if (canvas.touchesTile((byte) 72) && canvas.protectBallCharge == 10)
        {
            // playSound also skips id 72 while spawnImmune is set, so an immune ball over a hole
            // makes no sound.
            if (!canvas.spawnImmune)
            {
                canvas.roundOver = true;
            }
            // A hole touched this frame still plays its sound, even when spawnImmune keeps the
            // round going.
            canvas.playSound((byte) 72);
        }

        System.gc();
        canvas.updateCamera();
        canvas.drawScene();
        // The ball is always drawn at the same screen spot, one tile above the centre, the same
        // offset drawScene uses for tiles. The world scrolls around it.
        canvas.graphics.drawImage(canvas.ballImage, canvas.getWidth() / 2, canvas.getHeight() / 2 - canvas.tileSize, Graphics.LEFT | Graphics.TOP);
        // The overlay marks both the protect ball and the immunity after a respawn.
        if (canvas.protectBallCharge != 10 || canvas.spawnImmune)
        {
            canvas.graphics.drawImage(canvas.protectBallImage, canvas.getWidth() / 2 - 1, canvas.getHeight() / 2 - 1 - canvas.tileSize, Graphics.LEFT | Graphics.TOP);
        }
        // The shield is drawn on the side the direction names: 0 right, 1 down, 2 left, 3 up.
        // RIGHT|TOP anchoring makes x the sprite's right edge. Value 4 draws nothing.
        if (canvas.aimDirection == 4)
        {
        }
        else if (canvas.aimDirection == 0)
        {
            canvas.graphics.drawImage(canvas.shieldRightImage, canvas.getWidth() / 2 + canvas.tileSize * 2 + 3, canvas.getHeight() / 2 - canvas.tileSize, Graphics.RIGHT | Graphics.TOP);
        }
        else if (canvas.aimDirection == 1)
        {
            canvas.graphics.drawImage(canvas.shieldDownImage, canvas.getWidth() / 2 + canvas.tileSize - 1, canvas.getHeight() / 2 + canvas.tileSize + 3 - canvas.tileSize, Graphics.RIGHT | Graphics.TOP);
        }
        else if (canvas.aimDirection == 2)
        {
            canvas.graphics.drawImage(canvas.shieldLeftImage, canvas.getWidth() / 2 - 3, canvas.getHeight() / 2 - canvas.tileSize, Graphics.RIGHT | Graphics.TOP);
        }
        else if (canvas.aimDirection == 3)
        {
            canvas.graphics.drawImage(canvas.shieldUpImage, canvas.getWidth() / 2 + canvas.tileSize - 1, canvas.getHeight() / 2 - canvas.tileSize - 3 - canvas.tileSize, Graphics.RIGHT | Graphics.TOP);
        }
        // deathImage is drawn near the top for the frame on which the ball is lost.
        if (canvas.roundOver)
        {
            canvas.graphics.drawImage(canvas.deathImage, canvas.getWidth() / 2 + 2, 20, Graphics.LEFT | Graphics.TOP);
        }

        // On level 6 a lost ball ends the level instead. With balls left the game moves on to
        // level 7 with the level-complete screen. With none left it shows the final score. The
        // lost-ball handling below still runs in both cases.
        if (canvas.level == 6 && canvas.roundOver && canvas.ballsLeft != 0)
        {
            canvas.level = (byte) (canvas.level + 1);
            canvas.showLevelComplete();
            System.gc();
        }
        else
        {
            if (canvas.level == 6 && canvas.roundOver && canvas.ballsLeft == 0)
            {
                canvas.showFinalScore();
            }
        }
        // gameOver is set further down by a lost last ball. Here it stops the frame so the final
        // score screen stays in the buffer.
        if (canvas.gameOver)
        {
            canvas.showFinalScore();
            return;
        }
        // World pixels become screen pixels by subtracting the ball position and adding half the
        // screen.
        canvas.graphics.drawImage(canvas.goalImage, canvas.goalX - canvas.posX + canvas.getWidth() / 2, canvas.goalY - canvas.posY + canvas.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        // The boost and steering-wheel icons sit at the top left while their effects last.
        if (canvas.mode == 0)
        {
            directGraphics.drawImage(canvas.boostImage, 1, 1, Graphics.LEFT | Graphics.TOP, 0);
        }
        if (canvas.spinCounter > 0)
        {
            directGraphics.drawImage(canvas.steeringWheelImage, 1, 18, Graphics.LEFT | Graphics.TOP, 0);
        }
        // The confusion icon is drawn over the ball while the keys are reversed.
        if (canvas.spinCounter < 0)
            canvas.graphics.drawImage(canvas.confusedImage, canvas.getWidth() / 2 + 2, canvas.getHeight() / 2 - canvas.tileSize - 2 - canvas.tileSize, Graphics.LEFT | Graphics.TOP);
        // Pallon menetys
        if (canvas.roundOver)
        {
            // This stops the loop. awaitingInput, set below, makes the next key press call
            // startLevel, which keeps the loaded map and ball position. The first frame after that
            // sees lifeLost and clears the motion.
            canvas.timer.cancel();
            canvas.ballsLeft = (byte) (canvas.ballsLeft - 1);
            canvas.bonusActive = false;

            canvas.lifeLost = true;
            canvas.levelLoaded = false;
            // The updateTime call right after this adds the 50-tick penalty now. Because roundOver
            // is still true, it adds no normal tick.
            canvas.penaltyPending = true;
            canvas.updateTime();
            // The next 20 drawScene frames ignore holes and charges, so the respawned ball is not
            // caught at once.
            canvas.spawnImmune = true;
            // Resets travel for direction rows 0–3 and slots 0–3, the ones drawScene uses, so
            // every charge restarts from its launcher.
            for (byte k = 0; k < 4; k++)
            {
                for (byte layer = 0; layer < 4; layer++)
                {
                    canvas.offsetX[layer][k] = 0;
                    canvas.offsetY[layer][k] = 0;
                }
            }
            canvas.spinCounter = 0;
            canvas.protectBallTicks = canvas.powerTicks = canvas.spinTicks = canvas.directionTicks = 0;
            // With pickups zeroed, the first bonus ball is again at 10 pickups, counted from this
            // ball.
            canvas.nextBonusAt = 10;
            canvas.protectBallCharge = 10;
            canvas.aimDirection = 4;
            canvas.awaitingInput = true;
            canvas.protectBallState = 0;
            canvas.pickups = 0;
            canvas.mode = 1;
            // drawBallsLeft writes the banner into the buffer. With 0 balls left the game ends
            // here.
            if (canvas.ballsLeft > 0)
            {
                canvas.drawBallsLeft();
            }
            else
            {
                canvas.gameOver = true;
                canvas.showFinalScore();
            }
        }

        // The next three calls paint in black. Later text in the bar is drawn in white.
        canvas.graphics.setColor(0);
        // Alapalkki
        canvas.graphics.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight());
        // The bottom bar is 12 pixels high and holds the ball count at x 2, the pickup count at x
        // 34 and the clock at x 70.
        canvas.graphics.fillRect(0, canvas.getHeight() - 12, canvas.getWidth(), 12);
        canvas.graphics.drawImage(canvas.ballImage, 2, canvas.getHeight() - 11, Graphics.LEFT | Graphics.TOP);
        canvas.graphics.drawImage(canvas.coinImage, 34, canvas.getHeight() - 11, Graphics.LEFT | Graphics.TOP);
        canvas.graphics.setColor(0xffffff);
        canvas.graphics.drawString(String.valueOf(canvas.ballsLeft), 14, canvas.getHeight() - 10, 0);
        canvas.graphics.drawString(String.valueOf(canvas.pickups), 46, canvas.getHeight() - 10, 0);
        // Seconds get a leading zero. elapsedTicks 605 gives minutes 1, seconds 0, shown as
        // "1:00".
        if (canvas.seconds < 10)
        {
            canvas.graphics.drawString(String.valueOf(new StringBuffer(String.valueOf(canvas.minutes)).append(":0").append(canvas.seconds)), 70, canvas.getHeight() - 10, 0);
        }
        else
        {
            canvas.graphics.drawString(String.valueOf(new StringBuffer(String.valueOf(canvas.minutes)).append(":").append(canvas.seconds)), 70, canvas.getHeight() - 10, 0);
        }

        // Reaching the goal tile ends the level whatever the other state is. The return skips the
        // pause overlay and the repaint, because both end screens repaint on their own.
        if (canvas.touchesTile((byte) 8))
        {
            canvas.protectBallCharge = 10;
            canvas.aimDirection = 4;
            canvas.spawnImmune = false;
            canvas.playSound((byte) 8);
            canvas.timer.cancel();
            canvas.protectBallTicks = canvas.powerTicks = canvas.spinTicks = 0;
            canvas.directionTicks = 0;
            canvas.mode = 1;
            // The time at the goal is kept for the midlet when the game ends. elapsedTicks itself
            // runs on across levels.
            canvas.savedTime = canvas.elapsedTicks;
            canvas.level = (byte) (canvas.level + 1);
            // With levelCount 8, finishing level 8 makes level 9 and shows the final score. Any
            // lower level shows the level-complete screen.
            if (canvas.level >= canvas.levelCount + 1)
            {
                canvas.showFinalScore();
            }
            if (canvas.level < canvas.levelCount + 1)
            {
                canvas.showLevelComplete();
            }
            // The first frame of the next level sees this flag, clears the motion and stops the
            // loop again until a key is released.
            canvas.levelComplete = true;
            System.gc();
            return;
        }
        // menuOpen comes from a soft key or hideNotify. The overlay is drawn over this frame, the
        // loop stops, and the three images are dropped because startLevel loads them again.
        if (canvas.menuOpen)
        {
            canvas.graphics.drawImage(canvas.pausedImage, canvas.getWidth() / 2 - 22, canvas.getHeight() / 2 - 5, Graphics.LEFT | Graphics.TOP);
            canvas.graphics.drawImage(canvas.quitImage, canvas.getWidth() - 17, canvas.getHeight() - 28 + 6, Graphics.LEFT | Graphics.TOP);
            canvas.graphics.drawImage(canvas.playImage, 1, canvas.getHeight() - 28 + 6, Graphics.LEFT | Graphics.TOP);
            System.gc();
            canvas.timer.cancel();
            canvas.repaint();
            canvas.serviceRepaints();
            canvas.pausedImage = null;
            canvas.quitImage = null;
            canvas.playImage = null;
            return;
        }
        // Resets the shield and clears roundOver, so a respawn starts without one.
        if (canvas.roundOver)
        {
            canvas.graphics.drawImage(canvas.penaltyImage, canvas.getWidth() - 30, canvas.getHeight() - 20, 0);
            canvas.aimTimerActive = false;
            canvas.aimDirection = 4;
            canvas.directionTicks = 0;
            canvas.roundOver = false;
        }
        // repaint with serviceRepaints makes paint copy the finished back buffer to the screen
        // before the run returns.
        canvas.repaint();
        canvas.serviceRepaints();
    }
}

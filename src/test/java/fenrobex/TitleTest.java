/*
 * Starts the MIDlet with Phone, taps soft and arrow keys on the title canvas, and checks its view
 * flags and cursor, the MIDlet's option fields and the options and Enkat stores; restart shows
 * that stored values are read back on a new start.
 */
package fenrobex;

import static fenrobex.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title screen's jobs, driven by key codes on the MIDlet that MicroEmulator runs. */
public class TitleTest
{
    @Test
    public void freshStartWritesDefaultOptionsAndShowsTitle() throws Exception
    {
        Object midlet = start();
        // A start on empty stores writes the defaults as three records, in the same order as
        // vaikeustaso, sound and vibra.
        assertEquals(1, num(midlet, "vaikeustaso"));
        assertEquals(false, get(midlet, "sound"));
        assertEquals(false, get(midlet, "vibra"));
        assertArrayEquals(new String[] {"1", "false", "false"}, records("options"));
        assertTrue(is(screen(), "TitleCanvas"));
    }

    @Test
    public void menuOpensAndCursorWraps() throws Exception
    {
        start();
        Object title = screen();
        tap(SOFT1);
        assertEquals(true, get(title, "showingMenu"));
        // The menu has five rows, 0 to 4: DOWN past 4 wraps to 0 and UP from 0 wraps to 4.
        tap(DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, num(title, "menuIndex"));
        tap(DOWN);
        assertEquals(0, num(title, "menuIndex"));
        tap(UP);
        assertEquals(4, num(title, "menuIndex"));
    }

    @Test
    public void optionsToggleAndLastAfterQuit() throws Exception
    {
        Object midlet = start();
        Object title = screen();
        tap(SOFT1, DOWN, SOFT1);
        assertEquals(true, get(title, "showingOptions"));
        // In the options, SOFT1 changes the row under the cursor: vaikeustaso goes from 1 to 2,
        // and sound and vibra turn on.
        tap(SOFT1, DOWN, SOFT1, DOWN, SOFT1);
        assertEquals(2, num(midlet, "vaikeustaso"));
        assertEquals(true, get(midlet, "sound"));
        assertEquals(true, get(midlet, "vibra"));
        tap(DOWN);
        assertEquals(2, num(title, "menuIndex"));
        tap(UP);
        assertEquals(4, num(title, "menuIndex"));
        // Row 4 holds vibra, so SOFT1 there turns it back off.
        tap(SOFT1);
        assertEquals(false, get(midlet, "vibra"));
        tap(SOFT2);
        assertEquals(true, get(title, "showingMenu"));
        assertEquals(false, get(title, "showingOptions"));
        // Only the press is sent: SOFT2 in the menu ends the MIDlet, and the records already hold
        // the last values.
        press(SOFT2);
        assertArrayEquals(new String[] {"2", "true", "false"}, records("options"));
        midlet = restart();
        assertEquals(2, num(midlet, "vaikeustaso"));
        assertEquals(true, get(midlet, "sound"));
        assertEquals(false, get(midlet, "vibra"));
    }

    @Test
    public void optionsRecordOtherThanFalseReadsAsOn() throws Exception
    {
        start();
        // Only the exact text false reads as off, so both yes and FALSE turn their option on.
        write("options", "1", "yes", "FALSE");
        Object midlet = restart();
        assertEquals(true, get(midlet, "sound"));
        assertEquals(true, get(midlet, "vibra"));
    }

    @Test
    public void recordsViewShowsBestStageAndSplitTime() throws Exception
    {
        start();
        write("Enkat", "754", "3");
        Object title = screen();
        tap(SOFT1, DOWN, DOWN, SOFT1);
        assertEquals(true, get(title, "showingResults"));
        // 754 tenths split as 1 minute, 15 seconds and 4 tenths: 754 / 600 is 1, and the remaining
        // 154 gives 15 seconds and 4 tenths.
        assertEquals(3, num(title, "stage"));
        assertEquals(1, num(title, "minutes"));
        assertEquals(15, num(title, "seconds"));
        assertEquals(4, num(title, "tenths"));
        tap(DOWN);
        assertEquals(2, num(title, "menuIndex"));
        tap(SOFT1);
        assertEquals(true, get(title, "showingMenu"));
        assertEquals(false, get(title, "showingResults"));
    }

    @Test
    public void helpPagesStopAtEndsAndCreditsShow() throws Exception
    {
        start();
        Object title = screen();
        tap(SOFT1, DOWN, DOWN, DOWN, SOFT1);
        assertEquals(true, get(title, "showingHelp"));
        // Help pages run from 0 to 3 and hold at each end: UP on page 0 stays, and four DOWNs stop
        // at 3.
        tap(UP);
        assertEquals(0, num(title, "helpPage"));
        tap(DOWN, DOWN, DOWN, DOWN);
        assertEquals(3, num(title, "helpPage"));
        tap(UP);
        assertEquals(2, num(title, "helpPage"));
        tap(SOFT1);
        assertEquals(true, get(title, "showingMenu"));
        assertEquals(false, get(title, "showingHelp"));
        tap(UP, SOFT1);
        assertEquals(true, get(title, "showingCredits"));
        tap(SOFT1);
        assertEquals(true, get(title, "showingMenu"));
        assertEquals(false, get(title, "showingCredits"));
    }

    @Test
    public void quitFromMenuEndsMidlet() throws Exception
    {
        Object midlet = start();
        tap(SOFT1);
        // Only the press is sent; send returns once the MIDlet has changed, since its event queue
        // ends with it.
        press(SOFT2);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}

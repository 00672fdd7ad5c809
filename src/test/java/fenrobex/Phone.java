package fenrobex;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs fenrobex.RallyballMIDlet in MicroEmulator's headless host on a 128 x 128 screen and drives
 * it with key codes. The game's classes come from the emulator's class loader, so its fields are
 * read and written by reflection.
 */
final class Phone
{
    static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts a new MIDlet on empty record stores. */
    static Object start() throws Exception
    {
        if (MIDletBridge.getCurrentMIDlet() != null)
        {
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        return restart();
    }

    /** Starts a new MIDlet on the record stores the last one left. */
    static Object restart() throws Exception
    {
        final MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "128", "128",
                "--appclasspath", "target/classes", "fenrobex.RallyballMIDlet"});
        }
        else
        {
            Object screen = screen();
            if (is(screen, "RallyballCanvas") && get(screen, "timer") != null)
            {
                ((Timer) get(screen, "timer")).cancel();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && is(screen(), "TitleCanvas"));
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts a new MIDlet and a new game from the menu's first row. */
    static Object newGame() throws Exception
    {
        start();
        tap(SOFT1, SOFT1);
        waitFor(() -> is(screen(), "RallyballCanvas"));
        return screen();
    }

    /** Whether the game clock moves within three ticks. */
    static boolean ticking(Object canvas) throws Exception
    {
        int before = num(canvas, "elapsedTicks");
        Thread.sleep(450);
        return num(canvas, "elapsedTicks") != before;
    }

    /** Puts a tile code under the ball's top left corner and returns its row and column. */
    static int[] under(Object canvas, int tile) throws Exception
    {
        int[] at = {(num(canvas, "posY") + 1) / 10, (num(canvas, "posX") + 1) / 10};
        ((byte[][]) get(canvas, "tileMap"))[at[0]][at[1]] = (byte) tile;
        return at;
    }

    static String[] records(String store) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        String[] out = new String[rs.getNumRecords()];
        for (int i = 0; i < out.length; i++)
        {
            out[i] = new String(rs.getRecord(i + 1));
        }
        rs.closeRecordStore();
        return out;
    }

    static void write(String store, String... values) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        for (int i = 0; i < values.length; i++)
        {
            if (i < rs.getNumRecords())
            {
                rs.setRecord(i + 1, values[i].getBytes(), 0, values[i].length());
            }
            else
            {
                rs.addRecord(values[i].getBytes(), 0, values[i].length());
            }
        }
        rs.closeRecordStore();
    }

    /** Asserts that tileMap holds level n's file, each character less 48. */
    static void assertLevel(Object canvas, int n) throws Exception
    {
        List<String> rows = Files.readAllLines(Paths.get("src/main/resources/kentta" + n + ".txt"));
        byte[][] map = (byte[][]) get(canvas, "tileMap");
        for (int row = 0; row < 34; row++)
        {
            for (int col = 0; col < 34; col++)
            {
                assertEquals("level " + n + " row " + row + " col " + col, rows.get(row).charAt(col) - 48, map[row][col]);
            }
        }
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object screen()
    {
        return display() == null ? null : display().getCurrent();
    }

    static boolean is(Object o, String simpleName)
    {
        return o != null && o.getClass().getName().equals("fenrobex." + simpleName);
    }

    static void press(int key) throws Exception
    {
        send(key, true);
    }

    static void release(int key) throws Exception
    {
        send(key, false);
    }

    static void tap(int... keys) throws Exception
    {
        for (int key : keys)
        {
            press(key);
            release(key);
        }
    }

    /**
     * Key events reach the canvas through the emulator's event queue: waits until it is done, or
     * until the MIDlet has ended and its queue with it.
     */
    private static void send(int key, boolean pressed) throws Exception
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = display();
        if (pressed)
        {
            display.keyPressed(key);
        }
        else
        {
            display.keyReleased(key);
        }
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    static Object get(Object o, String name) throws Exception
    {
        return field(o, name).get(o);
    }

    static int num(Object o, String name) throws Exception
    {
        return ((Number) get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception
    {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException
    {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits up to twenty seconds for the condition. */
    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call()))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

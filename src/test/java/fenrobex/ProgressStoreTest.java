/*
 * Builds a ProgressStore for a started MIDlet, with 2 as its second argument, and checks
 * isBetterResult by reflection against the best written to the Enkat store.
 */
package fenrobex;

import static fenrobex.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** ProgressStore's rule for a better result, against a best of stage 3 in 500 tenths. */
public class ProgressStoreTest
{
    @Test
    public void higherStageOrSameStageInLessTimeIsBetter() throws Exception
    {
        Object midlet = start();
        write("Enkat", "500", "3");
        // The game's classes come from the emulator's class loader, so the class is loaded from
        // there.
        Class<?> c = midlet.getClass().getClassLoader().loadClass("fenrobex.ProgressStore");
        Object store = c.getConstructor(midlet.getClass(), int.class).newInstance(midlet, 2);
        Method better = c.getMethod("isBetterResult", byte.class, int.class);
        assertEquals(true, better.invoke(store, (byte) 4, 900));
        assertEquals(false, better.invoke(store, (byte) 2, 100));
        assertEquals(true, better.invoke(store, (byte) 3, 499));
        // A higher stage wins at any time and a lower one loses; an equal stage needs strictly
        // less time, so 499 wins and 500 ties and loses.
        assertEquals(false, better.invoke(store, (byte) 3, 500));
    }
}

// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: a Canvas
// shown in full-screen mode, with the soft key codes the game reads.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}

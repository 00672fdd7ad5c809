// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: hands out
// a DirectGraphics that draws on the Graphics it was given.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics graphics)
    {
        return new DirectGraphics()
        {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation)
            {
                graphics.drawImage(image, x, y, anchor);
            }
        };
    }
}

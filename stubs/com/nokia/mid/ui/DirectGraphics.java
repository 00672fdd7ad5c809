// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: the extra
// drawing calls on a Graphics. Only manipulation 0 (none) is called.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}

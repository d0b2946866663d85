// Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with manipulations and ARGB colours; obtained from DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    /** Draws the image mirrored by manipulation: 0, FLIP_HORIZONTAL, FLIP_VERTICAL or both. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}

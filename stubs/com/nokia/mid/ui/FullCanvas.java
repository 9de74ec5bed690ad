package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API class, which no registry serves: a canvas that covers the whole
 * screen, here by MIDP 2.0 full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

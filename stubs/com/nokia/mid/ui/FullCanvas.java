package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which a Nokia phone provides: a Canvas that the game
 * draws over the whole screen.
 */
public abstract class FullCanvas extends Canvas {
}

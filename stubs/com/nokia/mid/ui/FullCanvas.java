// Stand-in for the Nokia UI API, which a Nokia phone provides and Maven Central does not serve.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * The Canvas that the game draws over the whole screen.
 */
public abstract class FullCanvas extends Canvas {
}

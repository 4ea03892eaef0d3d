// Stand-in for the Nokia UI API, which a Nokia phone provides and Maven Central does not serve.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing beyond MIDP's Graphics: here, mirrored images.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;
	int FLIP_VERTICAL = 16384;

	/**
	 * Draws the image as Graphics.drawImage does, mirrored as the manipulation's flip bits say.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

// Stand-in for the Nokia UI API, which a Nokia phone provides and Maven Central does not serve.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The flips are done with MIDP 2.0's Graphics.drawRegion.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				boolean flipX = (manipulation & FLIP_HORIZONTAL) != 0;
				boolean flipY = (manipulation & FLIP_VERTICAL) != 0;
				int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
						: (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}

	/**
	 * A mutable image of that size filled with the colour's RGB part.
	 */
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		return image;
	}
}

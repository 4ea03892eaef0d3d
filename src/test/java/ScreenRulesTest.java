/*
 * Starts a bare phone host once, then tests pieces of the game one at a time. The pieces are
 * MessageCanvas line layout, GameCanvas.drawImageClipped with flips and anchors, Sprite reading
 * its image from a stream that yields one byte per read, key-to-button folding, and loading the
 * shipped flight paths and stage maps. Non-public members are reached through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text layout, sprite drawing, keys and the readers of the shipped data, without the game loop. */
public class ScreenRulesTest {
	/**
	 * Only the host is needed: each test loads or builds what it uses itself.
	 */
	@BeforeClass
	public static void host() throws Exception {
		Phone.host();
	}

	/**
	 * Lays the text out at the given width and rebuilds each line from lineRanges, which holds a
	 * start and an end index per line in pairs.
	 */
	private static String[] lines(String text, int width) throws Exception {
		MessageCanvas.layoutText(text, 0, 0, width, 100, 0, 0, 0);
		int[] ranges = (int[]) Phone.get(MessageCanvas.class, null, "lineRanges");
		String[] lines = new String[MessageCanvas.lineCount];
		for (int i = 0; i < lines.length; i++)
			lines[i] = text.substring(ranges[i * 2], ranges[i * 2 + 1]);
		return lines;
	}

	@Test
	public void layoutBreaksAndWrapsLines() throws Exception {
		// Both \n and \r\n end a line, and a blank line stays as an empty entry.
		assertEquals("[ab, cd]", Arrays.asList(lines("ab\ncd", 100)).toString());
		assertEquals("[ab, cd]", Arrays.asList(lines("ab\r\ncd", 100)).toString());
		assertEquals("[ab, , cd]", Arrays.asList(lines("ab\n\ncd", 100)).toString());
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String text = "WWWWWWWWWWWWW";
		// A width of four W fits exactly four, so the first line is WWWW and joining the lines
		// gives back the whole text.
		int width = font.charWidth('W') * 4;
		String[] wrapped = lines(text, width);
		assertTrue(wrapped.length > 3);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < wrapped.length; i++) {
			assertTrue(font.stringWidth(wrapped[i]) <= width);
			joined.append(wrapped[i]);
		}
		assertEquals(text, joined.toString());
		assertEquals("WWWW", wrapped[0]);
		// At one W wide, each W gets a line of its own.
		assertEquals(3, lines("WWW", font.charWidth('W')).length);
	}

	/**
	 * Reads one pixel through getRGB and drops the alpha byte.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * Each call draws the 2 by 2 part at (2, 2) of the source, which is blue with a green
	 * lower-right pixel; white means the screen was left untouched.
	 */
	@Test
	public void drawImageClippedDrawsTheFlippedPartInPlace() {
		// a 4x4 image: left half red, right half blue, except a green bottom-right corner
		Image source = Image.createImage(4, 4);
		Graphics g = source.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 2, 4);
		g.setColor(0x0000FF);
		g.fillRect(2, 0, 2, 4);
		g.setColor(0x00FF00);
		g.fillRect(3, 3, 1, 1);
		Image screen = Image.createImage(20, 20);
		GameCanvas.graphics = screen.getGraphics();
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (10, 10) is the part's top-left corner.
		GameCanvas.drawImageClipped(source, 2, 2, 2, 2, GameCanvas.directionMask(false, false), 10, 10, 20);
		assertEquals(0x0000FF, pixel(screen, 10, 10));
		assertEquals(0x00FF00, pixel(screen, 11, 11));
		assertEquals(0xFFFFFF, pixel(screen, 12, 10));
		// The first flag mirrors the part left to right, moving green to (2, 3).
		GameCanvas.drawImageClipped(source, 2, 2, 2, 2, GameCanvas.directionMask(true, false), 2, 2, 20);
		assertEquals(0x00FF00, pixel(screen, 2, 3));
		assertEquals(0x0000FF, pixel(screen, 3, 3));
		assertEquals(0xFFFFFF, pixel(screen, 1, 2));
		// The second flag mirrors it top to bottom, moving green to the top row, (3, 14).
		GameCanvas.drawImageClipped(source, 2, 2, 2, 2, GameCanvas.directionMask(false, true), 2, 14, 20);
		assertEquals(0x00FF00, pixel(screen, 3, 14));
		assertEquals(0x0000FF, pixel(screen, 3, 15));
		// Both flags together put green at the top-left, and nothing is drawn past the 2 by 2
		// area.
		GameCanvas.drawImageClipped(source, 2, 2, 2, 2, GameCanvas.directionMask(true, true), 14, 14, 20);
		assertEquals(0x00FF00, pixel(screen, 14, 14));
		assertEquals(0x0000FF, pixel(screen, 15, 15));
		assertEquals(0xFFFFFF, pixel(screen, 16, 16));
		// centred on (6, 17), the part covers 5..6 by 16..17
		GameCanvas.drawImageClipped(source, 2, 2, 2, 2, GameCanvas.directionMask(false, false), 6, 17, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(0x0000FF, pixel(screen, 5, 16));
		assertEquals(0x00FF00, pixel(screen, 6, 17));
	}

	@Test
	public void spriteReadsAnImageThatArrivesAByteAtATime() throws Exception {
		// The input is a type byte and four shorts, the last holding the PNG length, followed by a
		// 40 by 30 PNG.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeByte(1);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(png.size());
		png.writeTo(out);
		// Each read returns at most one byte, so the image is complete only if readData keeps
		// reading until the length is met.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data.toByteArray())) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		Sprite sprite = new Sprite("/e0.xy");
		Method read = Sprite.class.getDeclaredMethod("readData", new Class[] { DataInputStream.class });
		read.setAccessible(true);
		// readData is reached by reflection and given the handmade stream.
		read.invoke(sprite, new Object[] { new DataInputStream(trickle) });
		assertEquals(40, ((Image) Phone.get(Sprite.class, sprite, "image")).getWidth());
	}

	@Test
	public void keysFoldIntoButtonBits() throws Exception {
		Method fold = GameCanvas.class.getDeclaredMethod("keyToButton", new Class[] { int.class });
		fold.setAccessible(true);
		// The seven negative key codes fold to bits 0 to 6, digit d to bit 7 + d (so 5 gives
		// 0x1000), then * and # to bits 17 and 18; any other key gives 0.
		int[] keys = { -1, -2, -3, -4, -5, -6, -7, '0', '2', '5', '9', '*', '#', 'a', 0 };
		int[] bits = { 1, 2, 4, 8, 16, 32, 64, 0x80, 0x200, 0x1000, 0x10000, 0x20000, 0x40000, 0, 0 };
		for (int i = 0; i < keys.length; i++)
			assertEquals("key " + keys[i], Integer.valueOf(bits[i]), fold.invoke(null, new Object[] { Integer.valueOf(keys[i]) }));
	}

	@Test
	public void shippedPathsAndMapsRead() throws Exception {
		Method load = GameCanvas.class.getDeclaredMethod("loadFlyData", new Class[0]);
		load.setAccessible(true);
		load.invoke(new GameCanvas(), new Object[0]);
		// Every path from 0 to 22 must list at least one slot, and each slot, read as an unsigned
		// byte, names a frame array whose length is one more than a multiple of 3.
		for (int path = 0; path <= 22; path++) {
			byte[] slots = GameCanvas.getFlyFrame(path);
			assertTrue(slots.length > 0);
			for (int i = 0; i < slots.length; i++)
				assertEquals(1, GameCanvas.flyFrames[slots[i] & 0xFF].length % 3);
		}
		// Each of the five maps must be 11 wide and start at a y offset of at least (46 * 20 + 30
		// + 20) * 2 = 1940.
		for (int stage = 0; stage < 5; stage++) {
			TileMap map = new TileMap(stage);
			assertEquals(Integer.valueOf(11), Phone.get(TileMap.class, map, "mapWidth"));
			assertTrue(map.getInitialOffset()[1] >= (46 * 20 + 30 + 20) * 2);
		}
	}
}

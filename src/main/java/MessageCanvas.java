/*
 * Shows a fixed block of text on a canvas over a tiled backdrop, wrapping it by pixel width and
 * letting the up and down keys scroll it one line at a time. The constructor picks a text by its
 * mark and passes it to showText. showText runs layoutText, which splits the text into begin and
 * end index pairs and works out the page size, the vertical offset and the widest line. paint then
 * draws the backdrop and calls drawText, which draws the visible lines from scrollLine on and,
 * when enabled, a scroll bar with arrows and a proportional thumb. All layout state is static, so
 * every instance shares the last text and scroll position, and showText must run before drawText.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageCanvas extends Canvas {
	public static final Font largeFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	public static int largeFontHeight = largeFont.getHeight();
	public int posX, posY;
	private static int screenWidth = 240, screenHeight = 320;
	private static int scrollBarWidth = 8, scrollBarHeight, arrowSize = 7, arrowWidth = scrollBarWidth - 2, arrowHeight = arrowSize - 2;
	private final static Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	private final static int smallFontHeight = smallFont.getHeight();
	private static String text = null;
	private static int clipX, clipY, clipWidth, textMaxWidth, clipHeight;
	private static boolean showScrollBar = false;
	private static int textOffsetY = 0;
	private static int alignFlags = 0;
	/**
	 * lineCount is the number of wrapped lines and scrollLine the index of the first visible one;
	 * keyPressed keeps scrollLine between 0 and lineCount - linesPerPage.
	 */
	public static int lineSpacing, scrollLine, lineCount;
	public static int linesPerPage = 0;
	/**
	 * Two ints per line: begin index inclusive and end index exclusive into text, as substring
	 * uses them in drawText; null only if reading them back fails.
	 */
	private static int[] lineRanges = null;

	public MessageCanvas(int x, int Y, int paintWidth, int paintHeight, int startPosX,
			int startPosY, int mark) {
		posX = startPosX;
		posY = startPosY;
		// Only marks 0 and 1 choose a text; any other mark leaves the shared layout from the last
		// showText call in place.
		switch (mark) {
		case 0:
			showText(
					"方向键/2,4,6,8键:\n控制角色移动\n#键:变形\n左软键:游戏菜单/暂停\n飞机形态下:\n长按5键/中键:畜力攻击\n不耗费必杀数量\n机器人状态下:5键/中键:格斗\n长按5键/中键:畜力必杀\n会耗费必杀数量",
					x, Y, paintWidth, paintHeight, 0, 0, 0, true);
			break;
		case 1:
			showText("本游戏由示例公司发行\n公司主页:www.publisher.example\n电子邮件：service@publisher.example\n客服电话：12300000000",
					x, Y, paintWidth, paintHeight, 0, 0, 0, true);
			break;
		}
	}

	public void keyPressed(int keyCode) {
		// Math.abs folds negative device key codes onto small values, so codes -1 and -2 reach the
		// up and down cases; scrolling down stops once the last line is on screen.
		switch (Math.abs(keyCode)) {
		case Canvas.UP:
			if (scrollLine > 0)
				scrollLine--;
			break;
		case 2: // key code -2: down
			if (scrollLine + linesPerPage < lineCount)
				scrollLine++;
			break;
		}
		repaint();
	}

	public void keyReleased(int keyCode) {
	}

	public void paint(Graphics g) {
		// Tiles the backdrop image across a 176-pixel width; for a 64-pixel-wide image that is 176
		// / 64 + 1 = 3 copies, the last one cut off at the edge.
		for (int i = 0; i < 176 / GameCanvas.backdrop.getWidth() + 1; i++)
			g.drawImage(GameCanvas.backdrop, 0 + GameCanvas.backdrop.getWidth() * i, 0, Graphics.TOP
					| Graphics.LEFT);
		drawText(g);
	}

	public static void showText(String text, int x, int y, int width, int height, int lineSpacing,
			int duplicateSpace, int alignFlags, boolean showScrollBar) {
		// The text is first laid out at full width; only if a scroll bar is asked for and the
		// lines outnumber one page is it laid out again, narrower by scrollBarWidth, which can add
		// lines because the bar takes room from the text.
		MessageCanvas.showScrollBar = false;
		layoutText(text, x, y, width, height, lineSpacing, duplicateSpace, alignFlags);
		if (showScrollBar && linesPerPage < lineCount) {
			MessageCanvas.showScrollBar = true;
			layoutText(text, x, y, width - scrollBarWidth - 0, height, lineSpacing, duplicateSpace,
					alignFlags);
		}
	}

	public static void layoutText(String text, int x, int y, int width, int height,
			int lineSpacing, int duplicateSpace, int alignFlags) {
		MessageCanvas.text = text;
		MessageCanvas.clipX = x;
		MessageCanvas.clipY = y;
		MessageCanvas.clipWidth = width;
		MessageCanvas.textMaxWidth = 0;
		MessageCanvas.clipHeight = height;
		MessageCanvas.alignFlags = alignFlags;
		lineCount = 0;
		scrollLine = 0;
		MessageCanvas.lineSpacing = lineSpacing;
		// Whole lines that fit the height; with a 14-pixel font, zero spacing and height 100 this
		// is 7.
		linesPerPage = height / (smallFontHeight + lineSpacing);
		// each wrapped line is stored as a (begin, end) index pair
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The number of lines is known only after wrapping, so the pairs are collected in a byte
		// stream and turned into an int array afterwards.
		DataOutputStream dos = new DataOutputStream(os);
		int subLineBegin = 0;
		int w = 0;
		int subLineEnd = 0;
		try {
			char ch1, ch2 = 'a';
			while (subLineEnd < text.length()) {
				int charWidth = smallFont.charWidth(text.charAt(subLineEnd));
				ch1 = text.charAt(subLineEnd);
				// Characters are added while the running width stays within width; a line break or
				// the first character that overflows closes the current line.
				boolean newline = (ch1 == '\n' || ch1 == '\r');
				w += charWidth;
				if (w <= width && newline == false) {
					subLineEnd++;
					continue;
				}
				dos.writeInt(subLineBegin);
				if (newline) {
					dos.writeInt(subLineEnd);
					subLineEnd++;
					// A \r\n or \n\r pair counts as a single break, but two equal breaks in a row
					// give an empty line.
					if (subLineEnd < (text.length())) {
						ch2 = text.charAt(subLineEnd);
						if (ch1 != ch2)
							if (ch2 == '\r' || ch2 == '\n')
								subLineEnd++;
					}
				} else {
					// An overflowing line ends before the overflowing character, and the next line
					// begins with it.
					w -= charWidth;
					dos.writeInt(subLineEnd);
				}
				// textMaxWidth keeps the widest closed line; a line closed by a break also counts
				// the break character's width.
				if (w > textMaxWidth) {
					textMaxWidth = w;
				}
				w = 0;
				subLineBegin = subLineEnd;
			}
			// Text left after the last break becomes the final line, so a trailing newline adds no
			// empty line.
			if (w > 0) {
				dos.writeInt(subLineBegin);
				dos.writeInt(text.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] data = os.toByteArray();
		lineRanges = new int[data.length / 4];
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (int i = 0; i < data.length / 4; i++) {
				lineRanges[i] = dis.readInt();
			}
			lineCount = lineRanges.length / 2;
		} catch (Exception e) {
			lineRanges = null;
		}
		int linesToDraw = linesPerPage;
		// With VCENTER the offset is taken from the lines actually present, so short text sits in
		// the middle; otherwise a full page is assumed and the offset only splits the pixels left
		// over below the last whole line.
		if ((alignFlags & Graphics.VCENTER) != 0) {
			if (linesToDraw > lineCount) {
				linesToDraw = lineCount;
			}
		}
		// Example: height 100, a 14-pixel font, spacing 0 and 3 centered lines give (100 - 42 + 0)
		// / 2 = 29; adding lineSpacing back drops the gap after the last line.
		textOffsetY = (height - linesToDraw * (smallFontHeight + lineSpacing) + lineSpacing) / 2;
		// The width stays 0 when no line was closed by a break or an overflow, as with a single
		// short line; the whole clip width is then used.
		if (textMaxWidth == 0 || textMaxWidth > clipWidth)
			textMaxWidth = clipWidth;
	}

	public static void drawText(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		int origClipX = clipX;
		g.setFont(smallFont);
		g.setColor(0xffffff);
		int y = clipY + textOffsetY;
		// The block of lines is centered in the clip by its widest line; HCENTER also centers each
		// line inside that block.
		int x = origClipX + ((clipWidth - textMaxWidth) / 2);
		for (int i = scrollLine; i < scrollLine + linesPerPage && i < lineCount; i++) {
			String line = text.substring(lineRanges[i * 2], lineRanges[i * 2 + 1]);
			int textWidth = smallFont.stringWidth(line);
			g.drawString(line, x + ((alignFlags & Graphics.HCENTER) != 0 ? (textMaxWidth - textWidth)
					/ 2 : 0), y, Graphics.TOP | Graphics.LEFT);
			y += smallFontHeight + lineSpacing;
		}

		if (showScrollBar && lineCount > 0) {
			// Thumb position and size are percentages of lineCount: 20 lines, 8 per page and
			// scrollLine 5 give 5 * 100 / 20 + 1 = 26 and 8 * 100 / 20 = 40. drawScrollBar shifts
			// x back by scrollBarWidth, so the bar starts at clipX + clipWidth - 1, in the strip
			// showText left free.
			drawScrollBar(g, origClipX + clipWidth + 0 + scrollBarWidth - 1, clipY, clipHeight,
					(scrollLine * 100) / lineCount + 1, (linesPerPage * 100) / lineCount);
		}
	}

	private static void drawScrollBar(Graphics g, int x, int y, int height, int thumbPos,
			int thumbSize) {
		x -= scrollBarWidth;
		scrollBarHeight = height;
		// The clip is widened to the whole screen because the bar lies outside the text clip; the
		// colour is saved and restored around the drawing.
		g.setClip(0, 0, screenWidth, screenHeight);
		int color = g.getColor();
		g.setColor(0xffffff);
		g.fillRect(x, y, scrollBarWidth, height);
		g.setColor(0x000000);
		x += scrollBarWidth / 2;
		drawArrow(g, x, y + 2, arrowWidth, arrowHeight, 1);
		drawArrow(g, x, y + height - 2, arrowWidth, arrowHeight, 2);
		drawScrollThumb(g, x - scrollBarWidth / 2, y, thumbPos, thumbSize);
		g.setColor(0x000ff);
		g.drawRect(x - scrollBarWidth / 2, y, scrollBarWidth, height);
		g.drawLine(x - scrollBarWidth / 2, y + arrowSize + 1, x - scrollBarWidth / 2
				+ scrollBarWidth, y + arrowSize + 1);
		g.drawLine(x - scrollBarWidth / 2, y + scrollBarHeight - arrowSize - 1, x - scrollBarWidth
				/ 2 + scrollBarWidth, y + scrollBarHeight - arrowSize - 1);
		g.setColor(color);
	}

	private static void drawScrollThumb(Graphics g, int scrollBarXPos, int scrollBarYPos,
			int thumbPos, int thumbSize) {
		int color = g.getColor();
		// The track is the bar height minus both arrow areas: height 100 gives 86, so position 26
		// puts the thumb 22 pixels below the top arrow and size 40 makes it 34 pixels tall.
		int h = scrollBarHeight - arrowSize * 2;
		thumbPos = scrollBarYPos + arrowSize + Math.max(1, (thumbPos * h) / 100);
		h = (thumbSize * h) / 100;
		// A thumb of zero height is drawn 2 pixels tall, and one taller than the track is cut to
		// the track.
		if (h == 0) {
			h = 2;
		} else if (h > scrollBarHeight - 2 * arrowSize) {
			h = scrollBarHeight - 2 * arrowSize;
		}
		g.setColor(0x000000);
		g.fillRect(scrollBarXPos + 1, thumbPos, scrollBarWidth - 1, h);
		g.setColor(color);
	}

	private static void drawArrow(Graphics g, int x, int y, int width, int height, int type) {
		int gap = 1, drawPosX = 0, drawPosY = 0;
		if (type == 2)
			gap = -1;
		while (drawPosX <= width && drawPosY <= height) {
			g.drawLine(x, y, x + drawPosX, y);
			x--;
			drawPosX += 2;
			y += gap;
			drawPosY++;
		}
	}
}

/*
 * Decodes a binary sprite resource and draws its frames. The resource holds source rectangles, a
 * part list plus two boxes for each frame, and animation groups. Groups map animation steps to
 * frame indices, frames index their boxes and part lists, and parts index source rectangles.
 * drawFrame draws each part through GameCanvas, combining the caller's flip with each part's own
 * mirror bits.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	private byte[][] groupIndices;
	private byte[] groupSizes;
	private byte[][] frameParts;
	private byte[] boxes; //4
	private byte[] hitBoxes; //4
	private short[] sourceRects;
	private Image image;
	private boolean hasImage;

	public Sprite(String pathname) {
		InputStream in;
		try {
			in = "".getClass().getResourceAsStream(pathname);
			readData(new DataInputStream(in));
			in.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	//-------------//
	//   DECODE    //
	//-------------//

	private void readData(DataInputStream in) throws Exception {
		// Read order must match the stream layout: image flag, regions, frames, groups, then an
		// optional length-prefixed image.
		hasImage = in.readByte() != 0;
		readRegions(in);
		readBoxes(in);
		readGroups(in);
		if(!hasImage) return;
		// The image length is an unsigned short, so at most 65535 bytes.
		byte[] imageData = new byte[in.readUnsignedShort()];
		in.readFully(imageData);
		image = Image.createImage(imageData, 0, imageData.length);
	}

	private void readRegions(DataInputStream in) throws Exception {
		final int FIELDS = 4;
		int length = in.readUnsignedShort();
		sourceRects = new short[length * FIELDS];//num. of fields (x, y, width, height)

		for(int x, i = 0; i < length; i++) {
			for(x = 0; x < FIELDS; x++) {
				// Each field is one unsigned byte (0 to 255), four per region; for example, region
				// 2 fills entries 8 to 11.
				sourceRects[(i * FIELDS) + x] = (short)in.readUnsignedByte();
			}
		}
	}

	private void readBoxes(DataInputStream in) throws Exception {
		final int FIELDS = 4;
		int num = in.readUnsignedShort();
		frameParts = new byte[num][];
		boxes = new byte[num * FIELDS];
		hitBoxes = new byte[num * FIELDS];

		for(int i = 0; i < num; i++) {
			// Each part takes four bytes, so a count of 3 gives a 12-byte array.
			frameParts[i] = new byte[in.readUnsignedByte() * 4];//region index, mirrored byte, xoffset, yoffset;
			in.readFully(frameParts[i], 0, frameParts[i].length);
			// i << 2 equals i * 4, matching the four-byte layout that getBox and getHitBox read.
			in.readFully(boxes, i << 2, FIELDS);//bounding box
			in.readFully(hitBoxes, i << 2, FIELDS);//bounding hit box
		}
	}

	private void readGroups(DataInputStream in) throws Exception {
		final int FIELDS = 2; //frame index plus one more byte per frame
		int len = in.readUnsignedShort();
		groupSizes = new byte[len];
		groupIndices = new byte[len][];
		for(int i = 0, frames; i < len; i++) {
			groupSizes[i] = (byte)(frames = in.readUnsignedByte());
			// Each step is a byte pair; getIndex reads only the first byte.
			groupIndices[i] = new byte[frames * FIELDS];//frame pairs of this group
			in.readFully(groupIndices[i], 0, frames * FIELDS);
		}
	}

	//-------------//
	// ANIMATIONS //
	//-------------//

	public int getIndex(int group, int index) {
		if(group < 0 || group >= groupSizes.length) return -1;
		if(index < 0 || index >= groupSizes[group]) return -1;
		// The step is doubled because entries are pairs, so step 3 reads byte 6, masked to 0 to
		// 255.
		return groupIndices[group][index<<1] & 0xFF;
	}

	public final int getGroupSize(int group) {
		return groupSizes[group];
	}

	public final boolean isGroupEnd(int group, int index) {
		// Returns true once the index reaches the group's frame count, letting callers detect the
		// end of an animation.
		return (index >= groupSizes[group]);
	}

	//-------------//
	// COLLISIONS //
	//-------------//
	public int[] getBox(int frame) {
		int[] r_box = new int[4];
		// Box bytes are signed, so each coordinate ranges from -128 to 127.
		for(int i = 0; i < r_box.length; i++) r_box[i] = boxes[(frame * 4) + i];
		return r_box;
	}

	public int[] getHitBox(int frame) {
		int[] r_box = new int[4];
		for(int i = 0; i < r_box.length; i++) r_box[i] = hitBoxes[(frame * 4) + i];
		return r_box;
	}

	/**
	 * The comparisons are inclusive, so boxes that only share an edge still intersect.
	 */
	public static boolean intersects(int[] a, int[] b) {
		// boxes are (x1, y1, x2, y2)
		if(a[0] > b[2]) return false;
		if(a[2] < b[0]) return false;
		if(a[1] > b[3]) return false;
		if(a[3] < b[1]) return false;
		return true;
	}

	//-------------//
	//    DRAW    //
	//-------------//

	public void drawFrame(Image img, int x, int y, boolean sx, boolean sy, int index) {
		byte[] rect = frameParts[index];//region attributes
		int mask;
		int frame;
		short[] pos = sourceRects;//source rects (x, y, width, height)
		boolean mirrorX;
		boolean mirrorY;
		int drawX;
		int drawY;
		for (int i = 0; i < rect.length; i += 4) {
			// Shifting by 2 multiplies the region index by its four fields; region 5 starts at
			// entry 20.
			frame = (rect[i] & 0xFF) << 2;//source rectangle offset
			mask = rect[i + 1] & 0xFF;//mirror mask
			// XOR combines the whole-sprite flip with the part's own flip, so flipping a
			// pre-mirrored part cancels out. Bit 0x02 mirrors horizontally and bit 0x01
			// vertically.
			mirrorX = sx ^ ((mask & 0x02) != 0);
			mirrorY = sy ^ ((mask & 0x01) != 0);
			// a mirrored part is shifted back by its own width/height
			drawX = ((sx)? x - rect[i + 2] : x + rect[i + 2]) - (mirrorX ? pos[frame + 2] : 0);
			drawY = ((sy)? y - rect[i + 3] : y + rect[i + 3]) - (mirrorY ? pos[frame + 3] : 0);

			GameCanvas.drawImageClipped(img, pos[frame], pos[frame + 1], pos[frame + 2], pos[frame + 3], GameCanvas.directionMask(mirrorX, mirrorY), drawX, drawY, Graphics.TOP | Graphics.LEFT);
		}
	}

}

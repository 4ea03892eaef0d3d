/*
 * Loads a tile map and its 16x16 tile sheet by map index and draws the part seen from a camera
 * position, keeping the visible tiles pre-rendered in an off-screen image. The constructor reads
 * the binary map, cuts the sheet into single tile images and allocates a view buffer 11 tiles wide
 * and 14 tall, plus a one-strip scratch image. Each render call first brings the buffer up to date
 * and then blits it at the camera's offset within a tile. The first update paints every visible
 * tile; later updates act only when the camera crosses a tile boundary, shifting the buffer by one
 * tile and painting the exposed column or row. Tile values carry flip flags that turn into a draw
 * transform.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

	private Image mapImage;

	private Image scrollBuffer;

	/**
	 * Tile values in row-major order at x + mapWidth * y; bits 14 and 15 are flip flags, the low
	 * 14 bits an index into tileImages.
	 */
	private short[] tiles;

	private Image[] tileImages;

	private int mapWidth;
	private int mapHeight;

	private int viewCols;
	private int viewRows;

	/**
	 * True until the first updateView paints the whole buffer; lastCol and lastRow then hold the
	 * map tile at the buffer's top-left corner.
	 */
	private boolean needsFullRedraw = true;
	private int lastCol;
	private int lastRow;

	public TileMap( int mapIdx ) {
		needsFullRedraw = true;
		loadMap( "/" + mapIdx + ".map" );
		loadTileImages( "/map_" + mapIdx + ".png" );
		viewCols = 11;
		viewRows = 13;

		// The buffer has one spare tile row below the 13 on screen; scrollBuffer holds one
		// 16-pixel row strip while the buffer is shifted right or down.
		mapImage = Image
				.createImage( viewCols * 16, viewRows * 16 + 16 );
		scrollBuffer = Image.createImage( viewCols * 16, 16 );
	}

	private void loadMap( String filename ) {
		InputStream in = null;
		DataInputStream data = null;
		try {
			in = "".getClass().getResourceAsStream( filename );

			data = new DataInputStream( in );

			// Width and height are 16-bit little-endian: bytes 0x20 and 0x01 give 32 + 1 * 256 =
			// 288. Each tile that follows is read the same way, row by row.
			mapWidth = data.readUnsignedByte() + data.readUnsignedByte() * 256;
			mapHeight = data.readUnsignedByte() + data.readUnsignedByte() * 256;

			tiles = new short[mapWidth * mapHeight];

			for ( int y = 0; y < mapHeight; y++ ) {
				for ( int x = 0; x < mapWidth; x++ ) {
					int lowByte = data.readUnsignedByte();
					int highByte = data.readUnsignedByte();

					int tile = lowByte + highByte * 256;

					tiles[x + mapWidth * y] = (short) tile;
				}
			}
		} catch ( Exception ioe ) {
			ioe.printStackTrace();
		} finally {
			try {
				in.close();
			} catch ( Exception e ) {
			}
		}

	}

	private void loadTileImages( String filename ) {
		Image i = null;
		try {
			i = Image.createImage( filename );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		// Index -1 asks for every tile; a non-negative index would return only that one.
		tileImages = splitImage( i, 16, 16, -1 );
		System.gc();
	}

	private static Image[] splitImage( Image imageFile, int w, int h, int index ) {
		int imageWidth = imageFile.getWidth();
		// Tiles are numbered left to right, row by row, and only whole 16x16 cells count.
		int count = ( imageWidth / w ) * ( imageFile.getHeight() / h );

		int[] offsets = new int[count];

		int x = 0;
		// Offset i is -16 * i, split below into a negative x and y at which the sheet is drawn so
		// that tile i lands at (0, 0). For a 64-pixel-wide sheet, tile 5 has offset -80, giving xo
		// = -80 % 64 = -16 and yo = (-80 / 64) * 16 = -16, which is column 1 of row 1.
		for ( int i = 0; i < offsets.length; x -= w ) {
			offsets[i] = x;
			i++;
		}

		Image[] images = new Image[offsets.length];
		for ( int i = 0; i < images.length; i++ ) {
			// Each tile starts as a 16x16 image filled with ARGB 0, so transparent pixels of the
			// sheet stay see-through.
			images[i] = DirectUtils.createImage( w, h, 0 );

			int xo = offsets[i] % imageWidth;
			int yo = ( offsets[i] / imageWidth ) * h;

			if ( index == i && index >= 0 ) {

				Image img[] = new Image[1];
				img[0] = images[i];
				img[0].getGraphics().drawImage( imageFile, xo, yo, Graphics.TOP | Graphics.LEFT );
				return img;
			} else
				images[i].getGraphics().drawImage( imageFile, xo, yo, Graphics.TOP | Graphics.LEFT );
		}
		imageFile = null;
		System.gc();
		return images;
	}

	public void render( Graphics g, int cameraX, int cameraY ) {
		try {
			// If the buffer update throws, the exception is printed and the blit for that call is
			// skipped.
			updateView( g, cameraX, cameraY );
			drawFrame( g, cameraX, cameraY );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private void updateView( Graphics g, int cameraX, int cameraY ) {
		if ( needsFullRedraw ) {
			Graphics bufferGraphics = mapImage.getGraphics();

			int newcol = tileColumn( cameraX );
			int newrow = tileRow( cameraY );
			int cols = visibleCols( cameraX );
			int rows = visibleRows( cameraY );

			for ( int row = newrow; row <= newrow + rows; row++ ) {
				for ( int col = newcol; col <= newcol + cols; col++ ) {
					drawTile( bufferGraphics, col, row, newcol, newrow );
				}
			}

			lastCol = newcol;
			lastRow = newrow;
			needsFullRedraw = false;
			return;
		}

		int col = tileColumn( cameraX );
		int row = tileRow( cameraY );
		int cols = visibleCols( cameraX );
		int rows = visibleRows( cameraY );
		// Nothing changes while the camera stays within the same tile.
		if ( lastCol == col && lastRow == row ) {
			return;
		}

		Graphics bufferGraphics = mapImage.getGraphics();
		Graphics tempGraphics = scrollBuffer.getGraphics();
		tempGraphics.setColor( 0x000000 );

		int bottom = row + rows - 1;
		int right = col + cols - 1;
		// Only one direction is handled per call, horizontal first; after a diagonal move the row
		// is caught up on the next call.
		if ( lastCol < col ) {
			// Moving right: the buffer is drawn onto itself 16 pixels to the left, then the new
			// right-hand column is painted.
			bufferGraphics.drawImage( mapImage, -16, 0, 0 );

			for ( int y = row; y < row + rows; y++ ) {
				drawTile( bufferGraphics, right, y, col, row );
			}
			lastCol = col;
		}

		else if ( lastCol > col ) {
			// Moving left: each row strip is copied out to scrollBuffer and back 16 pixels to the
			// right, then the new left column is painted.
			for ( int y = viewRows; y >= 0; y-- ) {
				tempGraphics.drawImage( mapImage, 0, -y * 16, 0 );

				bufferGraphics.drawImage( scrollBuffer, 16, y * 16, 0 );
			}

			for ( int y = row; y < row + rows; y++ ) {
				drawTile( bufferGraphics, col, y, col, row );
			}
			lastCol = col;
		}

		else if ( lastRow < row ) {
			// Moving down: the buffer is drawn onto itself 16 pixels up, then the new bottom row
			// is painted.
			bufferGraphics.drawImage( mapImage, 0, -16, 0 );

			for ( int x = col; x < col + cols; x++ ) {
				drawTile( bufferGraphics, x, bottom, col, row );
			}
			lastRow = row;
		}

		else if ( lastRow > row ) {
			// Moving up: strips are copied from the bottom up, each one 16 pixels lower, so every
			// strip is read before the strip above it overwrites it.
			for ( int y = viewRows; y >= 0; y-- ) {
				tempGraphics.drawImage( mapImage, 0, -y * 16, 0 );

				bufferGraphics.drawImage( scrollBuffer, 0, ( y + 1 ) * 16, 0 );
			}

			for ( int x = col; x < col + cols; x++ ) {
				drawTile( bufferGraphics, x, row, col, row );
			}
			lastRow = row;
		}
	}

	private void drawTile( Graphics g, int col, int row, int x1, int y1 ) {
		GameCanvas.resetClip();
		// Cells outside the map are skipped, leaving whatever the buffer already held there.
		if ( col < mapWidth && row < mapHeight && col >= 0 && row >= 0 ) {
			// bits 14 and 15 hold the flip flags, the low 14 bits the tile index
			short tile = tiles[col + mapWidth * row];
			boolean flipX = ( tile & 0x4000 ) != 0;
			boolean flipY = ( tile & 0x8000 ) != 0;

			int transform = GameCanvas.directionMask( flipX, flipY );
			if ( transform == 0 ) {
				// (col - x1) << 4 is the cell's pixel offset from the buffer's top-left tile, at
				// 16 pixels per tile.
				g.drawImage( tileImages[tileAt( col, row )], (col - x1) << 4, (row - y1) << 4, 0 );
			} else {
				drawTileImage( g, tileImages[tileAt( col, row )], (col - x1) << 4, (row - y1) << 4, transform );
			}
		}
	}

	private final void drawTileImage( Graphics g, Image imageMaps, int x, int y, int transform ) {
		DirectUtils.getDirectGraphics( g ).drawImage( imageMaps, x, y, Graphics.TOP | Graphics.LEFT, transform );
	}

	private void drawFrame( Graphics g, int cameraX, int cameraY ) {
		// Adds back the whole-tile part of the camera so that only the offset within a tile
		// remains: cameraX = -40 gives -40 + |(-40 / 16) * 16| = -40 + 32 = -8.
		int pixelX = cameraX + Math.abs( cameraX / 16 * 16 );
		int pixelY = cameraY + Math.abs( cameraY / 16 * 16 );

		// Only a 176 by 206 area starting at y = 1 is drawn.
		g.setClip( 0, 1, 176, 206 );
		g.drawImage( mapImage, pixelX, pixelY, 0 );
	}

	private final int tileColumn( int x ) {
		return Math.abs( x ) / 16;
	}

	private final int tileRow( int y ) {
		return Math.abs( y ) / 16;
	}

	private final int visibleCols( int x ) {
		// 176 and 208 are the 11 by 13 tile view; when the map's far edge exactly meets the view,
		// no extra column or row is drawn. A 20-tile-wide map at x = -144 gives 320 - 144 = 176,
		// so 11 columns.
		return mapWidth * 16 + x == 176 ? viewCols : viewCols + 1;
	}

	private final int visibleRows( int y ) {
		return mapHeight * 16 + y == 208 ? viewRows : viewRows + 1;
	}

	private final short tileAt( int col, int row ) {
		// The low 14 bits select the tile, dropping the flip flags.
		return (short) Math.abs( tiles[col + row * mapWidth] & 0x3FFF );
	}

	public final int getPixelHeight() {
		return mapHeight * 16;
	}

	public final int[] getInitialOffset() {
		// Starts at x 0 and one view height above the map's bottom edge; a 30-row map gives 480 -
		// 208 = 272.
		return new int[] { 0, getPixelHeight() - 208 };
	}
}

/*
 * Runs the whole game on a full-screen canvas as a state machine keyed by the screen number. run()
 * loops on its own thread: every ~100 ms it latches key events with pollKeys and calls repaint(),
 * and paint() hands each frame to one handler that both draws and advances state. Handlers switch
 * screens through setScreen, which clears transitionDone and firstFrameDone. Several loading
 * screens draw the loading text on the first frame and do the slow loads on the next.
 * keyPressed/keyReleased gather bits under the class lock, and pollKeys turns them into the
 * per-frame masks that isKeyDown, isKeyUp and isKeyHeld read.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
		implements Runnable
{
	/**
	 * Cleared only by the main menu's last item; run() then leaves its loop and calls
	 * MainMidlet.exitApp().
	 */
	private boolean running = true;

	/**
	 * Set at the start of every paint call; every static drawing helper draws through it, so they
	 * are only usable while a paint is in progress.
	 */
	public static Graphics graphics;
	public static Random random;
	/**
	 * Music plays only while both this and visible are true, as applied by applySound.
	 */
	private static boolean soundEnabled;
	private static boolean visible;
	public static Hero player;
	public static Boss battle;
	private static TileMap scene;
	/**
	 * Selects the paint handler: 0 intro, 1 splash, 2 sound prompt, 3/4 main menu, 5/12 text
	 * pages, 8 stage loading, 9 play, 10 pause menu, 13 sound options, 14 stage result, 15 final
	 * result, 17 hero select, 19 select-screen loading.
	 */
	private int screen;
	/**
	 * Game phase: 0 enemy waves, 1 boss fight, 2 wait after the boss dies, 3 mission lost, 4
	 * warning before the boss.
	 */
	private static int phase;
	/**
	 * Map scroll position; offsetY drops by 2 each played frame outside the boss fight and is
	 * passed negated to TileMap.render.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Set by a handler when its screen is finished; the handler itself acts on it later in the
	 * same frame.
	 */
	private boolean transitionDone;
	/**
	 * Lets a loading screen return after its first frame so the loading text is shown before the
	 * blocking loads run.
	 */
	private boolean firstFrameDone;
	/**
	 * Next entry to read from the current stage's wave script.
	 */
	private int scriptIndex;
	private static Sprite roundSprites;
	private static Image overlayImage;
	private static int introState;
	private static int introTimer;
	private int menuMode;
	private int menuSelection;
	private static Image[] titleImages;
	private static Image[] menuItemImages;
	public MessageCanvas dialog;
	public static Image backdrop;
	public static Image propertyImage;
	public static Image chooseImage;
	public static Image gridImage;
	private static Image[] noImages;
	private static Image[] nameImages;
	private static Image[] playerImages;
	private static Image roundImage;
	/**
	 * Cycles 0..3 to pick the blinking ring frames on the select screen.
	 */
	private int blinkFrame;
	private String hintText = "按数字键4或6选择战机.";
	/**
	 * X of the scrolling hint text; it moves 2 px left per frame and wraps from below -110 back to
	 * 126.
	 */
	public int marqueeX = 126;
	private static final Font menuFont;
	private int frameCounter;
	private static Image[] frameImages;
	private static Image loadingImage;
	private static Image loadGridImage;
	private int stage;
	/**
	 * Frames since the last phase change, used by phases 2 and 4.
	 */
	private int timer;
	/**
	 * Loading progress 0..19; screen 9 resets it to 0 every frame so the next stage's loading
	 * starts from the beginning.
	 */
	public static int loadStep = 0;

	public static final String[] briefingLines = { "任务简报:", "以雷德公爵为首的", "神族先遣队飞抵我", "国边境,进行军事", "活动,孤狼,暗影", "灰熊战机准备,火", "速赶往拦截。" };
	private static Image scoreImage;
	private static Image lifeImage;
	private static Image hpImage;
	private static Image bombImage;
	private static Image startImage;
	private static Image lostImage;
	private static Image missionImage;
	private static Image warningImage;
	private static Image finishImage;
	private static Image throughImage;
	private static Image gameMenuBar;
	private static Image hpGridImage;
	private static Image[] bombGridImages;
	private static Image[] bombImages;
	private static Image gameMenuShow;
	private static Image[] gameMenuItems;
	private static Image nextImage;
	private static Image backMenuImage;
	/**
	 * Frames left to show the start banner; reset to 20 whenever the main menu is entered.
	 */
	private int startCountdown = 20;
	/**
	 * Frames shown on the mission-lost view before returning to the menu.
	 */
	private int respawnTimer = 20;
	private static Image numberImage;
	/**
	 * Pause-menu page: 0 item list, 1 sound toggle, 2 help text.
	 */
	private int subState;
	private int subSelection;
	public static final String[] helpLines = { "方向键/2,4,6,8键:", "控制角色移动", "#键:变形", "左软键:游戏菜单/暂停", "飞机形态下:", "长按5键:畜力攻击", "不耗费必杀数量", "机器人状态下:", "5键:格斗", "长按5键:畜力必杀", "会耗费必杀数量" };
	/**
	 * Total written to the save at offset 10; the stage result screen sets it to the score plus
	 * bonuses.
	 */
	public static int score;
	/**
	 * Frames since the last spawn tick; a wave entry is read every 20 frames.
	 */
	private int tickCounter = 0;
	/**
	 * For each block of /fly.bin, the indices of its frames in flyFrames.
	 */
	private static byte[][] flyData;
	public static byte[][] flyFrames;
	private static int keyHeldBits;
	/**
	 * Bits pressed since the previous frame; valid for one frame only, like keysUp.
	 */
	private static int keysDown;
	private static int keysUp;
	/**
	 * Filled by the key callbacks on the event thread and emptied by pollKeys.
	 */
	private static int pendingDown;
	private static int pendingUp;
	/**
	 * 256-byte save record: byte 0 stage, byte 1 lives, score as an int at offset 10 via
	 * SaveStore.
	 */
	public static byte[] saveBuffer;

	static
	{
		score = 0;
		// Small proportional font used for the scrolling hint on the select screen.
		menuFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	}

	/**
	 * Draws key1 left-aligned and key2 right-aligned in white along the bottom edge of the 176×208
	 * screen.
	 */
	private static void drawSoftKeys( String key1, String key2 )
	{
		// The clip is saved and restored so the soft-key labels can draw outside the caller's clip
		// without changing it.
		graphics.setColor( 0xffffff );
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip( 0, 0, 176, 208 );
		graphics.drawString( key1, 1, 207, Graphics.BOTTOM | Graphics.LEFT );
		graphics.drawString( key2, 175, 207, Graphics.BOTTOM | Graphics.RIGHT );
		graphics.setClip( clipX, clipY, clipWidth, clipHeight );
	}

	/**
	 * Returns the DirectGraphics flip flags for the two mirrorings.
	 */
	public static int directionMask( boolean flipX, boolean flipY )
	{
		// Example: (true, false) gives FLIP_HORIZONTAL alone; (true, true) ORs both flags.
		if( !flipX && !flipY )
			return 0;
		if( flipX && !flipY )
			return DirectGraphics.FLIP_HORIZONTAL;
		if( !flipX && flipY )
			return DirectGraphics.FLIP_VERTICAL;
		if( flipX && flipY )
			return DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL;
		else
			return 0;
	}

	/**
	 * Draws the source rectangle (srcX, srcY, width, height) of the image at screen point (x, y).
	 * The clip window confines the draw to that width×height rectangle.
	 */
	public static void drawImageClipped( Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor )
	{
		// The anchor places the width×height rectangle, so (x, y) becomes its top-left corner.
		if( ( anchor & Graphics.HCENTER ) != 0 )
			x -= width / 2;
		else if( ( anchor & Graphics.RIGHT ) != 0 )
			x -= width;
		if( ( anchor & Graphics.VCENTER ) != 0 )
			y -= height / 2;
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
			y -= height;
		// Unflipped, the whole image is shifted left by srcX so source column srcX lands on x.
		// Flipped, the source columns sit at image.getWidth() - srcX - width from the left, e.g.
		// width 40, srcX 10, width 8 puts columns 10..17 at 22..29, so drawX = x - 22.
		int drawX = x;
		int drawY = y;
		if( ( transform & DirectGraphics.FLIP_HORIZONTAL ) != 0 )
			drawX -= ( image.getWidth() - srcX ) - width;
		else
			drawX -= srcX;
		if( ( transform & DirectGraphics.FLIP_VERTICAL ) != 0 )
			drawY -= ( image.getHeight() - srcY ) - height;
		else
			drawY -= srcY;
		// The whole image is drawn and the clip keeps only the chosen rectangle; afterwards the
		// clip is the full screen, not the caller's clip.
		graphics.setClip( x, y, width, height );
		DirectUtils.getDirectGraphics( graphics ).drawImage( image, drawX, drawY, Graphics.TOP | Graphics.LEFT, transform );
		resetClip();
	}

	public GameCanvas()
	{
		// Screen 0 then loads the backdrop and game data on its second frame.
		setFullScreenMode( true );
		MusicPlayer.loadMusic();
		random = new Random();
		setScreen( 0 );
	}

	/**
	 * Called once from showIntro: ring sprite layout, the unit pool and bullet resources.
	 */
	private void initGame()
	{
		roundSprites = new Sprite( "/round.xy" );
		CombatUnit.initPool();
		Bullet.loadResources();
	}

	private void setScreen( int screen )
	{
		this.screen = screen;
		transitionDone = false;
		firstFrameDone = false;
	}

	private final void applySound()
	{
		MusicPlayer.setPlaying( soundEnabled && visible );
	}

	public void paint( Graphics g )
	{
		// Must come first: every handler and static helper draws through this field.
		graphics = g;
		switch ( screen )
		{
		default:
			break;

		case 0:
			showIntro();
			break;

		case 1:
			showSplash();
			break;

		case 2:
			showSoundPrompt();
			break;

		case 3:
			enterMainMenu();
			break;

		case 4:
			updateMainMenu();
			break;

		case 17:
			updateCharacterSelect();
			break;

		case 7:
			// Screens 7 and 8 count frames; screen 7 does nothing else.
			frameCounter++;
			break;

		case 9:
		{
			// Keeps loadStep at 0 during play so updateLoadingScreen counts from 1 again for the
			// next stage.
			loadStep = 0;
			updateGame();
			break;
		}

		case 12:
			updateAboutPage();
			break;

		case 19:
			updateLoading();
			break;

		case 14:
			updateResult();
			break;

		case 13:
			updateSoundOptions();
			break;

		case 8:
			frameCounter++;
			updateLoadingScreen();
			break;

		case 5:
			updateInfoPage();
			break;

		case 15:
			updateFailure();
			break;
		case 10:
			updateSubMenu();
			break;
		// These screens draw nothing.
		case 11:
		case 16:
		case 18:
		{
			break;
		}
		}
		// Restores a full clip after each frame, since handlers leave varied clips set.
		graphics.setClip( 0, 0, 176, 220 );
	}

	private void showIntro()
	{
		// Loaded on every call; drawLoadingScreen below needs it on the first frame.
		backdrop = loadImage( "/backdrop.png" );
		drawLoadingScreen();
		if( !firstFrameDone )
		{
			firstFrameDone = true;
			return;
		}
		overlayImage = loadImage( "/net.png" );
		// The Hero exists from here on; the menu's start and continue items call into it.
		player = new Hero();
		loadFlyData();
		initGame();
		setScreen( 1 );
	}

	private void showSplash()
	{
		// introTimer is set to -1 on each switch so this increment brings it to 0 on the next
		// frame.
		introTimer++;
		switch ( introState )
		{
		case 0:
			// Each image stays for 20 frames, or until any key is pressed, which jumps the timer
			// to 20.
			if( anyKeyDown() )
				introTimer = 20;
			if( introTimer >= 20 )
			{
				introTimer = -1;
				introState = 1;
				overlayImage = loadImage( "/sp.png" );
			}
			break;

		case 1:
			if( anyKeyDown() )
				introTimer = 20;
			if( introTimer >= 20 )
			{
				introTimer = -1;
				introState = 0;
				transitionDone = true;
			}
			break;
		}
		fillScreen( 0xffffff );
		// Anchor 3 is HCENTER|VCENTER, so the image is centred at the middle of the 176×208
		// screen.
		graphics.drawImage( overlayImage, 88, 104, 3 );
		if( transitionDone )
		{
			overlayImage = null;
			setScreen( 2 );
		}
	}

	private void showSoundPrompt()
	{
		// Tiles the backdrop across the width: 176 / width + 1 copies, e.g. width 64 gives 3
		// copies covering 192 px.
		for( int i = 0; i < ( 176 / backdrop.getWidth() ) + 1; i++ )
			graphics.drawImage( backdrop, 0 + ( i * backdrop.getWidth() ), 0, 0 );
		graphics.setColor( 0xffffff );
		graphics.drawString( "是否开启声音？", 88, 104, 33 );
		drawSoftKeys( "是", "否" );
		// Mask 32 is the bit keyToButton gives key code ±6 and 64 is key code ±7, matching the two
		// labels drawn.
		if( isKeyDown( 32 ) )
		{
			soundEnabled = true;
			setScreen( 3 );
		} else
			if( isKeyDown( 64 ) )
			{
				soundEnabled = false;
				setScreen( 3 );
			}
	}

	private void enterMainMenu()
	{
		drawLoadingScreen();
		if( !firstFrameDone )
		{
			firstFrameDone = true;
			return;
		}
		// Menu images are loaded here and dropped when a game starts, so each return to the menu
		// reloads them.
		loadMenuImages();
		menuMode = 0;
		menuSelection = 0;
		// Every way back to the menu passes here, so the next game shows the start banner again.
		startCountdown = 20;
		applySound();
		setScreen( 4 );
	}

	private void loadMenuImages()
	{
		titleImages = new Image[ 1 ];
		for( int i = 0; i < titleImages.length; i++ )
			titleImages[ i ] = loadImage( "/main_menu_" + i + ".png" );

		menuItemImages = new Image[ 6 ];
		for( int j = 0; j < menuItemImages.length; j++ )
			menuItemImages[ j ] = loadImage( "/menu_" + j + ".png" );

	}

	private void releaseMenuImages()
	{
		titleImages = null;
		menuItemImages = null;
	}

	private void updateMainMenu()
	{
		// Only the selected item's image is drawn, at x 34 and y 121 plus one item height per
		// index.
		int i = 34;
		int j = 121;
		int k = 0;
		graphics.drawImage( titleImages[ 0 ], 0, 0, 0 );

		switch ( menuMode )
		{
		case 0:
			// 32770 is '8' or key code 2 and moves down; 513 is '2' or key code 1 and moves up;
			// both wrap over the six items.
			if( isKeyDown( 32770 ) )
			{
				menuSelection++;
				menuSelection = menuSelection <= menuItemImages.length - 1 ? menuSelection : 0;
			}
			if( isKeyDown( 513 ) )
			{
				menuSelection--;
				menuSelection = menuSelection >= 0 ? menuSelection : menuItemImages.length - 1;
			}
			graphics.drawImage( menuItemImages[ menuSelection ], i, j + ( menuItemImages[ 0 ].getHeight() + k ) * menuSelection, 0 );
			// 4144 is '5', key code 5 or key code 6.
			if( isKeyDown( 4144 ) )
				switch ( menuSelection )
				{
				case 0:
					// New game: stage 0 and hero respawn, then initSaveData overwrites the save
					// with stage 0, 3 lives and score 0.
					startGame();
					releaseMenuImages();
					setScreen( 19 );
					initSaveData();
					break;

				case 1:
					// Continue: stage, lives and score come from the save, or the current values
					// if none is stored.
					readSave();
					player.resetState();
					releaseMenuImages();
					setScreen( 19 );
					break;

				case 2:
					setScreen( 13 );
					break;

				case 3:
					setScreen( 12 );
					dialog = new MessageCanvas( 3, 3, 173, 188, 176, 208, 0 );
					break;

				case 4:
					setScreen( 5 );
					dialog = new MessageCanvas( 3, 3, 173, 188, 176, 208, 1 );
					break;

				case 5:
					running = false;
					break;
				}
			break;

		case 1:
		case 2:
		default:
		{
			break;
		}
		}
		// Drops held bits so a key held on the menu does not carry over as held.
		clearKeyState();
	}

	private void updateLoading()
	{
		drawLoadingScreen();
		if( !firstFrameDone )
		{
			firstFrameDone = true;
			return;
		}
		loadPropertyImages();
		setScreen( 17 );
	}

	/**
	 * Images for the hero select screen, released by releaseSelectImages once a hero is confirmed.
	 */
	private void loadPropertyImages()
	{
		propertyImage = loadImage( "/property.png" );
		chooseImage = loadImage( "/choose.png" );
		gridImage = loadImage( "/pro_grid.png" );
		roundImage = loadImage( "/round.png" );
		noImages = new Image[ 4 ];
		for( int i = 0; i < noImages.length; i++ )
			noImages[ i ] = loadImage( "/no_" + i + ".png" );

		nameImages = new Image[ 3 ];
		for( int j = 0; j < nameImages.length; j++ )
			nameImages[ j ] = loadImage( "/name_" + j + ".png" );

		playerImages = new Image[ 6 ];
		for( int k = 0; k < playerImages.length; k++ )
			playerImages[ k ] = loadImage( "/player_" + k + ".png" );

	}

	private void updateCharacterSelect()
	{
		marqueeX -= 2;
		if( marqueeX < -110 )
			marqueeX = 126;
		for( int i = 0; i < ( 176 / backdrop.getWidth() ) + 1; i++ )
			graphics.drawImage( backdrop, 0 + ( i * backdrop.getWidth() ), 0, 0 );

		graphics.drawImage( propertyImage, 11, 7, 0 );
		graphics.drawImage( chooseImage, 88, 208 - chooseImage.getHeight(), 17 );
		graphics.setFont( menuFont );
		// Clips to a 77×20 strip so the scrolling hint is only visible inside its window.
		graphics.setClip( 50, 175, 77, 20 );
		graphics.setColor( 0xffffff );
		graphics.drawString( hintText, marqueeX, 175, 0 );
		graphics.setClip( 0, 0, 176, 208 );
		graphics.drawImage( noImages[ 0 ], 0, 43, 0 );
		graphics.drawImage( noImages[ 2 ], 176, 43, 24 );
		// 2052 is '4' or key code 3 and 8200 is '6' or key code 4; heroType cycles through 0..2
		// with wrap in both directions.
		if( isKeyDown( 2052 ) )
		{
			// Draws the pressed-arrow image over the normal one for this frame.
			graphics.drawImage( noImages[ 1 ], 0, 43, 0 );
			Hero.heroType--;
			Hero.heroType = Hero.heroType >= 0 ? Hero.heroType : 2;
		} else
			if( isKeyDown( 8200 ) )
			{
				graphics.drawImage( noImages[ 3 ], 176, 43, 24 );
				Hero.heroType++;
				Hero.heroType = Hero.heroType <= 2 ? Hero.heroType : 0;
			} else
				if( isKeyDown( 4144 ) )
					transitionDone = true;
				else
					if( isKeyDown( 64 ) )
					{
						menuMode = 0;
						menuSelection = 0;
						setScreen( 3 );
					}
		// Each hero type draws its name, two images and three rows of grid cells at y 34, 51 and
		// 68, with row lengths 9/9/10, 9/10/8 or 11/8/9.
		switch ( Hero.heroType )
		{
		case 0:
			graphics.drawImage( nameImages[ 0 ], 35, 11, 0 );
			graphics.drawImage( playerImages[ 0 ], 41, 133, 3 );
			graphics.drawImage( playerImages[ 1 ], 137, 133, 3 );
			for( int j = 0; j < 9; j++ )
				graphics.drawImage( gridImage, 0 + 54 + j * gridImage.getWidth(), 34, 0 );

			for( int k = 0; k < 9; k++ )
				graphics.drawImage( gridImage, 0 + 54 + k * gridImage.getWidth(), 51, 0 );

			for( int i1 = 0; i1 < 10; i1++ )
				graphics.drawImage( gridImage, 0 + 54 + i1 * gridImage.getWidth(), 68, 0 );

			break;

		case 1:
			graphics.drawImage( nameImages[ 1 ], 35, 11, 0 );
			graphics.drawImage( playerImages[ 2 ], 41, 133, 3 );
			graphics.drawImage( playerImages[ 3 ], 137, 133, 3 );
			for( int l = 0; l < 9; l++ )
				graphics.drawImage( gridImage, 0 + 54 + l * gridImage.getWidth(), 34, 0 );

			for( int j1 = 0; j1 < 10; j1++ )
				graphics.drawImage( gridImage, 0 + 54 + j1 * gridImage.getWidth(), 51, 0 );

			for( int k1 = 0; k1 < 8; k1++ )
				graphics.drawImage( gridImage, 0 + 54 + k1 * gridImage.getWidth(), 68, 0 );

			break;

		case 2:
			graphics.drawImage( nameImages[ 2 ], 35, 11, 0 );
			graphics.drawImage( playerImages[ 4 ], 41, 133, 3 );
			graphics.drawImage( playerImages[ 5 ], 137, 133, 3 );
			for( int i2 = 0; i2 < 11; i2++ )
				graphics.drawImage( gridImage, 0 + 54 + i2 * gridImage.getWidth(), 34, 0 );

			for( int l1 = 0; l1 < 8; l1++ )
				graphics.drawImage( gridImage, 0 + 54 + l1 * gridImage.getWidth(), 51, 0 );

			for( int j2 = 0; j2 < 9; j2++ )
				graphics.drawImage( gridImage, 0 + 54 + j2 * gridImage.getWidth(), 68, 0 );

			break;
		}
		// Ring sprites at both hero images blink through four frames, one per paint.
		roundSprites.drawFrame( roundImage, 41, 133, false, false, roundSprites.getIndex( 0, blinkFrame ) );
		roundSprites.drawFrame( roundImage, 135, 133, false, false, roundSprites.getIndex( 1, blinkFrame ) );
		blinkFrame++;
		if( blinkFrame == 4 )
			blinkFrame = 0;
		if( transitionDone )
		{
			// Select images are released and the loading-screen images loaded before screen 8
			// runs, since updateLoadingScreen draws them from its first frame.
			releaseSelectImages();
			setScreen( 8 );
			loadingImage = loadImage( "/load.png" );
			loadGridImage = loadImage( "/load_gird.png" );
			frameImages = new Image[ 3 ];
			for( int k2 = 0; k2 < frameImages.length; k2++ )
				frameImages[ k2 ] = loadImage( "/frame_" + k2 + ".png" );

		}
	}

	/**
	 * Clears the array entries but keeps the arrays; loadPropertyImages allocates new ones on the
	 * next visit.
	 */
	private void releaseSelectImages()
	{
		propertyImage = null;
		chooseImage = null;
		gridImage = null;
		roundImage = null;
		for( int i = 0; i < noImages.length; i++ )
			noImages[ i ] = null;

		for( int j = 0; j < nameImages.length; j++ )
			nameImages[ j ] = null;

		for( int k = 0; k < playerImages.length; k++ )
			playerImages[ k ] = null;

	}

	private void drawBriefing()
	{
		graphics.setColor( 0xffffff );
		// Anchor 17 is TOP|HCENTER; the seven lines are spaced 20 px apart down the screen centre.
		graphics.drawString( briefingLines[ 0 ], 88, 20, 17 );
		graphics.drawString( briefingLines[ 1 ], 88, 40, 17 );
		graphics.drawString( briefingLines[ 2 ], 88, 60, 17 );
		graphics.drawString( briefingLines[ 3 ], 88, 80, 17 );
		graphics.drawString( briefingLines[ 4 ], 88, 100, 17 );
		graphics.drawString( briefingLines[ 5 ], 88, 120, 17 );
		graphics.drawString( briefingLines[ 6 ], 88, 140, 17 );
	}

	private void updateLoadingScreen()
	{
		int i = 16;
		for( int j = 0; j < ( 176 / backdrop.getWidth() ) + 1; j++ )
			graphics.drawImage( backdrop, 0 + ( j * backdrop.getWidth() ), 0, 0 );

		graphics.drawImage( frameImages[ 0 ], 88, 0, 17 );
		// Sixteen middle slices 10 px apart stretch the frame from y 18 down to its bottom piece.
		for( int k = 0; k < i; k++ )
			graphics.drawImage( frameImages[ 2 ], 88, 18 + ( k * 10 ), 17 );

		graphics.drawImage( frameImages[ 1 ], 88, 209 - loadingImage.getHeight() - frameImages[ 1 ].getHeight(), 17 );
		drawBriefing();
		// Loading is spread over several frames, one step per frame
		switch ( ++loadStep )
		{
		case 1:
			numberImage = loadImage( "/num.png" );
			break;

		case 3:
			scene = new TileMap( stage );
			break;

		case 5:
			// The map must exist here, which step 3 guarantees.
			offsetX = scene.getInitialOffset()[ 0 ];
			offsetY = scene.getInitialOffset()[ 1 ];
			Bullet.resetAll();
			break;

		case 7:
			player.loadSprites();
			break;

		case 9:
			loadGameImages();
			break;

		case 11:
			CombatUnit.loadSprites();
			break;

		case 13:
			// Runs after step 7 has loaded the hero's sprites.
			player.initialize();
			break;

		case 15:
			battle = new Boss( stage );
			break;

		case 18:
			// Wave state restarts for the new stage: first spawn tick 20 frames in, script from
			// entry 0, phase 0.
			CombatUnit.deactivateAll();
			tickCounter = 0;
			scriptIndex = 0;
			phase = 0;
			break;

		case 19:
			// Play starts on the next paint; the frame images are no longer needed.
			setScreen( 9 );
			frameImages = null;
			break;
		}
		graphics.drawImage( loadingImage, 88, 208 - loadingImage.getHeight(), 17 );
		// One 6 px cell per step from x 53, so step 19 reaches x 161.
		for( int l = 0; l < loadStep; l++ )
			graphics.drawImage( loadGridImage, 53 + ( l * 6 ), 198, 0 );

		if( loadStep >= 19 )
		{
			loadingImage = null;
			loadGridImage = null;
		}
	}

	private void startGame()
	{
		// Only the menu's new-game item calls this; loading later builds the map and boss for this
		// stage.
		stage = 0;
		player.respawn();
	}

	/**
	 * HUD, pause menu and result images, loaded at step 9 of stage loading.
	 */
	private void loadGameImages()
	{
		nextImage = loadImage( "/next.png" );
		backMenuImage = loadImage( "/back_menu.png" );
		finishImage = loadImage( "/finish.png" );
		throughImage = loadImage( "/through.png" );
		gameMenuShow = loadImage( "/game_menu_show.png" );
		gameMenuItems = new Image[ 4 ];
		for( int i = 0; i < gameMenuItems.length; i++ )
			gameMenuItems[ i ] = loadImage( "/game_menu_" + i + ".png" );

		scoreImage = loadImage( "/score.png" );
		lifeImage = loadImage( "/life.png" );
		hpImage = loadImage( "/hp.png" );
		bombImage = loadImage( "/bomb_draw.png" );
		startImage = loadImage( "/start.png" );
		lostImage = loadImage( "/lost.png" );
		missionImage = loadImage( "/mission.png" );
		warningImage = loadImage( "/warning.png" );
		gameMenuBar = loadImage( "/game_menu.png" );
		hpGridImage = loadImage( "/hp_grid.png" );
		bombImages = new Image[ 2 ];
		for( int j = 0; j < bombImages.length; j++ )
			bombImages[ j ] = loadImage( "/bomb_" + j + ".png" );

		bombGridImages = new Image[ 3 ];
		for( int k = 0; k < bombGridImages.length; k++ )
			bombGridImages[ k ] = loadImage( "/bomb_grid_" + k + ".png" );

	}

	private void updateGame()
	{
		// The banner shows while the count is positive, i.e. for the first 19 played frames after
		// the reset to 20.
		startCountdown--;
		updateGameplay( true );
		drawHud();
	}

	/**
	 * With flag true the frame advances the game, then draws; with false it only draws, which the
	 * pause menu uses to show the frozen game behind it.
	 */
	private void updateGameplay( boolean flag )
	{
		// Checked every frame, so while dead with no lives the phase stays 3 and timer stays 0;
		// respawnTimer does the counting.
		if( !player.isAlive() && player.lives <= 0 )
		{
			phase = 3;
			timer = 0;
		}
		if( flag )
		{
			// Mask 32 (key code ±6) opens the pause menu, but the rest of this frame still
			// updates.
			if( isKeyDown( 32 ) )
			{
				subState = 0;
				subSelection = 0;
				setScreen( 10 );
			}
			player.update();
			switch ( phase )
			{
			case 0:
				// Every 20 frames one script entry is read.
				tickCounter++;
				if( tickCounter == 20 )
				{
					tickCounter = 0;
					spawnStageEnemies();
				}
				CombatUnit.stepAll();
				break;

			case 1:
				battle.update();
				if( battle.isDead() )
				{
					phase = 2;
					timer = 0;
				}
				break;

			case 2:
				// 20 frames after the boss dies, stage 4 leads to the final screen 15 and the
				// others to the result screen 14; screen is assigned directly, not through
				// setScreen.
				if( timer == 20 )
				{
					battle = null;
					CombatUnit.unloadSprites();
					if( stage == 4 )
						screen = 15;
					else
						screen = 14;
				}
				break;

			case 3:
				// Counts 20 frames on the mission-lost view, then returns to the menu and rearms
				// itself.
				respawnTimer--;
				if( respawnTimer <= 0 )
				{
					setScreen( 3 );
					respawnTimer = 20;
				}
				break;

			case 4:
				// The warning lasts 30 frames, then the boss fight begins.
				if( timer == 30 )
				{
					phase = 1;
					timer = 0;
				}
				break;
			}
			Bullet.updateAll();
			// The map stops scrolling during the boss fight and scrolls 2 px per frame otherwise.
			if( phase == 1 )
				offsetY -= 0;
			else
				offsetY -= 2;
			timer++;
		}
		// Draw order sets layering: map, then units or boss, the hero, enemy shots, hero shots,
		// and the warning on top.
		drawScene();
		switch ( phase )
		{
		case 0:
			CombatUnit.updateAll( flag );
			break;

		case 1:
			if( battle != null )
				battle.render( flag );
			break;
		}
		if( player != null )
			player.drawAndAnimate( flag );
		Bullet.drawEnemyObjects( flag );
		Bullet.drawHeroShots( flag );
		if( phase == 4 )
		{
			resetClip();
			graphics.drawImage( warningImage, 88, 104, 3 );
		}
	}

	private void drawScene()
	{
		switch ( phase )
		{
		case 0:
			if( scene != null )
				scene.render( graphics, offsetX, -offsetY );
			break;

		case 3:
			if( scene != null )
				scene.render( graphics, offsetX, -offsetY );
			graphics.drawImage( missionImage, 48, 78, 0 );
			graphics.drawImage( lostImage, 128, 78, 24 );
			break;

		case 1:
		case 2:
			if( scene != null )
				scene.render( graphics, offsetX, -offsetY );
			break;

		case 4:
			if( scene != null )
				scene.render( graphics, offsetX, -offsetY );
			break;
		}
	}

	/**
	 * Called when quitting from the pause menu; nextImage, backMenuImage and numberImage are not
	 * cleared here.
	 */
	private void releaseGameImages()
	{
		finishImage = null;
		throughImage = null;
		gameMenuShow = null;
		for( int i = 0; i < gameMenuItems.length; i++ )
			gameMenuItems[ i ] = null;

		scoreImage = null;
		lifeImage = null;
		hpImage = null;
		bombImages = null;
		bombImage = null;
		startImage = null;
		lostImage = null;
		missionImage = null;
		warningImage = null;
		gameMenuBar = null;
		hpGridImage = null;
		for( int j = 0; j < bombGridImages.length; j++ )
			bombGridImages[ j ] = null;

		scene = null;
	}

	private void drawHud()
	{
		// The mission-start banner overlays the scene while startCountdown is positive.
		if( startCountdown > 0 )
		{
			graphics.drawImage( missionImage, 48, 78, 0 );
			graphics.drawImage( startImage, 128, 78, 24 );
		}
		graphics.drawImage( scoreImage, 0, 0, 0 );
		drawNumber( graphics, player.getScore(), 0 + 15, 0 + 4 );
		graphics.drawImage( lifeImage, 176, 0, 24 );
		drawNumber( graphics, player.lives, 176 - 11, 0 + 6 );
		graphics.drawImage( hpImage, 0, scoreImage.getHeight(), 0 );
		// The loop starts at -1, so health / 4 + 1 cells are stacked downward from just under the
		// score image; health 116 gives 30 cells.
		for( int i = -1; i < player.health / 4; i++ )
			graphics.drawImage( hpGridImage, 0 + 5, scoreImage.getHeight() + 1 + hpGridImage.getHeight() + ( hpGridImage.getHeight() * i ), 0 );

		graphics.drawImage( gameMenuBar, 0, 208, 36 );
		// Hero states in the first group draw both bomb images; the second group draws only the
		// first.
		switch ( player.state )
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 10:
		case 12:
			graphics.drawImage( bombImages[ 0 ], 176, 208, 40 );
			graphics.drawImage( bombImages[ 1 ], 157, 202, 40 );
			drawNumber( graphics, player.getBombs(), 176 - 11, 207 - 14 );
			break;

		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 13:
		case 14:
			graphics.drawImage( bombImages[ 0 ], 176, 208, 40 );
			drawNumber( graphics, player.getBombs(), 176 - 11, 207 - 14 );
			break;
		}
		graphics.drawImage( bombImage, 88, 208, 33 );
		// One cell per 2 charge units; the cell image is j / 3 capped at 2, so chargeLevel 15
		// gives 7 cells using images 0,0,0,1,1,1,2.
		for( int j = 0; j < Hero.chargeLevel / 2; j++ )
		{
			int k = j / 3;
			if( k > 2 )
				k = 2;
			graphics.drawImage( bombGridImages[ k ], 0 + 69 + j * bombGridImages[ 0 ].getWidth(), 198, 0 );
		}

	}

	// Draws up to six digits from the number strip, skipping leading zeros
	private void drawNumber( Graphics g, int v, int x, int y )
	{
		int start = 0;
		// Example: v = 305 gives digits 0,0,0,3,0,5; the first non-zero digit is at 3, so "305" is
		// drawn at x, x+7 and x+14. v = 0 still draws the last "0", and digits above the sixth are
		// dropped.
		int s2[] = { v / 100000 % 10, v / 10000 % 10, v / 1000 % 10, v / 100 % 10, v / 10 % 10, v % 10 };
		for( int i = 0; i < s2.length; i++ )
		{
			if( s2[ i ] != 0 || i == s2.length - 1 )
			{
				start = i;
				break;
			}
		}
		for( int i = 0; i < s2.length - start; i++ )
		{
			// Each digit is a 5×7 clip window over the strip, shifted left by digit × 5 so only
			// that glyph shows.
			g.setClip( x + ( i * 7 ), y, 5, 7 );
			g.drawImage( numberImage, ( x + ( i * 7 ) ) - ( s2[ i + start ] * 5 ), y, 20 );
		}

		g.setClip( 0, 0, 176, 208 );
	}

	private void updateSubMenu()
	{
		switch ( subState )
		{
		default:
			break;

		case 0:
			// Moves over the four pause items with wrap, using the same masks as the main menu.
			if( isKeyDown( 513 ) )
			{
				subSelection--;
				subSelection = subSelection >= 0 ? subSelection : gameMenuItems.length - 1;
			} else
				if( isKeyDown( 32770 ) )
				{
					subSelection++;
					subSelection = subSelection <= gameMenuItems.length - 1 ? subSelection : 0;
				}
			// The game behind the menu is drawn without advancing.
			updateGameplay( false );
			graphics.drawImage( gameMenuShow, 88, 30, 17 );
			graphics.drawImage( gameMenuItems[ subSelection ], 88, 46 + ( 20 * subSelection ), 17 );
			if( isKeyDown( 4144 ) )
			{
				switch ( subSelection )
				{
				case 0:
					setScreen( 9 );
					break;

				case 1:
					subState = 1;
					break;

				case 2:
				{
					dialog = new MessageCanvas( 3, 3, 173, 188, 176, 208, 0 );
					subState = 2;
					break;
				}

				case 3:
				{
					// Quit: frees the HUD images and map, clears bullets and goes to the main
					// menu.
					startCountdown = 20;
					releaseGameImages();
					Bullet.resetAll();
					subSelection = 0;
					setScreen( 3 );
					break;
				}
				}
				// Leaves the case so the back key is not also checked on this frame.
				break;
			}
			// Mask 64 (key code ±7) resumes play.
			if( isKeyDown( 64 ) )
				setScreen( 9 );
			break;

		case 1:
		{
			// Back returns to the pause list, not to play.
			if( isKeyDown( 64 ) )
				subState = 0;
			drawSoundToggle();
			break;
		}

		case 2:
		{
			if( isKeyDown( 64 ) )
				subState = 0;
			updateHelpPage();
			break;
		}
		}
		clearKeyState();
	}

	private void updateSoundOptions()
	{
		// Back goes straight to screen 4, since the menu images are still loaded.
		if( isKeyDown( 64 ) )
			setScreen( 4 );
		drawSoundToggle();
	}

	private void drawSoundToggle()
	{
		// 14364 is '4', '5', '6' or key codes 3, 4, 5; any of them flips sound and applies it at
		// once.
		if( isKeyDown( 14364 ) )
		{
			soundEnabled = !soundEnabled;
			applySound();
		}
		for( int i = 0; i < ( 176 / backdrop.getWidth() ) + 1; i++ )
			graphics.drawImage( backdrop, 0 + ( i * backdrop.getWidth() ), 0, 0 );

		graphics.setColor( 0xffffff );
		graphics.drawString( "声音：" + ( soundEnabled ? "开" : "关" ), 88, 104, 33 );
		drawSoftKeys( "", "返回" );
	}

	private void updateAboutPage()
	{
		if( isKeyDown( 64 ) )
			setScreen( 4 );
		else
			if( isKeyDown( 513 ) )
			{
				// Scrolling keeps scrollLine between 0 and lineCount - linesPerPage.
				if( MessageCanvas.scrollLine > 0 )
					MessageCanvas.scrollLine--;
			} else
				if( isKeyDown( 32770 ) && MessageCanvas.scrollLine + MessageCanvas.linesPerPage < MessageCanvas.lineCount )
					MessageCanvas.scrollLine++;
		dialog.paint( graphics );
		graphics.setClip( 0, 0, 240, 320 );
		graphics.setColor( 0xffffff );
		// Limits drawing to the strip below the dialog, from y 178, for the soft-key label.
		graphics.setClip( 0, 176 + 2, 176, 30 );
		drawSoftKeys( "", "返回" );
		clearKeyState();
	}

	/**
	 * Same scrolling as the about page; the back key is handled by updateSubMenu.
	 */
	private void updateHelpPage()
	{
		if( isKeyDown( 513 ) )
		{
			if( MessageCanvas.scrollLine > 0 )
				MessageCanvas.scrollLine--;
		} else
			if( isKeyDown( 32770 ) && MessageCanvas.scrollLine + MessageCanvas.linesPerPage < MessageCanvas.lineCount )
				MessageCanvas.scrollLine++;
		dialog.paint( graphics );
		graphics.setClip( 0, 0, 240, 320 );
		graphics.setColor( 0xffffff );
		graphics.setClip( 0, 176 + 2, 176, 30 );
		drawSoftKeys( "", "返回" );
		clearKeyState();
	}

	private void updateInfoPage()
	{
		if( isKeyDown( 64 ) )
			setScreen( 4 );
		else
			if( isKeyDown( 513 ) )
			{
				if( MessageCanvas.scrollLine > 0 )
					MessageCanvas.scrollLine--;
			} else
				if( isKeyDown( 32770 ) && MessageCanvas.scrollLine + MessageCanvas.linesPerPage < MessageCanvas.lineCount )
					MessageCanvas.scrollLine++;
		dialog.paint( graphics );
		graphics.setClip( 0, 0, 240, 320 );
		graphics.setColor( 0xffffff );
		graphics.setClip( 0, 176 + 2, 176, 30 );
		drawSoftKeys( "", "返回" );
		clearKeyState();
	}

	private void updateResult()
	{
		for( int i = 0; i < ( 176 / backdrop.getWidth() ) + 1; i++ )
			graphics.drawImage( backdrop, 0 + ( i * backdrop.getWidth() ), 0, 0 );

		graphics.drawImage( finishImage, 41, 57, 0 );
		drawNumber( graphics, player.getScore(), 75, 83 );
		// Bonuses: 200 per remaining bomb, plus 1000 only when health is exactly 0x74 (116).
		drawNumber( graphics, player.getBombs() * 200, 75, 117 );
		if( player.health == 0x74 )
		{
			drawNumber( graphics, 1000, 75, 100 );
			// Example: score 4500, 2 bombs, health 116 gives 4500 + 400 + 1000 = 5900.
			score = player.getScore() + ( player.getBombs() * 200 ) + 1000;
			drawNumber( graphics, score, 75, 134 );
		} else
		{
			drawNumber( graphics, 0, 75, 100 );
			score = player.getScore() + ( player.getBombs() * 200 );
			drawNumber( graphics, score, 75, 134 );
		}
		graphics.drawImage( nextImage, 0, 208, 36 );
		// Mask 32 moves to the next stage: the save gets the new stage, lives and this total, and
		// the loading images are preloaded before screen 8 runs.
		if( isKeyDown( 32 ) )
		{
			stage++;
			setScreen( 8 );
			writeSave();
			loadingImage = loadImage( "/load.png" );
			loadGridImage = loadImage( "/load_gird.png" );
			frameImages = new Image[ 3 ];
			for( int j = 0; j < frameImages.length; j++ )
				frameImages[ j ] = loadImage( "/frame_" + j + ".png" );

		}
	}

	/**
	 * Final screen reached after the stage 4 boss; it shows the same totals as the result screen
	 * without storing them.
	 */
	private void updateFailure()
	{
		if( isKeyDown( 32 ) )
		{
			setScreen( 3 );
			// Overwrites the save with a fresh game, so continue starts from stage 0.
			initSaveData();
		}
		for( int i = 0; i < ( 176 / backdrop.getWidth() ) + 1; i++ )
			graphics.drawImage( backdrop, 0 + ( i * backdrop.getWidth() ), 0, 0 );

		graphics.drawImage( throughImage, 88, 27, 3 );
		graphics.drawImage( finishImage, 41, 57, 0 );
		drawNumber( graphics, player.getScore(), 75, 83 );
		drawNumber( graphics, player.getBombs() * 200, 75, 117 );
		if( player.health == 0x74 )
		{
			drawNumber( graphics, 1000, 75, 100 );
			drawNumber( graphics, player.getScore() + ( player.getBombs() * 200 ) + 1000, 75, 134 );
		} else
		{
			drawNumber( graphics, 0, 75, 100 );
			drawNumber( graphics, player.getScore() + ( player.getBombs() * 200 ), 75, 134 );
		}
		graphics.drawImage( backMenuImage, 0, 208, 36 );
	}

	private void drawLoadingScreen()
	{
		for( int i = 0; i < ( 176 / backdrop.getWidth() ) + 1; i++ )
			graphics.drawImage( backdrop, 0 + ( i * backdrop.getWidth() ), 0, 0 );

		graphics.setColor( 0xffffff );
		// Anchor 40 is BOTTOM|RIGHT, placing the text in the lower right corner.
		graphics.drawString( "载入中……", 172, 204, 40 );
	}

	public void keyPressed( int i )
	{
		// Runs on the event thread; the class lock is the same one pollKeys takes as a static
		// synchronized method, so no bit is lost between them.
		synchronized( GameCanvas.class )
		{
			pendingDown |= keyToButton( i );
		}
	}

	public void keyReleased( int i )
	{
		synchronized( GameCanvas.class )
		{
			pendingUp |= keyToButton( i );
		}
	}

	// Wave script per stage; one entry is consumed each spawn tick
	public void spawnStageEnemies()
	{
		int[] obj = null;
		switch ( stage )
		{
		default:
			break;

		case 0:
			obj = (new int[]
			{ 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 0, 6, 0, 0, 7, 0, 0, 8, 0, 9,
					0, 0, 10, 0, 0, 11, 0, 12, 0, 13, 0, 14, 0, 0, 15, 0, 0, 0x90, 0, 0, 0x91, 0, 0, 0, 0, 0
			});
			break;

		case 1:
			obj = (new int[]
			{ 17, 0, 18, 0, 19, 0, 20, 0, 0, 21, 0, 0, 22, 0, 0, 0, 0, 23, 0, 24,
					0, 25, 0, 26, 0, 27, 0, 28, 0, 0, 0, 29, 0, 0, 0, 30, 0, 0, 31, 0, 0, 0x92, 0, 0, 0, 0
			});
			break;

		case 2:
			obj = (new int[]
			{ 33, 0, 0, 34, 0, 0, 35, 0, 0, 36, 0, 0, 37, 0, 0, 0, 0, 38, 0, 0,
					39, 0, 0, 40, 0, 41, 0, 0, 42, 0, 43, 0, 0, 44, 0, 45, 0, 46, 0, 0, 47, 0, 0, 0, 0, 0
			});
			break;

		case 3:
			obj = (new int[]
			{ 49, 0, 0, 50, 0, 51, 0, 52, 0, 0, 53, 0, 54, 0, 55, 0, 0, 56, 0, 57,
					0, 58, 0, 59, 0, 0, 0, 60, 0, 0, 61, 0, 0, 0, 62, 0, 0, 63, 0, 0, 0, 0x93, 0, 0, 0, 0
			});
			break;

		case 4:
			obj = (new int[]
			{ 65, 0, 66, 0, 0, 67, 0, 68, 0, 0, 69, 0, 0, 70, 0, 0, 71, 0, 0, 72,
					0, 73, 0, 74, 0, 0, 75, 0, 0, 0, 76, 0, 0, 77, 0, 0, 78, 0, 79, 0, 0, 0x94, 0, 0, 0, 0
			});
			break;
		}
		if( obj != null )
		{
			// A non-zero entry clears both team name lists before spawnWave; every entry, zero or
			// not, goes to spawnWave.
			if( obj[ scriptIndex ] != 0 )
			{
				CombatUnit.team1Names.removeAllElements();
				CombatUnit.team2Names.removeAllElements();
			}
			CombatUnit.spawnWave( obj[ scriptIndex ] );
			// After the last entry (the 46th in stage 0) the warning phase starts and the index
			// stays on that entry.
			if( scriptIndex >= obj.length - 1 )
			{
				phase = 4;
				timer = 0;
			} else
			{
				scriptIndex++;
			}
		}
	}

	/**
	 * Frame pacing targets 100 ms per loop, about 10 frames per second. All frame counters
	 * elsewhere (20 frames for a spawn tick, the splash and the countdown) are therefore about 2
	 * s. When the loop ends via running = false, the application exits.
	 */
	public void run()
	{
		int frameMillis = 100;
		do
		{
			if( !running )
				break;
			// The sleep makes up the rest of the 100 ms, e.g. 30 ms of work gives a 70 ms sleep;
			// slower frames do not sleep.
			long frameStart = System.currentTimeMillis();
			pollKeys();
			repaint();
			long elapsed = System.currentTimeMillis() - frameStart;
			if( elapsed < frameMillis )
				try
				{
					Thread.sleep( frameMillis - elapsed );
				} catch( Exception exception )
				{
				}
		} while( true );
		MainMidlet.exitApp();
	}

	public void hideNotify()
	{
		visible = false;
		applySound();
		// Going into the background during play switches to the pause menu, so the game does not
		// run on when shown again.
		if( screen == 9 )
			screen = 10;
		clearKeyState();
	}

	public void showNotify()
	{
		// Music resumes only if sound is enabled.
		visible = true;
		applySound();
	}

	// /fly.bin: block count, block end offsets, then per block a frame offset table and frame data
	private void loadFlyData()
	{
		int LastN = 0;
		try
		{
			// The absolute path is looked up from the root of the application's resources.
			InputStream m_is = "".getClass().getResourceAsStream( "/fly.bin" );
			DataInputStream dis = new DataInputStream( m_is );
			int num = dis.readUnsignedShort();
			byte offs[] = new byte[ num * 2 ];
			dis.readFully( offs );
			flyData = new byte[ num ][];
			flyFrames = new byte[ 200 ][];
			for( int i = 0; i < num; i++ )
			{
				// offs holds big-endian end offsets; block i runs from end[i-1] (0 for the first)
				// to end[i].
				int pO = i != 0 ? readShort( offs, ( i - 1 ) * 2 ) : 0;
				byte buf[] = new byte[ readShort( offs, i * 2 ) - pO ];
				dis.readFully( buf );
				int frames = readShort( buf, 0 );
				flyData[ i ] = new byte[ frames ];
				for( int j = 0; j < frames; j++ )
				{
					// In a block, short 0 is the frame count and shorts 1..count are frame end
					// offsets, with data after that table; e.g. count 2 and ends 4, 10 give frame
					// 0 as 4 bytes at byte 6 and frame 1 as 6 bytes at byte 10.
					int do1 = j != 0 ? readShort( buf, j * 2 ) : 0;
					int len = readShort( buf, ( j + 1 ) * 2 ) - do1;
					flyFrames[ LastN ] = new byte[ len ];
					System.arraycopy( buf, do1 + 2 + ( frames * 2 ), flyFrames[ LastN ], 0, len );
					// LastN numbers frames across all blocks into flyFrames, which has room for
					// 200.
					flyData[ i ][ j ] = (byte) LastN++;
				}
			}
			dis.close();
		} catch( Exception e )
		{
			// On any read error the trace is printed and loading stops, leaving the arrays as far
			// as they were filled.
			e.printStackTrace();
		}
	}

	public static final byte[] getFlyFrame( int idx )
	{
		// Returns the block's list of flyFrames indices, not frame bytes.
		return flyData[ idx ];
	}

	public static Image loadImage( String path )
	{
		Image image = null;
		try
		{
			// On failure the path is printed and null returned; callers draw the result without
			// checking.
			image = Image.createImage( path );
		} catch( Exception exception )
		{
			System.out.println( "initImage ### " + path + "  &&  " + exception );
		}
		return image;
	}

	public static final int readShort( byte[] arr, int idx )
	{
		// Big-endian unsigned 16-bit read, e.g. bytes 0x01, 0x2C give 300.
		return ( arr[ idx ] & 0xff ) << 8 | arr[ idx + 1 ] & 0xff;
	}

	public static void resetClip()
	{
		graphics.setClip( 0, 0, 176, 208 );
	}

	public static final void fillScreen( int color )
	{
		graphics.setColor( color );
		graphics.fillRect( 0, 0, 176, 208 );
	}

	private static final int keyToButton( int kc )
	{
		// The absolute value lets negative and positive codes share a bit. Digits map to bits
		// 7..16 ('0' 128 up to '9' 65536), codes 1..7 to bits 0..6, '*' to bit 17 and '#' to bit
		// 18.
		byte k = (byte) Math.abs( kc );
		switch ( k )
		{
		default:
			return 0;

		case 48: // '0'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			return 128 << k - 48;

		case 1:
			return 1;

		case 2:
			return 2;

		case 3:
			return 4;

		case 4:
			return 8;

		case 5:
			return 16;

		case 6:
			return 32;

		case 7:
			return 64;

		case 42: // '*'
			return 0x20000;

		case 35: // '#'
			return 0x40000;
		}
	}

	private static synchronized void pollKeys()
	{
		// Down and up bits last exactly one frame. Held bits are set by presses and then cleared
		// by releases, so a press and release in the same frame leave the key not held.
		keysDown = pendingDown;
		keysUp = pendingUp;
		keyHeldBits |= keysDown;
		keyHeldBits &= ~keysUp;
		pendingDown = 0;
		pendingUp = 0;
	}

	public static final boolean isKeyDown( int mask )
	{
		return ( keysDown & mask ) != 0;
	}

	public static final boolean isKeyUp( int mask )
	{
		return ( keysUp & mask ) != 0;
	}

	public static final boolean isKeyHeld( int mask )
	{
		return ( keyHeldBits & mask ) != 0;
	}

	public static final boolean anyKeyDown()
	{
		return keysDown != 0;
	}

	private static void clearKeyState()
	{
		// Clears only held bits; this frame's down and up bits still answer.
		keyHeldBits = 0;
	}

	private void initSaveData()
	{
		// A missing or wrongly sized buffer is replaced by a new 256-byte one before the fresh
		// values are written.
		if( saveBuffer == null || saveBuffer.length != 256 )
		{
			saveBuffer = new byte[ 256 ];
			for( int i = saveBuffer.length - 1; i >= 0; i-- )
				saveBuffer[ i ] = 0;

		}
		stage = 0;
		player.lives = 3;
		score = 0;
		saveBuffer[ 0 ] = (byte) stage;
		saveBuffer[ 1 ] = (byte) player.lives;
		SaveStore.writeInt( saveBuffer, 10, score );
		SaveStore.saveData( saveBuffer );
	}

	private void writeSave()
	{
		saveBuffer[ 0 ] = (byte) stage;
		saveBuffer[ 1 ] = (byte) player.lives;
		SaveStore.writeInt( saveBuffer, 10, score );
		SaveStore.saveData( saveBuffer );
		System.out.println( "Put Save" );
	}

	private void readSave()
	{
		saveBuffer = SaveStore.loadData();
		// Without a valid save, the current stage, lives and score are stored first, so the reads
		// below return them unchanged.
		if( saveBuffer == null || saveBuffer.length != 256 )
		{
			saveBuffer = new byte[ 256 ];
			for( int i = saveBuffer.length - 1; i >= 0; i-- )
				saveBuffer[ i ] = 0;

			saveBuffer[ 0 ] = (byte) stage;
			saveBuffer[ 1 ] = (byte) player.lives;
			SaveStore.writeInt( saveBuffer, 10, score );
			SaveStore.saveData( saveBuffer );
		}
		// The stage byte is read back as a signed byte.
		stage = saveBuffer[ 0 ];
		player.lives = saveBuffer[ 1 ];
		score = SaveStore.readInt( saveBuffer, 10 );
		System.out.println( "Read Save" );
	}
}

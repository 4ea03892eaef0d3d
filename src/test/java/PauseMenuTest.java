/*
 * From play, pauses with left soft (screen 10) and checks that the fighter stays still. It then
 * walks the pause items by reading subState and subSelection, and resumes play. Next it hides the
 * canvas behind another displayable to pause again, and leaves through the last item to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {
	private static void assertSub(int state, int selection, GameCanvas canvas) throws Exception {
		assertEquals(Integer.valueOf(state), Phone.get(GameCanvas.class, canvas, "subState"));
		assertEquals(Integer.valueOf(selection), Phone.get(GameCanvas.class, canvas, "subSelection"));
	}

	/** Job 19: left soft or the phone hiding the game pauses it: resume, sound, help, main menu. */
	@Test
	public void pauseMenuItemsWork() throws Exception {
		GameCanvas canvas = Phone.toPlay();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(10, 2000);
		// paused, the fighter does not move
		int x = GameCanvas.player.posX;
		// The key is held for 300 ms straight on the canvas, long enough that an unpaused game
		// would move the fighter.
		canvas.keyPressed(Phone.LEFT);
		Thread.sleep(300);
		canvas.keyReleased(Phone.LEFT);
		assertEquals(x, GameCanvas.player.posX);
		// Item 1 opens sub-state 1, where 5 turns sound on, since play began with it off; right
		// soft goes back.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertSub(1, 1, canvas);
		Phone.press('5');
		assertEquals(Boolean.TRUE, Phone.get(GameCanvas.class, null, "soundEnabled"));
		Phone.press(Phone.RIGHT_SOFT);
		// 8 moves to item 2, which opens sub-state 2.
		Phone.press('8');
		Phone.press(Phone.SELECT);
		assertSub(2, 2, canvas);
		Phone.press(Phone.RIGHT_SOFT);
		// Up and 2 step back to item 0, whose select resumes play on screen 9.
		Phone.press(Phone.UP);
		Phone.press('2');
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(9, 2000);

		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		display.setCurrent(new Form("call"));
		Phone.waitForScreen(10, 2000);
		display.setCurrent(canvas);
		// Once the canvas is shown again, up from item 0 wraps to item 3, whose select leads to
		// the main menu.
		Phone.press(Phone.UP);
		assertSub(0, 3, canvas);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(4, 5000);
	}
}

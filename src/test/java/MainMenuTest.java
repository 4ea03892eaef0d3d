/*
 * Reaches the main menu with sound off and reads menuSelection by reflection after each press: up
 * from 0 wraps to 5, down from 5 returns to 0, and 2 then 8 cancel out.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
	private static void assertSelection(int expected, GameCanvas canvas) throws Exception {
		assertEquals(Integer.valueOf(expected), Phone.get(GameCanvas.class, canvas, "menuSelection"));
	}

	/** Job 3: up/2 and down/8 move through the six items, wrapping; 5, select and left soft choose. */
	@Test
	public void keysMoveWrapAndChoose() throws Exception {
		GameCanvas canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		assertSelection(0, canvas);
		Phone.press(Phone.UP);
		assertSelection(5, canvas);
		Phone.press(Phone.DOWN);
		assertSelection(0, canvas);
		Phone.press('8');
		Phone.press(Phone.DOWN);
		assertSelection(2, canvas);
		Phone.press('2');
		Phone.press('8');
		assertSelection(2, canvas);
		// From item 2, each of the three choosing keys opens screen 13, and right soft returns to
		// the menu (4) before the next key is tried.
		int[] choose = { '5', Phone.SELECT, Phone.LEFT_SOFT };
		for (int i = 0; i < choose.length; i++) {
			Phone.press(choose[i]);
			Phone.waitForScreen(13, 2000);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitForScreen(4, 2000);
		}
	}
}

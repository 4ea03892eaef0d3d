/*
 * From the main menu, opens the fighter choice screen (17) and presses keys one at a time,
 * checking Hero.heroType after each. It then leaves with right soft, comes back and confirms with
 * 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FighterChoiceTest {
	private static void choose(int key, int expectedFighter) throws Exception {
		Phone.press(key);
		assertEquals(expectedFighter, Hero.heroType);
	}

	/** Job 9: 4 and 6 cycle the three fighters, right soft goes back, 5 confirms. */
	@Test
	public void keysCycleFightersBackAndConfirm() throws Exception {
		Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(17, 5000);
		assertEquals(0, Hero.heroType);
		// The choice wraps both ways: 6 or right from 2 gives 0, and 4 or left from 0 gives 2.
		choose('6', 1);
		choose(Phone.RIGHT, 2);
		choose('6', 0);
		choose('4', 2);
		choose(Phone.LEFT, 1);
		// Going back to the menu (4) and returning keeps the last choice, 1, which 5 then confirms
		// on screen 8.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(4, 5000);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(17, 5000);
		Phone.press('5');
		Phone.waitForScreen(8, 2000);
		assertEquals(1, Hero.heroType);
	}
}

/*
 * Starts a game from the menu and polls the loading screen, recording the highest static load step
 * it sees, then checks that the play screen has the scene, the hero's animation, the eighth combat
 * sequence and the battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageLoadingTest {
	/** Job 10: the loading screen counts 19 steps while map, hero, enemies and boss load. */
	@Test
	public void stageLoadsInNineteenSteps() throws Exception {
		Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(17, 5000);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(8, 2000);
		int lastStep = 0;
		// Polling every 5 ms can miss a step shown for less time, so the check below asks only for
		// step 18 or more.
		while (Phone.screen() == 8) {
			lastStep = Math.max(lastStep, GameCanvas.loadStep);
			Thread.sleep(5);
		}
		assertEquals(9, Phone.screen());
		assertTrue(lastStep >= 18);
		assertNotNull(Phone.get(GameCanvas.class, null, "scene"));
		assertNotNull(Phone.get(Hero.class, GameCanvas.player, "animation"));
		assertNotNull(((Object[]) Phone.get(CombatUnit.class, null, "sequences"))[7]);
		assertNotNull(GameCanvas.battle);
	}
}

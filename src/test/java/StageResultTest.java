/*
 * Plays to the boss, kills it with 600 damage, then checks the result total, the saved record and
 * the score carried into the next stage.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageResultTest {
	/** Job 16: the result adds the full-health bonus and 200 a bomb; left soft saves and loads the next stage. */
	@Test
	public void resultTotalsSavesAndLoadsNextStage() throws Exception {
		GameCanvas canvas = Phone.toPlay();
		Phone.toBoss();
		GameCanvas.battle.takeDamage(600);
		Phone.waitForScreen(14, 5000);
		final Hero hero = GameCanvas.player;
		// For example, a score of 3000 with 2 bombs gives 3400, or 4400 when health is exactly
		// 116.
		final int bonus = hero.health == 116 ? 1000 : 0;
		Phone.waitFor("the total", 2000, () -> GameCanvas.score == hero.getScore() + hero.getBombs() * 200 + bonus);
		int total = GameCanvas.score;
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(8, 2000);
		// The save holds the stage in its first byte and the total as an int at offset 10.
		byte[] saved = SaveStore.loadData();
		assertEquals(1, saved[0]);
		assertEquals(total, SaveStore.readInt(saved, 10));
		Phone.waitForScreen(9, 15000);
		assertEquals(Integer.valueOf(1), Phone.get(GameCanvas.class, canvas, "stage"));
		assertEquals(total, GameCanvas.player.getScore());
	}
}

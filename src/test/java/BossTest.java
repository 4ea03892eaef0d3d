/*
 * Plays a new stage to the end of its script through the Phone helper, then follows the boss
 * through the game's phases. The phase reads 4 right after the script, then 1 while the boss comes
 * down and fights, and 2 once a direct hit has killed it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
	private static int bossY() throws Exception {
		// Reads posY by reflection from the boss object held in GameCanvas.battle.
		return ((Integer) Phone.get(Boss.class, GameCanvas.battle, "posY")).intValue();
	}

	/** Job 15: after the last wave a warning, then the boss descends, patrols, fires and dies for its score. */
	@Test
	public void bossDescendsPatrolsFiresAndDies() throws Exception {
		Phone.toPlay();
		Phone.toWarning();
		assertEquals(4, Phone.phase());
		Phone.waitForPhase(1, 10000);
		assertTrue(bossY() < 80);
		// The boss counts as on patrol once it sits at y 80 and its x is no longer 88.
		Phone.waitFor("the boss on patrol", 10000, () -> bossY() == 80 && ((Integer) Phone.get(Boss.class, GameCanvas.battle, "posX")).intValue() != 88);
		Phone.waitFor("the boss's fire", 15000, () -> Phone.active("enemyObjects", 5, 8) > 0);
		int score = GameCanvas.player.getScore();
		// 600 damage kills this boss in one call, and the kill must add exactly 1000 to the score.
		GameCanvas.battle.takeDamage(600);
		assertTrue(GameCanvas.battle.isDead());
		assertEquals(score + 1000, GameCanvas.player.getScore());
		Phone.waitForPhase(2, 2000);
	}
}

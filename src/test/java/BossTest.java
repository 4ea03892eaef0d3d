import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
	private static int bossY() throws Exception {
		return ((Integer) Phone.get(Boss.class, GameCanvas.battle, "posY")).intValue();
	}

	/** Job 15: after the last wave a warning, then the boss descends, patrols, fires and dies for its score. */
	@Test
	public void bossDescendsPatrolsFiresAndDies() throws Exception {
		Phone.toPlay();
		for (int i = 0; i < 46; i++)
			Phone.start().spawnStageEnemies();
		assertEquals(Integer.valueOf(4), Phone.get(GameCanvas.class, null, "phase"));
		Phone.waitFor("the boss fight", 10000, new Phone.Condition() {
			public boolean holds() throws Exception {
				return ((Integer) Phone.get(GameCanvas.class, null, "phase")).intValue() == 1;
			}
		});
		assertTrue(bossY() < 80);
		Phone.waitFor("the boss on patrol", 10000, new Phone.Condition() {
			public boolean holds() throws Exception {
				return bossY() == 80 && ((Integer) Phone.get(Boss.class, GameCanvas.battle, "posX")).intValue() != 88;
			}
		});
		Phone.waitFor("the boss's fire", 15000, new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.active("pickups", 5, 8) > 0;
			}
		});
		int score = GameCanvas.player.getScore();
		GameCanvas.battle.takeDamage(600);
		assertTrue(GameCanvas.battle.isDead());
		assertEquals(score + 1000, GameCanvas.player.getScore());
		Phone.waitFor("the end of the fight", 2000, new Phone.Condition() {
			public boolean holds() throws Exception {
				return ((Integer) Phone.get(GameCanvas.class, null, "phase")).intValue() == 2;
			}
		});
	}
}

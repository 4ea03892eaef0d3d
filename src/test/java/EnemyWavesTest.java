/*
 * Starts play and waits for the stage script to advance and put an active unit in the pool. It
 * then checks that the unit moves, that enemy bullets of kinds 0 to 4 appear, and that the score
 * grows in steps of 300.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnemyWavesTest {
	/**
	 * Returns the first pooled unit that is active and not stunned, or null when there is none;
	 * the pool is read by reflection.
	 */
	private static CombatUnit firstActive() throws Exception {
		Object[] pool = (Object[]) Phone.get(CombatUnit.class, null, "pool");
		for (int i = 0; i < pool.length; i++)
			if (((CombatUnit) pool[i]).active && ((CombatUnit) pool[i]).stunTicks == 0)
				return (CombatUnit) pool[i];
		return null;
	}

	/** Job 13: the script spawns waves that fly their paths, fire at the hero and die for 300 points. */
	@Test
	public void wavesFlyFireAndScore() throws Exception {
		final GameCanvas canvas = Phone.toPlay();
		final int scriptIndex = ((Integer) Phone.get(GameCanvas.class, canvas, "scriptIndex")).intValue();
		// The script index is sampled first, so only a wave spawned after play began satisfies the
		// wait.
		Phone.waitFor("the next wave", 5000, () -> ((Integer) Phone.get(GameCanvas.class, canvas, "scriptIndex")).intValue() > scriptIndex && firstActive() != null);
		final CombatUnit unit = firstActive();
		final int x = unit.posX, y = unit.posY;
		Phone.waitFor("the unit flies its path", 2000, () -> unit.posX != x || unit.posY != y);
		Phone.waitFor("enemy fire", 10000, () -> Phone.active("enemyObjects", 0, 4) > 0);
		Phone.waitFor("a kill", 20000, () -> GameCanvas.player.getScore() > 0);
		// Any multiple of 300 passes, so several kills before the check still count.
		assertEquals(0, GameCanvas.player.getScore() % 300);
	}
}

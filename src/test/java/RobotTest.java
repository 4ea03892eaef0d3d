import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RobotTest {
	private static void waitForState(final int state) throws Exception {
		Phone.waitFor("hero state " + state, 3000, () -> GameCanvas.player.state == state);
	}

	/** Job 12: # turns the fighter into the robot and back; 5 strikes; a full charge drops a bomb. */
	@Test
	public void robotStrikesAndBombs() throws Exception {
		GameCanvas canvas = Phone.toPlay();
		Phone.press('#');
		waitForState(6);
		assertEquals(1, Hero.stance);
		Phone.press('5');
		waitForState(8);
		waitForState(6);
		assertEquals(2, GameCanvas.player.getBombs());
		canvas.keyPressed('5');
		Phone.waitFor("a full charge", 5000, () -> Hero.chargeLevel == 18);
		for (int i = 0; i < 5; i++)
			Bullet.spawnEnemyObject(0, 20 + 30 * i, 0, 0, 0);
		assertEquals(5, standingShots());
		canvas.keyReleased('5');
		Phone.waitFor("the bomb", 2000, () -> Phone.active("heroShots", 16, 16) > 0);
		assertEquals(1, GameCanvas.player.getBombs());
		assertEquals(0, standingShots());
		Phone.press('#');
		waitForState(0);
		assertEquals(0, Hero.stance);
	}

	/** Enemy shots standing still at the top of the screen, where the test placed them. */
	private static int standingShots() throws Exception {
		int count = 0;
		Object[] bullets = (Object[]) Phone.get(Bullet.class, null, "enemyObjects");
		for (int i = 0; i < bullets.length; i++)
			if (((Boolean) Phone.get(Bullet.class, bullets[i], "active")).booleanValue()
					&& ((Integer) Phone.get(Bullet.class, bullets[i], "yPos")).intValue() == 0
					&& ((Integer) Phone.get(Bullet.class, bullets[i], "velY")).intValue() == 0)
				count++;
		return count;
	}
}

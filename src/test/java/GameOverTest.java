import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameOverTest {
	/** Job 18: losing the last life shows the lost banner, then the main menu. */
	@Test
	public void lastLifeLostEndsInTheMenu() throws Exception {
		Phone.toPlay();
		Phone.waitFor("the end of invulnerability", 5000, () -> !GameCanvas.player.isInvulnerable());
		GameCanvas.player.lives = 0;
		GameCanvas.player.takeDamage(1000);
		assertFalse(GameCanvas.player.isAlive());
		Phone.waitForPhase(3, 2000);
		assertEquals(9, Phone.screen());
		Phone.waitForScreen(4, 6000);
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DamageTest {
	private static void waitUntilVulnerable() throws Exception {
		Phone.waitFor("the end of invulnerability", 5000, () -> !GameCanvas.player.isInvulnerable());
	}

	/** Job 14: a hit costs health; at 0 a life goes and the fighter comes back whole, blinking. */
	@Test
	public void hitsCostHealthThenALife() throws Exception {
		Phone.toPlay();
		Hero hero = GameCanvas.player;
		// a shot of the enemies' fire, where the fighter is, once a wave has set its power
		Phone.waitFor("the first wave", 5000, () -> CombatUnit.attackPower > 0);
		waitUntilVulnerable();
		int health = hero.health;
		Bullet.spawnEnemyObject(0, hero.posX, hero.posY, 0, 0);
		Phone.waitFor("the hit", 2000, () -> GameCanvas.player.isInvulnerable());
		assertTrue(hero.health < health);
		waitUntilVulnerable();
		int lives = hero.lives;
		hero.takeDamage(hero.health);
		assertEquals(lives - 1, hero.lives);
		assertEquals(12, hero.state);
		assertTrue(hero.isInvulnerable());
		Phone.waitFor("the fighter back", 3000, () -> GameCanvas.player.state == 0);
		assertEquals(116, hero.health);
		assertTrue(hero.isInvulnerable());
	}
}

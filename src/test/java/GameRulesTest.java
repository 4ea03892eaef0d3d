/*
 * Drives the game's classes directly in a bare phone host: resources and the unit pool load once
 * for the class. Before each test the bullets are reset, fighter type, stance and canvas score are
 * zeroed, and a freshly respawned hero is installed as GameCanvas.player. The tests then call
 * pickups, damage, velocity and aim maths, hit checks and team kills directly, reading non-public
 * fields through Phone.get.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that flight, damage, waves and the boss rest on, driven without the game loop. */
public class GameRulesTest {
	private Hero hero;

	/**
	 * Runs once before any test: the host comes up first, then the shared bullet resources and
	 * unit pool are loaded.
	 */
	@BeforeClass
	public static void host() throws Exception {
		Phone.host();
		Bullet.loadResources();
		CombatUnit.initPool();
	}

	/**
	 * Also called by hand between waves in aWipedOutTeamDropsAnItem, so each case starts from the
	 * same hero and reset bullets.
	 */
	@Before
	public void freshHero() {
		Bullet.resetAll();
		Hero.heroType = 0;
		Hero.stance = 0;
		GameCanvas.score = 0;
		hero = new Hero();
		hero.respawn();
		GameCanvas.player = hero;
	}

	private int weaponLevel() throws Exception {
		return ((Integer) Phone.get(Hero.class, hero, "weaponLevel")).intValue();
	}

	@Test
	public void collectItemCapsAndBonuses() throws Exception {
		// Scores add up through the test: two weapon items give 400, and the third lifts
		// weaponLevel to 2 and brings the score to 800.
		hero.collectItem(0);
		hero.collectItem(0);
		assertEquals(400, hero.getScore());
		hero.collectItem(0);
		assertEquals(2, weaponLevel());
		assertEquals(800, hero.getScore());
		// Health tops out at 116: from 100 the health item stops at 116, while from 50 it adds 30.
		hero.health = 100;
		hero.collectItem(1);
		assertEquals(116, hero.health);
		assertEquals(1200, hero.getScore());
		hero.health = 50;
		hero.collectItem(1);
		assertEquals(80, hero.health);
		assertEquals(1400, hero.getScore());
		hero.collectItem(2);
		assertEquals(1900, hero.getScore());
		hero.collectItem(3);
		assertEquals(4, hero.lives);
		// With 6 lives a further life item leaves the count at 6.
		hero.lives = 6;
		hero.collectItem(3);
		assertEquals(6, hero.lives);
		assertEquals(2500, hero.getScore());
		// Five bomb items leave 6 bombs and add 1200 points in all.
		for (int i = 0; i < 5; i++)
			hero.collectItem(4);
		assertEquals(6, hero.getBombs());
		assertEquals(3700, hero.getScore());
	}

	@Test
	public void takeDamageCostsHealthLivesAndLastlyTheHero() throws Exception {
		// The first hit takes 30 from 116 and starts invulnerability, so the second identical hit
		// changes nothing.
		hero.takeDamage(30);
		assertEquals(86, hero.health);
		assertTrue(hero.isInvulnerable());
		hero.takeDamage(30);
		assertEquals(86, hero.health);

		// In state 6 with one life, losing all 116 health gives state 13 and 0 lives, still
		// invulnerable, and the weapon level drops back to 0.
		Hero robot = new Hero();
		robot.lives = 1;
		robot.collectItem(0);
		robot.setState(6);
		robot.takeDamage(116);
		assertEquals(13, robot.state);
		assertEquals(0, robot.lives);
		assertTrue(robot.isInvulnerable());
		assertEquals(Integer.valueOf(0), Phone.get(Hero.class, robot, "weaponLevel"));

		// In the constructed state the same kind of loss gives state 12, and the hero stays alive.
		Hero fighter = new Hero();
		fighter.lives = 1;
		fighter.takeDamage(200);
		assertEquals(12, fighter.state);
		assertTrue(fighter.isAlive());

		// With lives left as constructed, 116 damage leaves the hero dead and exactly one enemy
		// object of kind 20 active.
		Hero last = new Hero();
		last.takeDamage(116);
		assertFalse(last.isAlive());
		assertEquals(1, Phone.active("enemyObjects", 20, 20));
	}

	@Test
	public void computeVelocityAimsAlongTheLongerAxis() {
		// The longer axis gets 9 per unit of speed, signed toward the target, and the shorter a
		// smaller share. For example, 100 by 50 at speed 2 gives 18 and 8, and 5 by 100 at speed 3
		// gives 0 and 27. A zero distance at speed 4 comes out as 36 and 36.
		assertArrayEquals(new int[] { 18, 8 }, Bullet.computeVelocity(0, 0, 100, 50, 2));
		assertArrayEquals(new int[] { -18, -8 }, Bullet.computeVelocity(100, 50, 0, 0, 2));
		assertArrayEquals(new int[] { -3, -9 }, Bullet.computeVelocity(0, 0, -30, -90, 1));
		assertArrayEquals(new int[] { 0, 27 }, Bullet.computeVelocity(0, 0, 5, 100, 3));
		assertArrayEquals(new int[] { 36, 36 }, Bullet.computeVelocity(5, 5, 5, 5, 4));
		assertArrayEquals(new int[] { -9, 9 }, Bullet.computeVelocity(5, 5, 0, 10, 1));
	}

	@Test
	public void shotsHitEnemiesAndTheHero() throws Exception {
		Boss boss = new Boss(0);
		boss.updateBounds(0);
		// A kind 10 shot leaves the boss at 595 and is used up; a kind 18 shot checked twice takes
		// 40 more and stays active.
		Bullet.spawnHeroShot(10, 88, -40, 0, 0);
		Bullet.checkEnemyHits(boss);
		assertEquals(Integer.valueOf(595), Phone.get(Boss.class, boss, "health"));
		assertEquals(0, Phone.active("heroShots", 10, 10));
		Bullet.spawnHeroShot(18, 88, -40, 0, 0);
		Bullet.checkEnemyHits(boss);
		Bullet.checkEnemyHits(boss);
		assertEquals(Integer.valueOf(555), Phone.get(Boss.class, boss, "health"));
		assertEquals(1, Phone.active("heroShots", 18, 18));

		hero.loadSprites();
		hero.updateBounds(0);
		CombatUnit.attackPower = 10;
		Bullet.spawnEnemyObject(1, hero.posX, hero.posY, 0, 0);
		// With false, an enemy object on top of the hero does no harm. With true, the hero loses
		// attackPower (10), and a second object met during the invulnerability that follows stays
		// active without harm.
		Bullet.checkHeroHits(hero, false);
		assertEquals(116, hero.health);
		Bullet.checkHeroHits(hero, true);
		assertEquals(106, hero.health);
		Bullet.spawnEnemyObject(1, hero.posX, hero.posY, 0, 0);
		Bullet.checkHeroHits(hero, true);
		assertEquals(106, hero.health);
		assertEquals(1, Phone.active("enemyObjects", 1, 1));
		// Touching an object of kind 23 adds 500 to the score.
		Bullet.spawnEnemyObject(23, hero.posX, hero.posY, 0, 0);
		Bullet.checkHeroHits(hero, true);
		assertEquals(500, hero.getScore());

		// the robot's strike reaches above the body and cancels what it meets
		hero.updateBounds(2);
		Bullet.clearEnemyObjects();
		Bullet.spawnEnemyObject(2, hero.posX, hero.posY - 30, 0, 0);
		Bullet.checkHeroHits(hero, false);
		// The cancelled shot is left active as kind 9.
		assertEquals(1, Phone.active("enemyObjects", 9, 9));
	}

	@Test
	public void bossSineAndAim() throws Exception {
		// sin and cos are scaled to 256, take degrees and wrap any angle, so sin of -30 is -127
		// and sin of 390 is 127.
		Boss boss = new Boss(0);
		int[] angles = { 0, 90, 135, 180, 270, -30, 390, -200 };
		int[] sines = { 0, 256, 181, 0, -256, -127, 127, 87 };
		for (int i = 0; i < angles.length; i++)
			assertEquals("sin " + angles[i], sines[i], boss.sin(angles[i]));
		assertEquals(256, boss.cos(0));
		assertEquals(-256, boss.cos(180));
		// aimVector is reached by reflection. It scales the longer axis of the distance to 256 and
		// the other in proportion, so 32 by 64 gives 128 and 256; a zero distance gives 256 and
		// 256.
		Method aim = Boss.class.getDeclaredMethod("aimVector", new Class[] { int.class, int.class, int.class, int.class });
		aim.setAccessible(true);
		assertArrayEquals(new int[] { 128, 256 }, (int[]) aim.invoke(boss, new Object[] { 88, 100, 120, 164 }));
		assertArrayEquals(new int[] { -256, -128 }, (int[]) aim.invoke(boss, new Object[] { 100, 100, 0, 50 }));
		assertArrayEquals(new int[] { 256, 256 }, (int[]) aim.invoke(boss, new Object[] { 10, 10, 10, 10 }));
	}

	@Test
	public void aWipedOutTeamDropsAnItem() throws Exception {
		// waves with a lone second-team unit: 147 and 25 name it "team22", 4 "team20"
		int[] waves = { 147, 25, 4 };
		// Kills the teams in the order named and expects 300 more points per team, with the active
		// objects of kinds 21 to 25 counting 0, then 1, then 2.
		Object[] pool = (Object[]) Phone.get(CombatUnit.class, null, "pool");
		int[] items = { 0, 1, 2 };
		for (int w = 0; w < waves.length; w++) {
			// Each wave starts with a fresh hero, an emptied unit pool and empty team name lists
			// before it is spawned.
			freshHero();
			CombatUnit.deactivateAll();
			CombatUnit.team1Names.removeAllElements();
			CombatUnit.team2Names.removeAllElements();
			CombatUnit.spawnWave(waves[w]);
			String[] order = { "team10", "team11", waves[w] == 4 ? "team20" : "team22" };
			for (int k = 0; k < order.length; k++) {
				for (int i = 0; i < pool.length; i++) {
					CombatUnit unit = (CombatUnit) pool[i];
					if (unit.active && unit.teamName.equals(order[k]))
						unit.takeDamage(100);
				}
				assertEquals(300 * (k + 1), hero.getScore());
				assertEquals(waves[w] + " " + order[k], items[k], Phone.active("enemyObjects", 21, 25));
			}
		}
	}
}

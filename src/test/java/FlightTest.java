import org.junit.Test;

public class FlightTest {
	private static void hold(final int key, final String what, final Phone.Condition until) throws Exception {
		GameCanvas canvas = Phone.start();
		canvas.keyPressed(key);
		Phone.waitFor(what, 5000, until);
		canvas.keyReleased(key);
	}

	/** Job 11: the keys move the fighter inside the screen, it fires by itself, a full charge fires a volley. */
	@Test
	public void fighterMovesFiresAndCharges() throws Exception {
		Phone.toPlay();
		final Hero hero = GameCanvas.player;
		hold(Phone.LEFT, "the left edge", () -> hero.posX == 13);
		hold('9', "down and right", () -> hero.posX > 40 && hero.posY == 183);
		hold('2', "the top edge", () -> hero.posY == 40);
		Phone.waitFor("the fighter's own shots", 2000, () -> Phone.active("heroShots", 10, 10) > 0);
		hold('5', "a full charge", () -> Hero.chargeLevel == 18);
		Phone.waitFor("the charged volley", 2000, () -> Phone.active("heroShots", 13, 13) > 0);
	}
}

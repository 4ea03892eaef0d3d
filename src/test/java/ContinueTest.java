/*
 * Writes a save of stage 2, 5 lives and score 1234, chooses the second main-menu item, and checks
 * that the fighter choice screen (17) opens with those values loaded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
	/** Job 5: Continue brings stage, lives and score back from record store "00". */
	@Test
	public void continueRestoresTheSave() throws Exception {
		GameCanvas canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.save(2, 5, 1234);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(17, 5000);
		assertEquals(Integer.valueOf(2), Phone.get(GameCanvas.class, canvas, "stage"));
		assertEquals(5, GameCanvas.player.lives);
		// Both the canvas's static score and the hero's own score must carry the saved value.
		assertEquals(1234, GameCanvas.score);
		assertEquals(1234, GameCanvas.player.getScore());
	}
}

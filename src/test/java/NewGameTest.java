import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
	/** Job 4: New game starts stage 1 with 3 lives and score 0, resets the save, then the fighter choice. */
	@Test
	public void newGameResetsStageLivesScoreAndSave() throws Exception {
		GameCanvas canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.save(3, 1, 999);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(17, 5000);
		assertEquals(Integer.valueOf(0), Phone.get(GameCanvas.class, canvas, "stage"));
		assertEquals(3, GameCanvas.player.lives);
		assertEquals(0, GameCanvas.score);
		byte[] saved = SaveStore.loadData();
		assertEquals(0, saved[0]);
		assertEquals(3, saved[1]);
		assertEquals(0, SaveStore.readInt(saved, 10));
	}
}

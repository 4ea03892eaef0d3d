import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundPromptTest {
	/** Job 2: after the splash the sound question; left soft answers yes and goes on to the menu. */
	@Test
	public void yesTurnsSoundOnAndOpensTheMenu() throws Exception {
		Phone.start();
		Phone.waitForScreen(1, 20000);
		Phone.pressUntil(Phone.SELECT, 2);
		assertEquals(Boolean.FALSE, Phone.get(GameCanvas.class, null, "soundEnabled"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(4, 5000);
		assertEquals(Boolean.TRUE, Phone.get(GameCanvas.class, null, "soundEnabled"));
	}
}

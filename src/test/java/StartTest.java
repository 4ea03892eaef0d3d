import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	/** Job 1: the loading screen, then the two splash images, each skipped by a key. */
	@Test
	public void splashImagesAreSkippedByKeys() throws Exception {
		Phone.start();
		Phone.waitForScreen(1, 20000);
		assertEquals(0, Phone.get(GameCanvas.class, null, "introState"));
		Phone.press(Phone.SELECT);
		assertEquals(1, Phone.get(GameCanvas.class, null, "introState"));
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(2, 1000);
	}
}

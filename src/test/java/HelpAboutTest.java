import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
	private static void scroll(int key, int expectedLine) throws Exception {
		Phone.press(key);
		assertEquals(expectedLine, MessageCanvas.scrollLine);
	}

	/** Job 7: Help and About are text pages that up/2 and down/8 scroll; right soft goes back. */
	@Test
	public void pagesScrollAndGoBack() throws Exception {
		Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.press('8');
		Phone.press('8');
		Phone.press('8');
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(12, 2000);
		assertTrue(MessageCanvas.lineCount >= 10);
		// a page longer than the screen, laid out as the help page lays out its own
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 20; i++)
			text.append("line ").append(i).append('\n');
		MessageCanvas.showText(text.toString(), 3, 3, 173, 188, 0, 0, 0, true);
		int last = MessageCanvas.lineCount - MessageCanvas.linesPerPage;
		scroll(Phone.UP, 0);
		scroll(Phone.DOWN, 1);
		scroll('8', 2);
		scroll('2', 1);
		for (int i = 0; i < last + 2; i++)
			Phone.press(Phone.DOWN);
		assertEquals(last, MessageCanvas.scrollLine);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(4, 2000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(5, 2000);
		assertTrue(MessageCanvas.lineCount >= 4);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(4, 2000);
	}
}

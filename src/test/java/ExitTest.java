import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/** Job 8: Exit ends the game loop and the MIDlet is destroyed. */
	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
		GameCanvas canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		final Thread loop = (Thread) Phone.get(MainMidlet.class, midlet, "gameThread");
		assertTrue(midlet instanceof MainMidlet);
		Phone.press(Phone.UP);
		// the loop ends in the frame that reads the key, so no frame comes after it
		canvas.keyPressed(Phone.SELECT);
		canvas.keyReleased(Phone.SELECT);
		Phone.waitFor("the MIDlet is destroyed", 5000, () -> !loop.isAlive() && MIDletBridge.getCurrentMIDlet() != midlet);
	}
}

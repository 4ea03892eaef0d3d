/*
 * Answers the sound question with left soft, then watches the MusicPlayer's Player. It must be
 * started with its media time advancing. While another displayable is current it must stop with
 * its media time at 0, and it must start again once the canvas is back.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MusicTest {
	/** Job 20: with sound on the music plays while the game is shown; hidden, it stops and rewinds. */
	@Test
	public void musicPlaysWhileShown() throws Exception {
		GameCanvas canvas = Phone.toMenu(Phone.LEFT_SOFT);
		// The player field is static, so it is read with a null owner.
		final Player music = (Player) Phone.get(MusicPlayer.class, null, "player");
		assertEquals(Player.STARTED, music.getState());
		final long time = music.getMediaTime();
		Phone.waitFor("the music plays on", 3000, () -> music.getMediaTime() > time);
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		// Making any other displayable current hides the canvas, as an incoming call would.
		display.setCurrent(new Form("call"));
		Phone.waitFor("the music stops", 3000, () -> music.getState() != Player.STARTED);
		assertEquals(0, music.getMediaTime());
		display.setCurrent(canvas);
		Phone.waitFor("the music again", 3000, () -> music.getState() == Player.STARTED);
	}
}

/*
 * Drives the running game through the phone helper to the sound settings screen and checks that
 * the number keys flip the static sound flag, with the music player's state following it, before
 * the right soft key returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundSettingsTest {
	/** Job 6: 4, 5 and 6 toggle the sound and the music follows; right soft goes back. */
	@Test
	public void keysToggleSoundAndMusicFollows() throws Exception {
		Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(13, 2000);
		final Player music = (Player) Phone.get(MusicPlayer.class, null, "player");
		int[] keys = { '4', '5', '6' };
		for (int i = 0; i < keys.length; i++) {
			// The expected value is the flag's inverse, read before each press, so every press
			// must flip it.
			boolean on = !((Boolean) Phone.get(GameCanvas.class, null, "soundEnabled")).booleanValue();
			Phone.press(keys[i]);
			assertEquals(Boolean.valueOf(on), Phone.get(GameCanvas.class, null, "soundEnabled"));
			assertEquals(on, music.getState() == Player.STARTED);
			// A switch to off must also rewind the music to time zero.
			if (!on)
				assertEquals(0, music.getMediaTime());
		}
		// Three flips end opposite to the start, so this passes only when sound began off.
		assertTrue(music.getState() == Player.STARTED);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(4, 2000);
	}
}

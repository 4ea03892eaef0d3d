/*
 * Loads one MIDI resource into a shared static player and controls it. Call loadMusic before
 * setPlaying, which either starts playback or stops it and rewinds to the beginning.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

	private static Player player;
	private static InputStream midiStream;

	private MusicPlayer() {
	}

	public static void loadMusic() {
		try {
			midiStream = "".getClass().getResourceAsStream("/music.mid");
			player = Manager.createPlayer(midiStream, "audio/midi");
			// A loop count of -1 makes the track repeat without end.
			player.setLoopCount(-1);
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setPlaying(boolean play) {
		try {
			if (play) {
				player.start();
			} else {
				player.stop();
				// Rewinding after stop makes the next start play from the beginning.
				player.setMediaTime(0L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

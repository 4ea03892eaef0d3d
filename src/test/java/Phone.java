import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in the headless phone host inside the test JVM (one MIDlet a JVM: Surefire forks
 * one for each test class) and plays it through its keys, as a player does.
 */
public class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static GameCanvas canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** The started MIDlet's canvas; the host starts on the first call. */
	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "MainMidlet" });
			waitFor("the game canvas is shown", 20000, () -> MIDletBridge.getCurrentMIDlet() != null && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
			canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		return canvas;
	}

	/** The phone host with no MIDlet of the game running: the game's classes are the test's to drive. */
	static void host() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system" });
		waitFor("the phone host", 20000, () -> MIDletBridge.getCurrentMIDlet() != null);
	}

	static void waitFor(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting until " + what);
			Thread.sleep(10);
		}
	}

	static int phase() throws Exception {
		return ((Integer) get(GameCanvas.class, null, "phase")).intValue();
	}

	static void waitForPhase(int phase, long millis) throws Exception {
		waitFor("phase " + phase, millis, () -> phase() == phase);
	}

	static void waitForScreen(final int screen, long millis) throws Exception {
		waitFor("screen " + screen + " (now " + screen() + ")", millis, () -> screen() == screen);
	}

	/** A press and release that the next frame reads as one key press; returns once that frame is over. */
	static void press(int key) throws Exception {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		waitFor("the key read", 3000, () -> buttons("pendingDown") == 0 && buttons("keysDown") == 0);
	}

	private static int buttons(String name) throws Exception {
		return ((Integer) get(GameCanvas.class, null, name)).intValue();
	}

	/** Presses the key until the game shows the screen. */
	static void pressUntil(int key, int screen) throws Exception {
		for (int i = 0; i < 30 && screen() != screen; i++)
			press(key);
		waitForScreen(screen, 3000);
	}

	static Object get(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** How many of the pool's (heroShots or enemyObjects) bullets are active with a kind in the range. */
	static int active(String pool, int fromKind, int toKind) throws Exception {
		int count = 0;
		Object[] bullets = (Object[]) get(Bullet.class, null, pool);
		for (int i = 0; i < bullets.length; i++) {
			int kind = ((Integer) get(Bullet.class, bullets[i], "kind")).intValue();
			if (((Boolean) get(Bullet.class, bullets[i], "active")).booleanValue() && kind >= fromKind && kind <= toKind)
				count++;
		}
		return count;
	}

	static int screen() throws Exception {
		return ((Integer) get(GameCanvas.class, canvas, "screen")).intValue();
	}

	/** Starts the MIDlet and answers the sound question with the given soft key: in the main menu. */
	static GameCanvas toMenu(int soundAnswer) throws Exception {
		start();
		waitForScreen(1, 20000);
		pressUntil(SELECT, 2);
		press(soundAnswer);
		waitForScreen(4, 5000);
		return canvas;
	}

	/** New game with the first fighter, sound off: in play once the stage has loaded. */
	static GameCanvas toPlay() throws Exception {
		toMenu(RIGHT_SOFT);
		press(SELECT);
		waitForScreen(17, 5000);
		press(SELECT);
		waitForScreen(9, 15000);
		return canvas;
	}

	/** Runs the stage script to its end, where the warning shows. */
	static void toWarning() throws Exception {
		for (int i = 0; i < 46; i++)
			canvas.spawnStageEnemies();
	}

	/** The warning, then the boss. */
	static void toBoss() throws Exception {
		toWarning();
		waitForPhase(1, 10000);
	}

	/** Writes the save as the game lays it out: stage, lives, and the score at offset 10. */
	static void save(int stage, int lives, int score) {
		byte[] data = new byte[256];
		data[0] = (byte) stage;
		data[1] = (byte) lives;
		SaveStore.writeInt(data, 10, score);
		SaveStore.saveData(data);
	}
}

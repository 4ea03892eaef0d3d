// Stand-in for a sound device, which these machines lack.
package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * One mixer with source data lines that take the samples and discard them at the format's
 * real-time pace, so that the MIDI synthesizer behind the phone host's audio/midi player can open
 * its line and play. Registered through META-INF/services; where a machine has a real device, the
 * JDK's own mixers come first.
 */
public class SilentMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent", "stand-in", "Discards what it plays", "1.0") {
	};
	static final Line.Info LINE_INFO = new Line.Info(SourceDataLine.class);
	private static final Mixer MIXER = new SilentMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException("not this provider's mixer: " + info);
		return MIXER;
	}

	/** Members that neither mixer nor line has: no controls, no listeners. */
	abstract static class SilentLine implements Line {
		boolean open;

		public boolean isOpen() {
			return open;
		}

		public void close() {
			open = false;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("no controls: " + control);
		}

		/**
		 * Listeners are dropped, so no LineEvent is ever sent, unlike JDK lines, which report
		 * OPEN, CLOSE, START and STOP to their listeners.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static class SilentMixer extends SilentLine implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
			open = true;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass() == SourceDataLine.class;
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("no such line: " + info);
			return new SilentSourceLine();
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/**
		 * This is always empty here, even while lines are open, whereas a JDK mixer lists its open
		 * source lines.
		 */
		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("no synchronisation");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/**
	 * Plays by the clock: a write returns once the line's buffer can hold what has not yet been
	 * played since start, as a device's would.
	 */
	static class SilentSourceLine extends SilentLine implements SourceDataLine {
		private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
		private int bufferSize;
		private long framesWritten;
		private long playedBeforeStart;
		private long startNanos;
		private boolean running;

		public Line.Info getLineInfo() {
			return new DataLine.Info(SourceDataLine.class, format);
		}

		public void open() {
			open(format);
		}

		public void open(AudioFormat format) {
			open(format, (int) (format.getFrameRate() / 2) * format.getFrameSize());
		}

		public synchronized void open(AudioFormat format, int bufferSize) {
			this.format = format;
			this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
			framesWritten = playedBeforeStart = 0;
			open = true;
		}

		public synchronized void start() {
			if (!running) {
				startNanos = System.nanoTime();
				running = true;
			}
		}

		public synchronized void stop() {
			playedBeforeStart = getLongFramePosition();
			running = false;
		}

		public void close() {
			stop();
			super.close();
		}

		public synchronized long getLongFramePosition() {
			if (!running)
				return playedBeforeStart;
			long clock = playedBeforeStart + (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
			return Math.min(clock, framesWritten);
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
		}

		public int write(byte[] b, int off, int len) {
			// A length that is not a whole number of frames is cut down to whole frames here,
			// whereas the SourceDataLine contract throws IllegalArgumentException.
			int frames = len / format.getFrameSize();
			while (open && framesWritten + frames - getLongFramePosition() > bufferSize / format.getFrameSize()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			synchronized (this) {
				framesWritten += frames;
			}
			return frames * format.getFrameSize();
		}

		public int available() {
			return bufferSize - (int) (framesWritten - getLongFramePosition()) * format.getFrameSize();
		}

		public void drain() {
			while (running && getLongFramePosition() < framesWritten) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public synchronized void flush() {
			playedBeforeStart = framesWritten = getLongFramePosition();
			startNanos = System.nanoTime();
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}

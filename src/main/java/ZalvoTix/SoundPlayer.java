package ZalvoTix;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a MIDI tune from the jar, repeating it until it is stopped. A media error is printed and
 * leaves the tune silent.
 */
public final class SoundPlayer {

	/** The media player, or null when the tune could not be opened. */
	Player player;

	/**
	 * Opens a tune.
	 * 
	 * @param path
	 *            The resource path, such as "/m.mid".
	 */
	public SoundPlayer(final String path) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			player.setLoopCount(-1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the tune.
	 * 
	 * @param time
	 *            The media time to start from, in microseconds.
	 */
	public void play(final int time) {
		try {
			player.setMediaTime(time);
			player.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stops the tune where it is. */
	public void stop() {
		try {
			player.stop();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Releases the tune; the player can't be used after this. */
	public void close() {
		try {
			player.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}

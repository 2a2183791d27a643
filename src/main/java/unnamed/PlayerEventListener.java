/*
 * Receives events from the player SoundAlert creates; when that player stops or reaches end of
 * media, it starts any queued sound under SoundAlert's lock.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerEventListener implements PlayerListener {
	private PlayerEventListener() {
	}

	public final void playerUpdate(Player p, String event, Object data) {
		SoundAlert.getLock().lock();

		try {
			// Events from a player that has already been replaced fail the identity check and are
			// ignored.
			if (p == SoundAlert.getPlayer() && (event.equals("stopped") || event.equals("endOfMedia"))) {
				SoundAlert.flushPending();
				// Clearing the flag lets the next stopAndQueue stop the new player.
				SoundAlert.setStopping(false);
			}
		} finally {
			SoundAlert.getLock().unlock();
		}
	}

	public PlayerEventListener(PlayerEventListener unused) {
		this();
	}
}

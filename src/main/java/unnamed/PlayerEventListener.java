package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * When the current player stops or reaches the end, starts the queued sound and clears the
 * stopping flag. Events from other players are ignored.
 */
public final class PlayerEventListener implements PlayerListener {
	private PlayerEventListener() {
	}

	public final void playerUpdate(Player p, String event, Object data) {
		dt.getLock().lock();

		try {
			if (p == dt.getPlayer() && (event.equals("stopped") || event.equals("endOfMedia"))) {
				dt.flushPending();
				dt.setStopping(false);
			}
		} finally {
			dt.getLock().unlock();
		}
	}

	public PlayerEventListener(PlayerEventListener unused) {
		this();
	}
}

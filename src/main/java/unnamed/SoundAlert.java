/*
 * Plays alert feedback: vibration, a tone, or a sound resource through one shared player.
 * playAlert maps the alert type to bit flags and picks an output. Sounds go to playSound, which
 * either starts the player or stops the current one and stores the request as pending. When the
 * stop is reported, PlayerEventListener calls flushPending, which closes the old player and starts
 * the stored request. The player, the pending request and the stopping flag are shared statics,
 * and every access to them is guarded by playerLock.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundAlert {
	private static Player player = null;
	private static PlayerListener playerListener = new PlayerEventListener((PlayerEventListener) null);
	private static Semaphore playerLock = new Semaphore("SoundAlert.m_playerLock");
	private static String pendingUrl = null;
	private static String pendingMimeType = null;
	private static boolean pendingVibrate = false;
	private static boolean stopping = false;
	public static Class classRef;

	/**
	 * Types 1, 2 and 3 map to the vibrate (4), beep (8) and sound (16) bits. Any other value
	 * passes through unchanged, so several bits can be combined. For example, 20 asks for a sound
	 * with vibration.
	 */
	public static final void playAlert(int alertType, String url, String mime) {
		if (ProviderHolder.getProvider().isOnline()) {
			return;
		}

		int mapped = mapAlertType(alertType);

		if (mapped == 0) {
			return;
		}

		boolean blocked = ProviderHolder.getProvider().isFavorite();
		// Vibration is forced whenever the provider's isFavorite() or isPending() is true, even if
		// the type lacks bit 4.
		boolean vibrate = blocked || ProviderHolder.getProvider().isPending() || (mapped & 0x4) == 0x4;

		if (!blocked) {
			if ((mapped & 0x10) == 0x10) {
				playSound(url, mime, vibrate);
				// The vibrate request now travels with the sound, so it is cleared here to avoid
				// vibrating twice. The sound bit wins over the beep bit.
				vibrate = false;
			} else if ((mapped & 0x8) == 0x8) {
				playBeep();
			}
		}

		if (vibrate) {
			vibrate2();
		}
	}

	private static void vibrate2() {
		DebugLog.log("Vibration Alert");
		Display display = Display.getDisplay(Config.midlet);
		// vibrate(0) ends any vibration in progress; the second call then vibrates for 600 ms.
		display.vibrate(0);
		display.vibrate(0x258);
	}

	private static int mapAlertType(int alertType) {
		switch (alertType) {
			case 1:
				return 4;
			case 2:
				return 8;
			case 3:
				return 16;
			default:
				return alertType;
		}
	}

	private static void playSound(String url, String mime, boolean vibrate) {
		if (ProviderHolder.getProvider().isOnline()) {
			return;
		}

		playerLock.lock();

		try {
			if (player == null) {
				startPlayer(url, mime, vibrate);
				return;
			}

			stopAndQueue(url, mime, vibrate);
			return;
		} finally {
			playerLock.unlock();
		}
	}

	private static void startPlayer(String url, String mime, boolean vibrate) {
		playerLock.lock();
		try {
			Class cls = SoundAlert.classRef;
			if (cls == null) {
				cls = SoundAlert.class;
				SoundAlert.classRef = cls;
			}
			InputStream inputStream = cls.getResourceAsStream(url);
			// If the resource is missing or the player cannot be created, the catch block below
			// closes and clears any player. The next playSound then starts fresh instead of
			// queuing behind a dead player.
			player = Manager.createPlayer(inputStream, mime);
			player.addPlayerListener(playerListener);
			// The player is realized before its VolumeControl is read.
			player.realize();
			try {
				VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
				int currentVolume = vc.getLevel();
				DebugLog.log(new StringBuffer("Volume level currently: ").append(currentVolume).toString());
				String volumeProp = ((MIDlet) Config.midlet).getAppProperty("umx-sound-volume");
				// Without the app property the volume is 75. A failure to read or apply the volume
				// is only logged, and playback still starts.
				if (volumeProp == null) {
					vc.setLevel(75);
				} else {
					vc.setLevel(Integer.parseInt(volumeProp));
				}
			} catch (Exception e) {
				DebugLog.logErrorWithMessage("Error setting player volume: ", e);
			}
			player.start();
			if (vibrate) {
				vibrate2();
			}
		} catch (Exception e) {
			Exception ex = e;
			DebugLog.logException(e);
			if (player != null) {
				player.close();
				player = null;
			}
		} finally {
			playerLock.unlock();
		}
	}

	private static void playPending() {
		playerLock.lock();
		try {
			if (player != null) {
				// The stopped player is closed even when nothing is pending, so player returns to
				// null and the next playSound starts directly.
				player.close();
				player = null;
			}
			if (pendingUrl != null) {
				startPlayer(pendingUrl, pendingMimeType, pendingVibrate);
				// The pending fields are cleared after the start attempt, whether or not it
				// succeeded.
				pendingUrl = null;
				pendingMimeType = null;
				pendingVibrate = false;
			}
		} finally {
			playerLock.unlock();
		}
	}

	private static void stopAndQueue(String url, String mime, boolean vibrate) {
		playerLock.lock();

		try {
			// Only the first request during playback stops the player. Later ones just overwrite
			// the pending fields, so the last request wins: three alerts in quick succession play
			// only the third.
			if (!stopping && player != null) {
				stopping = true;

				try {
					player.stop();
				} catch (Exception ex) {
					DebugLog.logException(ex);
				}
			}

			pendingUrl = url;
			pendingMimeType = mime;
			pendingVibrate = vibrate;
		} finally {
			playerLock.unlock();
		}
	}

	public static final void playBeep() {
		if (ProviderHolder.getProvider().isOnline()) {
			return;
		}

		// Plays note 72 for 250 ms at volume 80.
		playTone(0x48, 0xfa, 0x50);
	}

	public static final void playTone(int note, int duration, int volume) {
		try {
			Manager.playTone(note, duration, volume);
			DebugLog.log("PLAYED TONE");
		} catch (MediaException ex) {
			DebugLog.logException(ex);
		}
	}

	public static final Semaphore getLock() {
		return playerLock;
	}

	public static final Player getPlayer() {
		return player;
	}

	public static final void flushPending() {
		playPending();
	}

	public static final void setStopping(boolean stopping) {
		SoundAlert.stopping = stopping;
	}
}

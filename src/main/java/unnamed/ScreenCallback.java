package unnamed;

public interface ScreenCallback
{
	/**
	 * Receives the screen widget once it is ready.
	 */
	public void onScreenReady(Widget2 screen);
}

/*
 * Runs a consumer loop that takes items from queue until interrupted. Ready items run as
 * Callbacks; the others are treated as Messages and passed to the PacketHandler registered in
 * handlers under their kind, with unknown kinds dropped. Other exceptions are logged and the loop
 * continues.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The ResponseProcessor is the thread responsible for handling incoming packets.
 */
public final class ResponseProcessor implements Runnable
{

	public BlockingQueue queue;
	public Hashtable handlers;

	public final void run()
	{
		for (;;)
		{
			try
			{
				Activatable ready = (Activatable) queue.take();

				if (ready.isReady())
				{
					Callback callback = (Callback) ready;
					callback.execute();
					continue;
				}

				Message msg = (Message) ready;
				PacketHandler handler = (PacketHandler) handlers.get(msg.kind);

				if (handler != null)
				{
					handler.handle(msg);
				}
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
				break;
			}
			catch (Exception e)
			{
				DebugLog.logAt("Oops! exception caught in ResponseProcessor::runLoop", 21);
				DebugLog.logException(e);
			}
		}
	}
}

/*
 * Plays a multi-frame image by running a background thread that advances a shared frame index and
 * asks for repaints, while painting shows that frame. startAnimation resets the counters and,
 * under the semaphore, starts a thread only if none exists. The thread ends when replaced, when
 * stopAnimation clears the running flag, after the repeat count of loops, or once the view stops
 * showing, and then returns to frame zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedImageView extends SpriteItem
{
   /**
    * Full passes through the frames before the thread exits; at the default of zero the thread
    * ends at once.
    */
   private int m_RepeatCount = 0;
   private int m_FrameCount = 0;
   private int m_LoopIndex = 0;
   private int m_FrameIndex = 0;
   private long m_FrameDelay = 0;
   public boolean m_Running = false;
   private Thread m_AnimationThread = null;
   private Semaphore m_AnimationThreadSemaphore = new Semaphore("AnimatedImageView.AnimationThreadSemaphore");
   
   
   public final void setRepeatCount(int repeatCount)
   {
	   if(repeatCount >= 0)
		   m_RepeatCount = repeatCount;
   }
   
   private void updateFrameCount()
   {
	   BorderedImage image = null;
	   
	   if((image = getImage()) != null)
	   {
		   m_FrameCount = image.getFrameCount();
	   }
   }
   
   public final void startAnimation()
   {
	   m_FrameIndex = 0;
	   m_LoopIndex = 0;
	   updateFrameCount();
	   
	   if(m_FrameCount < 1)
		   return;
	   
	   // Sets a 50 ms minimum per frame, so an unset delay of zero becomes 50.
	   m_FrameDelay = Math.max(50, m_FrameDelay);
	   m_Running = true;
	   
	   m_AnimationThreadSemaphore.lock();
	   
	   try
	   {
		   if(m_AnimationThread == null)
			   m_AnimationThread = new Thread()
			   {
				   public final AnimatedImageView owner = AnimatedImageView.this;
				   
				   public final void run()
				   {
					   try
					   {
						   // Runs until replaced, stopped, all loops played or the view is no longer shown
						   while((this == owner.m_AnimationThread) && owner.m_Running && (owner.m_LoopIndex < owner.m_RepeatCount) && owner.isShowing())
						   {
							   owner.requestRepaint();
							   Thread.sleep(owner.m_FrameDelay);
							   
							   if(owner.m_Running)
							   {
								   owner.m_FrameIndex++;
								   
								   // With 4 frames, index 3 steps to 4, wraps to 0 and counts one
								   // loop.
								   if(owner.m_FrameIndex >= owner.m_FrameCount)
								   {
									   owner.m_FrameIndex = 0;
									   owner.m_LoopIndex++;
								   }
							   }
						   }
					   }
					   catch (Exception e)
					   {
						   DebugLog.log("ImageView animation" + e.getMessage());
					   }
					   finally
					   {
						   // Clears the reference only if it is still this thread, so a newer
						   // thread started meanwhile is kept.
						   owner.m_AnimationThreadSemaphore.lock();
						   
						   try{if(owner.m_AnimationThread == this) owner.m_AnimationThread = null;}
				           finally{owner.m_AnimationThreadSemaphore.unlock();}
						   
						   owner.m_FrameIndex = 0;
						   owner.requestRepaint();
					   }
				   }
			   };
		   
		   m_AnimationThread.start();
	   }
	   finally{m_AnimationThreadSemaphore.unlock();}
   }
   
   public final void setFrameDelay(long ms)
   {
	   if(ms > 0)
		   m_FrameDelay = ms;
   }
   
   public final void paintContent(Graphics graphics, Rect clip_rect)
   {
	   BorderedImage image = null;
	   
	   if((image = getImage()) != null)
	   {
		   if(m_Running)
		   {
			   // Starts a new thread if the old one ended while the flag stayed set; this also
			   // resets the frame and loop counts.
			   if(m_AnimationThread == null)
				   startAnimation();
			   
			   image.setFrame(m_FrameIndex);
		   }
		   
		   image.paint(graphics, 0, 0);
	   }
   }
   
   public final void stopAnimation()
   {
	   m_Running = false;
   }
}

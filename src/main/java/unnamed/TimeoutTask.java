/*
 * Timer task that, when the timer fires, hands its session to Session.onTimeout, which cancels
 * that session's login timer.
 */
package unnamed;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {

    public final Session session;
    
    private TimeoutTask( Session session ) {
        this.session = session;
    }

    public final void run( ) {
    	Session.onTimeout( this.session );
    }

    public TimeoutTask( Session session, TimeoutTask unused ) {
        this( session );
    }
}

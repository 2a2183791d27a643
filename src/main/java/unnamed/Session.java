/*
 * Connects to the chat server over TLS on a background thread started by login, sends the stream
 * header and a plain-auth stanza, then starts a reader thread that feeds an XmppEventHandler. The
 * 90-second timer started in run only cancels itself, through TimeoutTask and onTimeout. The
 * connected flag is guarded by one static lock shared by every instance; setResult marks the
 * session as bound and awaitReady polls for it. disconnect sends a closing header before releasing
 * everything, forceClose releases without telling the server, and both end in closeConnection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SecureConnection;
import javax.microedition.pki.CertificateException;

/**
 * Creates and maintains the secure connection to the chat server.
 * 
 */
public final class Session implements Runnable {

    private SecureConnection connection    = null;
    private StreamWriter writer    = null;
    private XmppStreamReader    reader = null;
    private XmppEventHandler session = null;

    public String userName = null;
    public String result   = null;
    private String password = null;
    /**
     * The address used for the client.
     * (The name@domain string)
     */
    public String address = null;
    /**
     * Addressee of the shared-status get and from/to of the shared-status set: the own bare JID.
     */
    public String probeType = null;
    public String jid = null;

    private String host    = "talk.google.com";
    private TimeoutTask timeoutTask;
    private Timer timer;

    private ImClient  listener   = null;
    private boolean     connected  = false;
    private long        connectStart = 0;
    private long        resultTime = 0;
    public boolean      notifyErrors = true;
    /**
     * Static, so it serializes connects and guards connected across every Session instance.
     */
    private static final Object connectLock = new Object( );

    public Session( ImClient obs ) {
        listener = obs;
        session = new XmppEventHandler( this, listener );
    }

    public Session( final String theHost, ImClient obs ) {

    	this( obs );
        if ( theHost != null ) {
            host = theHost;
        }
    }

    public final void sendPacket( Packet packet ) {
        
        try {
            // Prints a banner with the packet name before each send.
            final String s = "\n--------------\n" + packet.getName( ) + "\n---------------------\n";
            System.out.println( s );
            this.writer.send( packet );
        }
        catch( IOException ioe ){
            // Any send failure, including a missing writer, becomes a connectionError event.
            notifyConnectionError( ioe.getMessage( ) );
        }
        catch( Exception ioe ){
            notifyConnectionError( ioe.getMessage( ) );
        }
    }

    public final void run( ) {
    	// The timeout timer starts before the connect attempt; its task only cancels the timer.
    	startTimeout( );
    	this.connectStart = System.currentTimeMillis( );
    	connect( );
    }
    
    /**
     * Opens the connection and starts the reader.
     */
    private void connect( ) {

        // Always TLS on port 443 of host.
        final String url = "ssl://" + this.host + ":" + "443";

        System.out.println( "Connection.startConnection url=" + url );

        try {
            synchronized( connectLock ) {

                // An existing connection is reused; a new open cancels the timer inside the lock,
                // and the finally block cancels it again on every path.
                if ( this.connection == null ) { 
                    // open the connection
                    this.connection = (SecureConnection)Connector.open( url, Connector.READ_WRITE );
                    cancelTimeout( );
                }
                System.out.println( "Connection.startConnection after" );

                // Marked connected before the streams open; a later failure reaches forceClose,
                // whose closeConnection clears the flag.
                this.connected = true;

                InputStream is = ( (InputConnection) this.connection ).openInputStream( );
                OutputStream os = ( (OutputConnection) this.connection ).openOutputStream( );
                
                // disconnect and forceClose null the handler, so a reconnect builds a new one.
                if ( this.session == null ) {
                    this.session = new XmppEventHandler( this, this.listener );
                }

                // create the writer and reader
                this.writer = new StreamWriter( os );
                this.reader = new XmppStreamReader( is, this.session );
                // The stream header and credentials go out before the reader runs, and running is
                // set before its thread starts.
                sendInitialPackets( );
                enableReader( );
                // start the reader
                ( new Thread( this.reader ) ).start( );
            }
        }
        catch( SecurityException se ){
            // notify error
            se.printStackTrace( );
            forceClose( );
            // Each failure closes everything, suspends the listener and reports code 1 with the
            // exception message.
            this.listener.suspended = true;
            reportError( 1, se.getMessage( ) );
        }
        catch( CertificateException cert ){
            cert.printStackTrace( );
            forceClose( );
            this.listener.suspended = true;
            reportError( 1, cert.getMessage( ) );
        }
        catch( ConnectionNotFoundException cert ){
            cert.printStackTrace( );
            this.listener.suspended = true;
            forceClose( );
            reportError( 1, cert.getMessage( ) );
        }
        catch( IOException ioe ){
            this.listener.suspended = true;
            reportError( 1, ioe.getMessage( ) );
            ioe.printStackTrace( );
            forceClose( );
        }
        catch( Exception ioe ){
            forceClose( );
            this.listener.suspended = true;
            ioe.printStackTrace( );
            reportError( 1, ioe.getMessage( ) );
        }
        finally {
        	cancelTimeout( );
        }
    }

    private void sendInitialPackets( ) {

        sendPacket( new StreamHeader( true ) );
        sendPacket( new PlainAuthStanza( this.userName, this.password ) );
    }

    public final void login( String name, String pass ) {

        // The user name comes from StringUtil2.beforeAt, and address, probeType and jid all become
        // that name at gmail.com.
        this.userName = StringUtil2.beforeAt( name );
        this.address = this.userName + "@" + "gmail.com";
        this.probeType = this.address;
        this.jid = this.address;
        // The password is kept for the auth stanza; the new thread then runs run, which connects
        // in the background.
        this.password = pass;
        (new Thread( this ) ).start( );
    }

    /**
     * Disables the reader.
     */
    public final void pause( ) {
        // Only stops the reader; the connection and writer stay open.
        disableReader( );
    }

    /**
     * Enables reader again
     */
    private void enableReader( ) {
        this.reader.running = true;
    }

    /**
     * Disables reader
     */
    private void disableReader( ) {
    	if ( this.reader != null ) {
    		this.reader.running = false;
    	}
    }

    /**
     * Closes connection with server and cleans up other resources.
     * 
     */
    public final void disconnect( ) {

        // With a writer present, the roster is released and the closing stream header is sent
        // while the writer is still open. The reader is disabled first, so the server's answer to
        // that header, the end of the stream, is not reported as a lost connection.
        disableReader( );
        if ( this.writer != null ) {
            
        	if ( this.session != null ) {
        		this.session.rosterHandler.dispose( );
        	}
        	this.sendPacket( new StreamHeader( false ) );
        }
        try {
            if ( this.writer != null ) {
            	this.writer.close( );
            }
            if ( this.reader != null ) {                                  
                this.reader.stop( );
            }
            if ( this.session != null ) {
            	this.session.release( );
                this.session.release( );
                this.session = null;
            }
        }
        catch( Exception e ) {
            e.printStackTrace( );
        }
        finally {
            // closeConnection runs even if a close step throws, so connected always ends false.
            closeConnection( );
        }
    }

    /**
     * Blocks the calling command until the server has bound the session (setResult), or the
     * connection is gone.
     */
    public final void awaitReady( ) throws InterruptedException {
        // Polls every 200 ms. result is never cleared in this class, so after one success later
        // calls return at once.
        while ( this.result == null && isConnected( ) ) {
            Thread.sleep( 200 );
        }
    }

    /**
     * Closes the connection (closing header included) and returns once it is marked closed.
     */
    public final void waitUntilClosed( ) throws InterruptedException {
        // disconnect clears the connected flag itself, so this loop normally ends on its first
        // check.
        disconnect( );
        while ( isConnected( ) ) {
            Thread.sleep( 100 );
        }
    }

    public final void setResult( String res ) {
        this.resultTime = System.currentTimeMillis( );
        // Whole seconds since run began, truncated: 4500 ms prints 4.
        System.out.println( "result time = " + (this.resultTime  - this.connectStart) / 1000 );
        this.result = res;
    }

    public final void keepAlive( ) {
      // Needs a live handler; after disconnect or forceClose session is null and this throws
      // NullPointerException.
      this.session.start( );
    }

    public final boolean isConnected( ) {

        synchronized( connectLock ) {
            return this.connected;
        }
    }

    public final MessageSender getStateStore( ) {
        return this.session.presenceManager;
    }

    public final PresenceManager getContactStore( ) {
        return this.session.rosterHandler;
    }

    public final ContactManager getChatStore( ) {
        return this.session.mucManager;
    }

    /**
     * The only accessor that returns null instead of failing when the handler has been released.
     */
    public final RosterManager getSettings( ) {
    	return (this.session != null ? this.session.roster : null );
    }
    
    private void startTimeout( ) {    	
     	this.timer = new Timer( );
        this.timeoutTask = new TimeoutTask( this, null );
        // 90000 ms is 90 seconds.
        this.timer.schedule( this.timeoutTask, 90000 );
    }

    /**
     * Cancels the login timer and cleans up the relevant fields.
     */
    private void cancelTimeout( ) {

        // Repeat calls do nothing once the timer is gone.
        if ( this.timer != null ) {
            
        	this.timer.cancel( );
            this.timer = null;
            this.timeoutTask = null;
        }
    }

    /**
     * Closes the secure connection, even after an earlier step failed, and marks the session as
     * not connected.
     */
    private void closeConnection( ) {
        if ( this.connection != null ) {
            try {
                this.connection.close( );
            }
            catch( IOException ioe ) {
                ioe.printStackTrace( );
            }
            // The reference is dropped even if close failed.
            this.connection = null;
        }
        synchronized( connectLock ) {
            this.connected = false;
        }
    }

    /**
     * Closes the connection and releases writer, reader and session
     * without notifying the server.
     */
    public final void forceClose( ) {

        try {

            disableReader( );

            if ( this.writer != null ) {
            	this.writer.close( );
            }
            if ( this.reader != null ) {                                  
                this.reader.stop( );
            }
            // writer is nulled so a later disconnect sends no closing header.
            this.writer = null;
            if ( this.session != null ) {
            	this.session.rosterHandler.dispose( );
                this.session.release( );
                this.session = null;
            }
        }
        catch ( Exception e ) {
            e.printStackTrace( );
        }
        finally {
            closeConnection( );
        }
    }

    /**
     * One of the error handler methods
     */
    public final void reportError( int errorCode, String errorMessage ) {

        // With notifyErrors off the error is not shown; the status handler is resumed instead.
        if ( this.notifyErrors ) {
            this.listener.statusHandler.submitCodeLogged( errorCode, errorMessage );
        }
        else {
            this.listener.statusHandler.resume( );
        }
    }

    public final void notifyConnectionError( String errorMessage ) {
    	
    	Message evt;
        
    	( evt = new Message( ) ).kind = "connectionError";
        // The event carries only its kind; errorMessage is not forwarded.
        evt.payload = null;
        this.listener.enqueueResponse( evt );
    }

    public static final void onTimeout( Session session ) {
    	// Called by TimeoutTask when the 90-second timer fires; it only cancels the timer and
    	// leaves a connect in progress running.
    	session.cancelTimeout( );
    }
}

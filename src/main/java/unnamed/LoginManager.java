/*
 * Turns login-stage requests into packets on one Session: a bind with resource "Mobile", an IQ set
 * and a stream header. logout pauses the session before disconnecting it.
 */
package unnamed;

public final class LoginManager {
    private Session connection;

    public LoginManager(Session talkConnection) {
        this.connection = talkConnection;
    }

    public final void sendAvailable() {
        this.connection.sendPacket(new BindRequest(IqType.SET, null, "Mobile"));
    }

    public final void sendIqSet() {
        this.connection.sendPacket(new IqRequest(IqType.SET));
    }

    public final void sendPing() {
        this.connection.sendPacket(new StreamHeader(true));
    }

    public final void logout() {
        this.connection.pause();
        this.connection.disconnect();
    }

    public final void onXmppError() {
        System.out.println("LoginManager.onXMPPError");
    }

    public final void login(String str) {
        this.connection.setResult(str);
    }

    /**
     * After this call, every other method throws NullPointerException.
     */
    public final void releaseConnection() {
        this.connection = null;
    }
}

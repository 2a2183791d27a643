/*
 * Signs a second account in over its own TLS socket, then lets a test write raw stanzas and wait
 * for regular expressions in the text that comes back. The constructor starts a daemon reader
 * thread that appends every decoded chunk to one shared buffer and wakes any waiter. expect scans
 * that buffer from the end of the previous match, so calls consume replies in order. Sign-in is a
 * fixed sequence of send and expect pairs: SASL PLAIN, stream restart, resource bind, roster
 * fetch.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The other account in a test: a plain XMPP client on its own TLS socket to the server stand-in,
 * signed in with a resource of its own. It sends raw stanzas and waits for patterns in what it
 * receives.
 */
final class XmppPeer {
    /** The domain the client's stream header names. */
    static final String DOMAIN = domain();
    /** The namespace of the shared-status query, as the client writes it. */
    static final String SHARED_STATUS = xmlns(new StatusQuery().getName());

    final String user;
    private final OutputStream out;
    /**
     * All text read so far, never trimmed; it is also the monitor that the reader thread and
     * expect share.
     */
    private final StringBuffer received = new StringBuffer();
    /**
     * Offset in received just past the last match; only expect reads or moves it.
     */
    private int seen = 0;

    XmppPeer(String user, String password) throws Exception {
        this.user = user;
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String auth) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String auth) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(GimHost.jadProperty("umx-server-host"), 443);
        out = socket.getOutputStream();
        final InputStream in = socket.getInputStream();
        Thread reader = new Thread() {
            public void run() {
                byte[] b = new byte[8192];
                int n;
                try {
                    // read returns -1 at end of stream, which ends the thread; a closed socket
                    // ends it through the exception.
                    while ((n = in.read(b)) > 0) {
                        synchronized (received) {
                            received.append(new String(b, 0, n, "UTF-8"));
                            received.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // the socket closed
                }
            }
        };
        // Daemon, so an open connection does not keep the JVM running after the tests.
        reader.setDaemon(true);
        reader.start();
        String header = "<stream:stream to='" + DOMAIN + "' xmlns='jabber:client'"
            + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
        // SASL PLAIN message: NUL, user, NUL, password, base64-encoded.
        String plain = java.util.Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes("UTF-8"));
        send(header + "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
        expect("<success");
        // After success the stream restarts with a new header, and its features are expected to
        // offer bind.
        send(header);
        expect("<bind");
        send("<iq id='bind1' type='set'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>peer</resource></bind></iq>");
        // Matching the id ties the wait to this request's reply rather than to any earlier stanza.
        expect("id='bind1'");
        send("<iq id='roster1' type='get'><query xmlns='jabber:iq:roster'/></iq>");
        expect("id='roster1'");
    }

    /**
     * For example, jid("bob") gives "bob@" followed by DOMAIN.
     */
    static String jid(String user) {
        return user + "@" + DOMAIN;
    }

    void send(String xml) throws IOException {
        out.write(xml.getBytes("UTF-8"));
        out.flush();
    }

    /** Waits up to 10 s for the pattern in what arrived after the last match, and returns the match. */
    String expect(String regex) throws Exception {
        // DOTALL lets . span line breaks inside stanzas.
        Pattern p = Pattern.compile(regex, Pattern.DOTALL);
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                Matcher m = p.matcher(received);
                // Searching from seen skips text already matched: with "ab<success/>" and seen 0,
                // "<success" ends at 10, so the next expect starts there.
                if (m.find(seen)) {
                    seen = m.end();
                    return m.group();
                }
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) {
                    // Shows at most the last 2000 characters, and never text before seen.
                    throw new AssertionError(user + " did not receive " + regex + "; got: "
                        + received.substring(Math.max(seen, received.length() - 2000)));
                }
                // wait releases the lock so the reader can append; its notifyAll or the remaining
                // timeout wakes this loop to try again.
                received.wait(wait);
            }
        }
    }

    private static String xmlns(String xml) {
        // Takes the first single-quoted xmlns value, e.g. "<query xmlns='a:b'/>" gives "a:b"; with
        // no match, group throws IllegalStateException and class initialization fails.
        Matcher m = Pattern.compile("xmlns='([^']+)'").matcher(xml);
        m.find();
        return m.group(1);
    }

    private static String domain() {
        // Same approach for the double-quoted to attribute in the stream header's text.
        Matcher m = Pattern.compile("to=\"([^\"]+)\"").matcher(new StreamHeader(true).getName());
        m.find();
        return m.group(1);
    }
}

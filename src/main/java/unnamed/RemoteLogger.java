/*
 * Collects log lines and optional binary data in static buffers and posts them as one HTTP POST to
 * the URL in the "umx-remote-log-url" app property. log appends under logLock, capping each entry
 * at 400 characters or bytes and skipping appends once a buffer has reached 1500. When a buffer
 * passes 1000, 60 s have elapsed, or a flush is forced, it builds pendingPost from a device header
 * plus the buffers and calls postRemoteLog; otherwise it schedules one delayed timer flush.
 * postRemoteLog sends from its own thread under postLock and counts consecutive failures, setting
 * DebugLog.remoteLevel to 0 after more than three.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.midlet.MIDlet;

public final class RemoteLogger
{
    private static StringBuffer logBuffer;
    private static byte[] postBuffer;
    private static String pendingPost;
    private static long lastFlushTime;
    private static int retryCount;
    private static Semaphore logLock;
    private static Semaphore postLock;
    private static String userAgent;
    private static String skuCode;
    private static String sourceId;
    private static DialogListener flushTask;
    
    private RemoteLogger() {
    }
    
    /**
     * Builds newline-terminated key=value lines mfl0 to mfl9 from the SKU code, MIDlet-Version,
     * the provider's user name, model and platform, the umx-platform property and extra info; an
     * absent app property appears as "null" through StringBuffer.append.
     */
    private static String buildHeader() {
        return new StringBuffer("mfl0=").append(RemoteLogger.skuCode).append("\n").append("mfl1=").append(((MIDlet)Config.midlet).getAppProperty("MIDlet-Version")).append("\n").append("mfl3=").append(ProviderHolder.getProvider().getUserName()).append("\n").append("mfl6=").append(ProviderHolder.getProvider().getModel()).append("\n").append("mfl7=").append(ProviderHolder.getProvider().getPlatform()).append("\n").append("mfl8=").append(((MIDlet)Config.midlet).getAppProperty("umx-platform")).append("\n").append("mfl9=").append(ProviderHolder.getProvider().getExtraInfo()).append("\n").toString();
    }
    
    /**
     * A null message is ignored, but an empty one still adds a lone newline entry. logLock is held
     * from here until the end of the method.
     */
    public static final void log(final String message, final byte[] data, final boolean withTimestamp, final boolean forceFlush) {
        if (message == null) {
            return;
        }
        RemoteLogger.logLock.lock();
        if (RemoteLogger.logBuffer == null) {
            RemoteLogger.logBuffer = new StringBuffer(1000);
        }
        final long currentTimeMillis = System.currentTimeMillis();
        boolean flush = forceFlush;
        // The first call starts the 60-second flush window.
        if (RemoteLogger.lastFlushTime == 0L) {
            RemoteLogger.lastFlushTime = currentTimeMillis;
        }
        // Both lengths are measured before appending, so the 1500 cap checks the earlier size: a
        // buffer at 1499 can still grow by one entry to about 1900.
        final int logLength = RemoteLogger.logBuffer.length();
        int dataLength = 0;
        if (RemoteLogger.postBuffer != null) {
            dataLength = RemoteLogger.postBuffer.length;
        }
        String dateTime = null;
        if (withTimestamp) {
            dateTime = ByteUtils.formatDateTime(currentTimeMillis);
        }
        int entryLength;
        // Longer messages are cut to their first 400 characters; a 1000-character message keeps
        // only characters 0 to 399.
        if ((entryLength = message.length()) > 400) {
            entryLength = 400;
        }
        if (logLength < 1500) {
            if (withTimestamp) {
                RemoteLogger.logBuffer.append(new StringBuffer("\n").append(dateTime).append(":").append(message.substring(0, entryLength)).toString());
            }
            else {
                RemoteLogger.logBuffer.append(new StringBuffer("\n").append(message.substring(0, entryLength)).toString());
            }
        }
        // Data is handled like text: at most 400 bytes, prefixed with a newline and the optional
        // timestamp as bytes in the platform default encoding.
        if (data != null && dataLength < 1500) {
            byte[] entryData = data;
            if (data.length > 400) {
                entryData = ByteUtils.copyPrefix(data, 400);
            }
            byte[] entry;
            if (withTimestamp) {
                final String prefix = new StringBuffer("\n").append(dateTime).append(":").toString();
                entry = ByteUtils.concat(prefix.getBytes(), entryData);
            }
            else {
                entry = ByteUtils.concat("\n".getBytes(), entryData);
            }
            RemoteLogger.postBuffer = ByteUtils.concat(RemoteLogger.postBuffer, entry);
        }
        final int newLogLength = RemoteLogger.logBuffer.length();
        int newDataLength = 0;
        if (RemoteLogger.postBuffer != null) {
            newDataLength = RemoteLogger.postBuffer.length;
        }
        final long elapsed;
        // A flush triggers on age or size; for example, a text buffer at 1050 characters flushes
        // even 5 s after the previous one. The window restarts from this call's start time whether
        // or not a post actually starts.
        if ((elapsed = System.currentTimeMillis() - RemoteLogger.lastFlushTime) > 60000L || newLogLength > 1000 || newDataLength > 1000) {
            flush = true;
            RemoteLogger.lastFlushTime = currentTimeMillis;
        }
        if (flush) {
            int pendingLength = 0;
            if (RemoteLogger.logBuffer != null) {
                pendingLength = RemoteLogger.logBuffer.length();
            }
            // A post starts only when text is buffered, no earlier post is waiting to be sent, and
            // postLock is obtained through tryLock; otherwise the buffers keep their content
            // (within the caps) for a later attempt.
            if (pendingLength > 0 && RemoteLogger.pendingPost == null && RemoteLogger.postLock.tryLock()) {
                try {
                    byte[] bytes = null;
                    // With binary data present, "mfl12=" ends the text part and the raw bytes
                    // follow it directly.
                    if (RemoteLogger.postBuffer != null && RemoteLogger.postBuffer.length != 0) {
                        RemoteLogger.pendingPost = new StringBuffer(String.valueOf(buildHeader())).append("mfl11=").append(RemoteLogger.logBuffer.toString()).append("mfl12=").toString();
                        bytes = ByteUtils.concat(RemoteLogger.pendingPost.getBytes(), RemoteLogger.postBuffer);
                    }
                    else {
                        RemoteLogger.pendingPost = new StringBuffer(String.valueOf(buildHeader())).append("mfl11=").append(RemoteLogger.logBuffer.toString()).toString();
                        bytes = RemoteLogger.pendingPost.getBytes();
                    }
                    // Both buffers are emptied once copied, so each entry goes into one post only.
                    RemoteLogger.logBuffer.delete(0, pendingLength);
                    if (RemoteLogger.postBuffer != null) {
                        RemoteLogger.postBuffer = null;
                    }
                    RemoteLogger.pendingPost = Bytes.toStringFromBytes(bytes);
                    // The sender thread first acquires postLock, which this thread holds until the
                    // finally block below, so the send cannot start before the post is fully
                    // built.
                    postRemoteLog();
                }
                catch (Exception ex) {
                    DebugLog.logException(ex);
                }
                finally {
                    RemoteLogger.postLock.unlock();
                }
            }
        }
        else if (RemoteLogger.flushTask == null) {
            // Delayed flush in case no further entries arrive
            RemoteLogger.flushTask = new DialogListener() {
                // flushTask is cleared first so the next log call can schedule another. The
                // callback acts only when at least 59 s have passed since the last flush, just
                // under the 60 s trigger; otherwise it does nothing and leaves the buffers for
                // later log calls.
                public final void runMethod(final int id) {
                    setFlushTask(null);
                    if (System.currentTimeMillis() - getLastFlushTime() >= 59000L) {
                        // A post left by a failed send is sent again; else the buffered entries
                        // are moved into a new post.
                        if (getPendingPost() != null) {
                            postRemoteLog();
                        }
                        else {
                            // The empty message appends one newline before the forced flush.
                            RemoteLogger.log("", null, false, true);
                        }
                    }
                }
            };
            // Delays until the 60-second window would end, at least 2 s: 45000 ms elapsed gives
            // 15000, and 59500 gives 2000.
            final long delay = Math.max(2000L, 60000L - elapsed);
            Config.timer.scheduleCallback(RemoteLogger.flushTask, 0, delay);
        }
        RemoteLogger.logLock.unlock();
    }
    
    public static final void acquirePostLock() {
        RemoteLogger.postLock.lock();
    }
    
    public static final void releasePostLock() {
        RemoteLogger.postLock.unlock();
    }
    
    /**
     * Each call starts a new thread, and every thread blocks on postLock, so posts go out one at a
     * time. With nothing pending, the thread just releases the lock.
     */
    public static final void postRemoteLog() {
        new Thread("NetworkUtils.postRemoteLog()") {
            public final void run() {
                RemoteLogger.acquirePostLock();
                if (getPendingPost() == null || getPendingPost().length() == 0) {
                    RemoteLogger.releasePostLock();
                    return;
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                HttpConnection httpConnection = null;
                boolean failed = false;
                final int length = getPendingPost().length();
                try {
                    (httpConnection = (HttpConnection)Connector.open(((MIDlet)Config.midlet).getAppProperty("umx-remote-log-url"), 3, true)).setRequestMethod("POST");
                    // Content-Length is the character count of pendingPost taken before sending;
                    // the Connector mode 3 opened above is READ_WRITE with timeouts enabled.
                    httpConnection.setRequestProperty("Content-Length", new StringBuffer(String.valueOf(length)).toString());
                    httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConnection.setRequestProperty("User-Agent", RemoteLogger.getUserAgent());
                    final String appProperty;
                    // X-CRID is sent only when the carrier route property has text.
                    if (StringUtil.hasText(appProperty = ((MIDlet)Config.midlet).getAppProperty("umx-carrier_route_id"))) {
                        httpConnection.setRequestProperty("X-CRID", appProperty);
                    }
                    final String sourceId;
                    final int index;
                    // Only the part before the first '@' is sent, so "name@host" becomes "name";
                    // an id starting with '@' or having none is sent whole, and a null id throws
                    // here and counts as a failure.
                    if ((index = (sourceId = getSourceId()).indexOf(64)) > 0) {
                        httpConnection.setRequestProperty("x-src", sourceId.substring(0, index));
                    }
                    else {
                        httpConnection.setRequestProperty("x-src", sourceId);
                    }
                    (outputStream = ((OutputConnection)httpConnection).openOutputStream()).write(getPendingPost().getBytes());
                    // pendingPost is cleared right after the body is written, before the response
                    // is checked, so a non-200 reply or a later read error does not resend this
                    // post. Only failures before this point leave it for the timer callback to
                    // send again.
                    RemoteLogger.setPendingPost(null);
                    if (httpConnection.getResponseCode() != 200) {
                        failed = true;
                    }
                    inputStream = ((InputConnection)httpConnection).openInputStream();
                    final int contentLength;
                    // With no known length, the body is read to the end one byte at a time and
                    // discarded, and the finally block still runs; otherwise exactly contentLength
                    // bytes are read.
                    if ((contentLength = (int)((ContentConnection)httpConnection).getLength()) <= 0) {
                        final StringBuffer sb = new StringBuffer(50);
                        int read;
                        while ((read = inputStream.read()) != -1) {
                            sb.append((char)read);
                        }
                        return;
                    }
                    int offset = 0;
                    final byte[] array = new byte[contentLength];
                    int read = 0;
                    while (offset != contentLength && read != -1) {
                        read = inputStream.read(array, offset, contentLength - offset);
                        offset += read;
                    }
                }
                catch (IOException ex) {
                    DebugLog.logException(ex);
                    failed = true;
                }
                catch (Exception ex2) {
                    DebugLog.logException(ex2);
                    failed = true;
                }
                finally {
                    // Success resets the count to 0. Four failures in a row bring it to 4, which
                    // is above 3 and turns remote logging off.
                    if (failed) {
                        setRetryCount(getRetryCount() + 1);
                    }
                    else {
                        setRetryCount(0);
                    }
                    if (getRetryCount() > 3) {
                        DebugLog.remoteLevel = 0;
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ex3) {
                            DebugLog.logException(ex3);
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        }
                        catch (IOException ex4) {
                            DebugLog.logException(ex4);
                        }
                    }
                    if (httpConnection != null) {
                        try {
                            ((Connection)httpConnection).close();
                        }
                        catch (IOException ex5) {
                            DebugLog.logException(ex5);
                        }
                    }
                    // postLock is released on every path, including failures and the early return.
                    RemoteLogger.releasePostLock();
                }
            }
        }.start();
    }
    
    /**
     * Built once and cached as "Description/Version (model; firmware; platform;
     * Profile/Configuration)".
     */
    public static final String getUserAgent() {
        if (RemoteLogger.userAgent == null) {
            final StringBuffer sb;
            (sb = new StringBuffer()).append(((MIDlet)Config.midlet).getAppProperty("MIDlet-Description"));
            sb.append("/");
            sb.append(((MIDlet)Config.midlet).getAppProperty("MIDlet-Version"));
            sb.append(" (");
            final DeviceInfo provider = ProviderHolder.getProvider();
            sb.append(provider.getModel());
            sb.append("; ");
            sb.append(provider.getFirmware());
            sb.append("; ");
            sb.append(provider.getPlatform());
            sb.append("; ");
            sb.append(((MIDlet)Config.midlet).getAppProperty("MicroEdition-Profile"));
            sb.append("/");
            sb.append(((MIDlet)Config.midlet).getAppProperty("MicroEdition-Configuration"));
            sb.append(")");
            RemoteLogger.userAgent = sb.toString();
        }
        return RemoteLogger.userAgent;
    }
    
    /**
     * Encodes the string's bytes in the platform default encoding. Letters, digits and "-_.~" are
     * kept, a space becomes '+', and every other byte becomes %XX in uppercase hex; for example,
     * "a b&" gives "a+b%26". Null returns null.
     */
    public static final String urlEncode(final String s) {
        if (s == null) {
            return null;
        }
        final byte[] bytes = s.getBytes();
        final StringBuffer sb = new StringBuffer();
        for (int length = bytes.length, i = 0; i < length; ++i) {
            final char c = (char)(0xFF & bytes[i]);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append(c);
            }
            else if (c == ' ') {
                sb.append('+');
            }
            else {
                // Each nibble from 0 to 15 maps to '0'+n below 10 and to 'A'+n-10 otherwise: byte
                // 0xC3 has high 12, giving 'C', and low 3, giving '3'.
                final char high = (char)(c >>> 4);
                sb.append('%');
                if (high < '\n') {
                    sb.append((char)(48 + high));
                }
                else {
                    sb.append((char)(65 + high - 10));
                }
                final char low;
                if ((low = (char)(c % '\u0010')) < '\n') {
                    sb.append((char)(48 + low));
                }
                else {
                    sb.append((char)(65 + low - 10));
                }
            }
        }
        return sb.toString();
    }
    
    public static final void setFlushTask(final DialogListener flushTask) {
        RemoteLogger.flushTask = flushTask;
    }
    
    public static final long getLastFlushTime() {
        return RemoteLogger.lastFlushTime;
    }
    
    public static final String getPendingPost() {
        return RemoteLogger.pendingPost;
    }
    
    public static final int getRetryCount() {
        return RemoteLogger.retryCount;
    }
    
    public static final void setRetryCount(final int retryCount) {
        RemoteLogger.retryCount = retryCount;
    }
    
    public static final String getSourceId() {
        return RemoteLogger.sourceId;
    }
    
    public static final void setPendingPost(final String pendingPost) {
        RemoteLogger.pendingPost = pendingPost;
    }
    
    static {
        RemoteLogger.logBuffer = null;
        RemoteLogger.postBuffer = null;
        RemoteLogger.pendingPost = null;
        RemoteLogger.lastFlushTime = 0L;
        RemoteLogger.retryCount = 0;
        RemoteLogger.logLock = new Semaphore("remote.logger");
        RemoteLogger.postLock = new Semaphore("remote.logger.postData");
        RemoteLogger.userAgent = null;
        RemoteLogger.skuCode = "SKU";
        // The source id is read once, at class load, from the provider's user name.
        RemoteLogger.sourceId = ProviderHolder.getProvider().getUserName();
        RemoteLogger.flushTask = null;
    }
}

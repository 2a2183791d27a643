package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes serialized stanzas to the connection's output stream as UTF-8, flushing after each one.
 */
public final class StreamWriter {
    private OutputStream out;

    public StreamWriter(OutputStream out) {
        this.out = out;
    }

    public final void send(Packet packet) throws IOException {
        this.out.write(packet.getName().getBytes("UTF-8"));
        this.out.flush();
    }

    public final void close() throws IOException {
        if (this.out != null) {
            this.out.close();
            this.out = null;
        }
    }
}

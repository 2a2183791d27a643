/*
 * Stand-in for the remote log collector that RemoteLogger posts its buffer to (test receiver only):
 * a small HTTP server that takes each POST on the path of the JAD's umx-remote-log-url, prints the
 * request line, the User-Agent, X-CRID and x-src headers and the body to standard output, followed
 * by a line "--end--", and answers with the given status code and an empty body. The client sends
 * the body base64-encoded (the mfl0.. fields, one "name=value" a line, the log text in mfl11), so
 * the receiver prints it decoded; a body that is not base64 is printed as it came.
 *
 * Usage: java stubs/logsink/LogSink.java [host] [port] [status]
 *   defaults: 127.0.0.1 8731 200 (the host and port of umx-remote-log-url in src/main/jad/GIM.jad).
 * Prints "listening" once it accepts requests. Stop it with Ctrl-C or by ending its process.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

public class LogSink {
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8731;
        final int status = args.length > 2 ? Integer.parseInt(args[2]) : 200;
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = x.getRequestBody();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0;) {
                    body.write(b, 0, n);
                }
                synchronized (System.out) {
                    System.out.println(x.getRequestMethod() + " " + x.getRequestURI());
                    for (String h : new String[] {"User-Agent", "X-CRID", "x-src"}) {
                        if (x.getRequestHeaders().containsKey(h)) {
                            System.out.println(h + ": " + x.getRequestHeaders().getFirst(h));
                        }
                    }
                    System.out.println();
                    String text = body.toString("UTF-8");
                    try {
                        text = new String(Base64.getMimeDecoder().decode(text), "UTF-8");
                    } catch (IllegalArgumentException e) {
                        // not base64: printed as it came
                    }
                    System.out.println(text);
                    System.out.println("--end--");
                    System.out.flush();
                }
                x.sendResponseHeaders(status, -1);
                x.close();
            }
        });
        server.start();
        System.out.println("listening");
        System.out.flush();
    }
}

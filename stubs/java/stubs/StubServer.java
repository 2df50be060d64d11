// Life cycle shared by the stand-ins in this folder: an HTTP server on 127.0.0.1 whose requests
// run on daemon threads, so a test's JVM can end while it is still up.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class StubServer {

    private final HttpServer server;
    private final ExecutorService pool;

    /** Starts serving on 127.0.0.1:port; port 0 picks any free port. */
    StubServer(int port, String threadName, HttpHandler handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", handler);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The host a proxy-form request names, else the Host header's. */
    static String host(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        return host != null ? host : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
    }

    /** Answers with the body (none for HEAD or an empty body) under the given content type. */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** For main: reports the port and serves until the process is ended. */
    static void serveForever(StubServer stub) throws InterruptedException {
        System.out.println(stub.getClass().getSimpleName() + " listening on 127.0.0.1:" + stub.port());
        Thread.currentThread().join();
    }
}

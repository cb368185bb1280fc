/*
 * Stand-in for the app's outside servers: serves, on loopback only, the podcast feed and its audio
 * files, the photo feed and its images, and the web and video pages, from the files under
 * stubs/server/files, and a live radio station at /radio/live (IcyStream). The resources that
 * name these URLs point at it (http://127.0.0.1:18086/).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer implements HttpHandler {
    /** The port the app's resources name. */
    public static final int PORT = 18086;
    /** Paths under this prefix serve the same file slowly, in small chunks (to cancel a download). */
    public static final String SLOW_PREFIX = "/slow";

    private static final Map<String, String> TYPES = new HashMap<String, String>();
    static {
        TYPES.put("xml", "application/rss+xml");
        TYPES.put("rss", "application/rss+xml");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("html", "text/html");
        TYPES.put("txt", "text/plain");
        TYPES.put("pls", "audio/x-scpls");
        TYPES.put("m3u", "audio/x-mpegurl");
    }

    private static HttpServer server;
    private final File root;

    private StubServer(File root) {
        this.root = root;
    }

    /**
     * Starts the server on loopback at PORT, serving the files under root, unless it already runs
     * (in this process or another). Returns the base URL.
     */
    public static synchronized String start(File root) throws IOException {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
                s.createContext("/", new StubServer(root.getAbsoluteFile()));
                s.createContext("/radio/live", new IcyStream("Mivorio Radio", "Talk", "Mivorio Radio - Morning Show"));
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
                server = s;
            } catch (BindException alreadyRunning) {
                // another copy serves the same files on this port
            }
        }
        return baseUrl();
    }

    /** Starts the server on the files of this checkout (stubs/server/files under the working folder). */
    public static String start() throws IOException {
        return start(new File(System.getProperty("stub.server.files", "stubs/server/files")));
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT;
    }

    /** Serves an extra path with its own handler (a test's or another stand-in's). */
    public static synchronized void handle(String path, HttpHandler handler) throws IOException {
        start();
        if (server != null) {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException notThere) {
                // first registration
            }
            server.createContext(path, handler);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean slow = path.startsWith(SLOW_PREFIX + "/");
        if (slow) {
            path = path.substring(SLOW_PREFIX.length());
        }
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            byte[] body = ("Not found: " + path).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        String name = file.getName();
        String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        byte[] body = Files.readAllBytes(file.toPath());
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            if (slow) {
                for (int offset = 0; offset < body.length; offset += 1024) {
                    out.write(body, offset, Math.min(1024, body.length - offset));
                    out.flush();
                    Thread.sleep(50);
                }
            } else {
                out.write(body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException clientGone) {
            // the client closed the connection (a cancelled download)
        } finally {
            exchange.close();
        }
    }

    /** Serves the files until the process is stopped. */
    public static void main(String[] args) throws Exception {
        System.out.println("Serving " + start(new File(args.length > 0 ? args[0] : "stubs/server/files")));
        Thread.currentThread().join();
    }
}

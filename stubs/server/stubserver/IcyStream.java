/*
 * Part of the server stand-in (see StubServer): a live stream with ICY metadata, as a radio
 * station serves it to a player that asks for metadata (Icy-MetaData: 1): the icy-* headers, then
 * audio with a metadata block after every icy-metaint bytes. Register it with
 * StubServer.handle(path, new IcyStream(...)).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public final class IcyStream implements HttpHandler {
    private static final int META_INTERVAL = 1024;

    private final String name;
    private final String genre;
    private final String title;

    public IcyStream(String name, String genre, String title) {
        this.name = name;
        this.genre = genre;
        this.title = title;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", name);
        exchange.getResponseHeaders().set("icy-genre", genre);
        if (metadata) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        // A metadata block is its length in 16-byte units, then the text padded with zeros.
        byte[] text = ("StreamTitle='" + title + "';StreamUrl='';").getBytes("UTF-8");
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            // a few seconds of the stream; the client hangs up when it has what it wants
            for (int i = 0; i < 4; i++) {
                out.write(new byte[META_INTERVAL]);
                if (metadata) out.write(block);
                out.flush();
            }
        } catch (IOException clientGone) {
            // the player closed the connection
        } finally {
            exchange.close();
        }
    }
}

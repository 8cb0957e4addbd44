/*
 * Stand-in for the feed-list server and the news portals, which can't be reached here: one small
 * HTTP server that answers as the proxy the app's JVM is pointed at (http.proxyHost and
 * http.proxyPort), so every URL in the code stays as written. A request for http://host/path is
 * answered with the file host/path under the first served folder that has it.
 */
package feedsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FeedSiteServer {

    private final HttpServer server;
    private final File[] folders;

    /** Serves the folders, the first one first, and points this JVM's HTTP proxy at them. */
    public FeedSiteServer(File... folders) throws IOException {
        this.folders = folders;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        File file = null;
        for (int i = 0; file == null && i < folders.length; i++) {
            File candidate = new File(new File(folders[i], host), uri.getPath());
            file = candidate.isFile() ? candidate : null;
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".xml") ? "application/rss+xml; charset=utf-8" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

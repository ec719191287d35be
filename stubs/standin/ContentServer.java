/*
 * Stand-in for the Drive host that serves the content updates (not reached from this build): a small
 * HTTP server on this machine. A GET of any path with "?id=NAME" answers with the file NAME in the
 * served folder, or 404. CustomContentStatus fetches from it when the system property
 * contentUpdateURL is set to http://localhost:PORT/uc?export=download&id=
 *
 * By hand: java -cp target/classes standin.ContentServer [folder [port]]
 * (defaults: stubs/content-update and 8123). That folder holds the header, named by the id the code
 * gives (CustomContentStatus.HEADER_NAME), and update2: res/raw/simple encoded by the code's own
 * CustomManager.simpleEncode(19), keyed by R.string.privacypolicy (re-make it if either changes).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ContentServer {

    private final HttpServer server;

    /** Serves folder on localhost at port (0 picks a free one). */
    public ContentServer(Path folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String id = null;
            for (String part : query == null ? new String[0] : query.split("&")) {
                if (part.startsWith("id=")) {
                    id = part.substring(3);
                }
            }
            Path file = id == null || id.contains("/") ? null : folder.resolve(id);
            byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The address prefix to put in contentUpdateURL: the file id is appended to it. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/uc?export=download&id=";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Paths.get(args.length > 0 ? args[0] : "stubs/content-update"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8123);
        System.out.println("Serving content updates: -DcontentUpdateURL=" + server.url());
    }
}

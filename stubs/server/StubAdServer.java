/*
 * Stand-in for the ad server and the engine's config server (ad services, not rebuilt here).
 * An HTTP server on 127.0.0.1 at a free port that answers GET requests from the data files beside
 * it (stubs/server/data) and records every request it gets.
 * A request for /a/b?k1=v1&k2=v2 is answered by, in this order: the file data/a/b itself,
 * data/a/b/v1.json, data/a/b/v2.json, ..., then data/a/b.json; else 404.
 * In a .json answer "{server}" stands for this server's base URL (media, tracking and click links).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubAdServer {

    private final File root;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubAdServer() throws IOException {
        this(new File("stubs/server/data"));
    }

    public StubAdServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request so far, as "/path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        File file = find(path, query);
        byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
        String name = file == null ? "" : file.getName();
        if (name.endsWith(".json")) {
            body = new String(body, "UTF-8").replace("{server}", url()).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream");
        exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File find(String path, String query) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        File base = new File(root, path);
        if (base.isFile()) {
            return base;
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
                File file = new File(base, value + ".json");
                if (!value.isEmpty() && !value.contains("/") && file.isFile()) {
                    return file;
                }
            }
        }
        File json = new File(base.getPath() + ".json");
        return json.isFile() ? json : null;
    }
}

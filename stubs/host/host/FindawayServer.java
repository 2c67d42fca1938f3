// Stand-in for the Findaway audio service that the audio-engine SDK (io.audioengine.mobile) talks to, on the
// test class path only: an HTTP server on 127.0.0.1 (port: system property host.findaway.port, default any free
// port), started once per JVM by the core's stand-in before the SDK starts. It sets the SDK's settings
// audioengine.endPoint and audioengine.metricsEndPoint to itself and answers, from the seed (stubs/host/core-data.json:
// the product whose engineData book_id is the book, its licence "findawayLicence" and its chapter rows with
// partNumber, chapterNumber, duration and fileUrl on the media server):
//   POST /v4/audiobooks/<book>/playlists  the book's playlist for a licence (401 without a session, 403 for
//                                          another licence, 404 for an unknown book)
//   GET  /v4/audiobooks/<book>             the book with its chapters
//   POST /metrics/v4/listened              listening metrics: taken
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FindawayServer {
    public static final String PORT_PROPERTY = "host.findaway.port";
    public static final String ENDPOINT_PROPERTY = "audioengine.endPoint";
    public static final String METRICS_ENDPOINT_PROPERTY = "audioengine.metricsEndPoint";
    private static final Pattern PLAYLIST = Pattern.compile("/v4/audiobooks/([^/]+)/playlists");
    private static final Pattern BOOK = Pattern.compile("/v4/audiobooks/([^/]+)");

    private FindawayServer() {}

    /** Starts the server once per JVM (the SDK's setting tells whether it runs) and points the SDK at it. */
    public static synchronized void start() {
        if (System.getProperty(ENDPOINT_PROPERTY) != null) return;
        HttpServer server = MediaServer.serve("findaway server", Integer.getInteger(PORT_PROPERTY, 0), FindawayServer::handle);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        System.setProperty(METRICS_ENDPOINT_PROPERTY, address + "/metrics/v4/");
        System.setProperty(ENDPOINT_PROPERTY, address + "/v4/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            int[] status = {200};
            JSONObject answer;
            try {
                answer = answer(exchange, status);
            } catch (Exception e) {
                status[0] = 500;
                answer = message(String.valueOf(e.getMessage()));
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The answer to a request; status[0] takes its HTTP status. */
    private static JSONObject answer(HttpExchange exchange, int[] status) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String session = exchange.getRequestHeaders().getFirst("Session-Key");
        Matcher m;
        if (session == null || session.isEmpty()) {
            status[0] = 401;
            return message("no session");
        }
        if ("POST".equals(method) && path.equals("/metrics/v4/listened")) return new JSONObject();
        if ("POST".equals(method) && (m = PLAYLIST.matcher(path)).matches() && product(m.group(1)) != null) {
            JSONObject product = product(m.group(1));
            String licence = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("license_id");
            if (licence.equals(product.optString("findawayLicence"))) {
                return CoreStore.put(new JSONObject(), "playlist", chapters(product), "playlist_token", licence + "-" + m.group(1));
            }
            status[0] = 403;
            return message("licence refused");
        }
        if ("GET".equals(method) && (m = BOOK.matcher(path)).matches() && product(m.group(1)) != null) {
            JSONObject product = product(m.group(1));
            JSONObject book = CoreStore.put(new JSONObject(), "id", m.group(1), "title", product.optString("title"), "chapters", chapters(product));
            return CoreStore.put(new JSONObject(), "audiobook", book);
        }
        status[0] = 404;
        return message("not found: " + path);
    }

    private static JSONObject seed() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/host/core-data.json")), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{media}", "http://127.0.0.1:" + System.getProperty("host.media.port", "0")));
    }

    /** The seeded product of the book. */
    private static JSONObject product(String bookId) throws Exception {
        JSONArray products = seed().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject engineData = products.getJSONObject(i).optJSONObject("engineData");
            if (engineData != null && bookId.equals(engineData.optString("book_id"))) return products.getJSONObject(i);
        }
        return null;
    }

    /** The product's chapters in part and chapter order, as the service lists them. */
    private static JSONArray chapters(JSONObject product) throws Exception {
        JSONArray all = seed().getJSONArray("chapters");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optLong("catalogId") == product.optLong("catalogId")) rows.add(all.getJSONObject(i));
        rows.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("partNumber")).thenComparingInt(c -> c.optInt("chapterNumber")));
        JSONArray out = new JSONArray();
        for (JSONObject c : rows) {
            out.put(CoreStore.put(new JSONObject(), "part_number", c.optInt("partNumber"), "chapter_number", c.optInt("chapterNumber"),
                    "duration", c.optLong("duration"), "url", c.optString("fileUrl")));
        }
        return out;
    }

    private static JSONObject message(String text) {
        return CoreStore.put(new JSONObject(), "message", text);
    }
}

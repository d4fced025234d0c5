// Stand-in for the servers the app calls (the rail API, the news feed and the alerts feed), which
// can't be reached here: a small local HTTP server that serves the JSON files of a data folder and
// does the filtering those endpoints do. "{base}" in a served file becomes this server's address.
package elrorio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeedServer {
    private final HttpServer server;
    private final File dataDir;

    private FeedServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port of this machine and points the app's base URL settings at it.
     */
    public static FeedServer startForApp(File dataDir) throws IOException {
        FeedServer feedServer = new FeedServer(dataDir);
        System.setProperty("elrorio.wmata.url", feedServer.base() + "/wmata/");
        System.setProperty("elrorio.news.url", feedServer.base() + "/news/");
        System.setProperty("elrorio.alerts.url", feedServer.base() + "/alerts/");
        return feedServer;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/wmata/StationPrediction.svc/json/GetPrediction/")) {
                // Unlike the rail API, which answers the code All with predictions for every
                // station, this stub keeps only entries whose LocationCode equals one of the given
                // codes, so All gives an empty Trains array.
                List<String> codes = Arrays.asList(path.substring(path.lastIndexOf('/') + 1).split(","));
                send(exchange, "application/json", filtered("predictions.json", "Trains", "LocationCode", codes, null, null));
            } else if (path.equals("/wmata/Incidents.svc/json/Incidents")) {
                send(exchange, "application/json", read("incidents.json"));
            } else if (path.equals("/wmata/Rail.svc/json/jSrcStationToDstStationInfo")) {
                send(exchange, "application/json", filtered("station_to_station.json", "StationToStationInfos",
                        "SourceStation", Arrays.asList(query.get("FromStationCode")), "DestinationStation", query.get("ToStationCode")));
            } else if (path.equals("/news/")) {
                send(exchange, "application/json", read("news.json"));
            } else if (path.equals("/alerts/ios-config/dc-rider/safetrack/safetrack.json")) {
                send(exchange, "application/json", read("alerts.json"));
            } else if (path.startsWith("/files/") && new File(dataDir, path.substring(7)).isFile()) {
                send(exchange, "image/png", Files.readAllBytes(new File(dataDir, path.substring(7)).toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
    }

    // Keeps the entries of the file's array whose key is among the values (and whose second key, if
    // given, equals the second value).
    private byte[] filtered(String name, String arrayName, String key, List<String> values, String key2, String value2)
            throws IOException {
        JsonObject all = new JsonParser().parse(new String(read(name), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray kept = new JsonArray();
        for (JsonElement entry : all.getAsJsonArray(arrayName)) {
            JsonObject item = entry.getAsJsonObject();
            if (values.contains(item.get(key).getAsString())
                    && (key2 == null || item.get(key2).getAsString().equals(value2))) {
                kept.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add(arrayName, kept);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

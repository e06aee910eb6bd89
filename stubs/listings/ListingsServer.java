package listings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the listings server that the app's BASE_URL names, which can't be had here. It
 * serves GET /api/ann/listing (s, i, r, page: 10 a page), /api/ann/i and /api/ann/r from the
 * data file stubs/listings.json, on 127.0.0.1 and a free port. The app reaches it through the
 * JVM's http.proxyHost/http.proxyPort, so requests arrive in absolute form.
 */
public class ListingsServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer mServer;
    private final JsonObject mData;
    private final List<Map<String, String>> mRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public ListingsServer() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/listings.json")), StandardCharsets.UTF_8)) {
            mData = new JsonParser().parse(reader).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api/ann/listing", exchange -> answer(exchange, listing(query(exchange))));
        mServer.createContext("/api/ann/i", exchange -> answer(exchange, mData.get("industries")));
        mServer.createContext("/api/ann/r", exchange -> answer(exchange, mData.get("regions")));
        mServer.start();
    }

    /** Points the JVM's HTTP proxy, and so the app, at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The query parameters of each listing request received so far, oldest first. */
    public List<Map<String, String>> listingRequests() {
        return new ArrayList<>(mRequests);
    }

    private Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        mRequests.add(query);
        return query;
    }

    private JsonObject listing(Map<String, String> query) {
        String search = query.getOrDefault("s", "").toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("announcements")) {
            JsonObject ann = element.getAsJsonObject();
            String text = (ann.get("Name").getAsString() + "\n" + ann.get("cName").getAsString() + "\n"
                    + ann.get("Details").getAsString()).toLowerCase(Locale.ROOT);
            if (text.contains(search) && matchesId(ann, "industryId", query.get("i"))
                    && matchesId(ann, "regionId", query.get("r"))) {
                matches.add(withNames(ann));
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int from = Math.min((page - 1) * PAGE_SIZE, matches.size());
        JsonArray announcements = new JsonArray();
        for (JsonObject ann : matches.subList(from, Math.min(from + PAGE_SIZE, matches.size()))) {
            announcements.add(ann);
        }

        JsonObject request = new JsonObject();
        request.addProperty("records", announcements.size());
        request.addProperty("i", query.get("i"));
        request.addProperty("r", query.get("r"));
        request.addProperty("s", query.getOrDefault("s", ""));
        request.addProperty("page", page);

        JsonObject response = new JsonObject();
        response.add("announcements", announcements);
        response.addProperty("timestamp", System.currentTimeMillis());
        response.add("request", request);
        response.addProperty("total", matches.size());
        return response;
    }

    private static boolean matchesId(JsonObject ann, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || ann.get(key).getAsString().equals(wanted);
    }

    /** The announcement with iName and rName taken from the industry and region lists. */
    private JsonObject withNames(JsonObject ann) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : ann.entrySet()) {
            copy.add(entry.getKey(), entry.getValue());
        }
        copy.addProperty("iName", nameOf("industries", "industryId", ann.get("industryId")));
        copy.addProperty("rName", nameOf("regions", "regionId", ann.get("regionId")));
        return copy;
    }

    private String nameOf(String list, String key, JsonElement id) {
        for (JsonElement element : mData.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).equals(id)) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

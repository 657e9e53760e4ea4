package com.km.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the web services of the picker library: the Flickr REST API (flickr.photos.search
 * over the pictures of flickr/catalog.tsv), Flickr's picture hosts, and the sticker host
 * stickers.example (its files by path under stickers.example/). A JDK HTTP server on 127.0.0.1;
 * install() also sends the app's https requests for those hosts to it, as
 * http://127.0.0.1:PORT/HOST/PATH. Pictures go out as application/octet-stream.
 */
public final class StubServer {
    private static final String PORT = "stubserver.port";
    private static final Pattern PICTURE =
            Pattern.compile("/farm(\\d+)\\.staticflickr\\.com/(\\w+)/(\\w+)_(\\w+)_[qc]\\.jpg");

    private StubServer() {
    }

    /**
     * Starts the server and routes https to it, once per JVM: Robolectric loads this class again
     * for each sandbox, but the port lives on in a system property and the URL factory is global.
     */
    public static synchronized void install() throws IOException {
        if (System.getProperty(PORT) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Route() : null);
    }

    /** https://HOST/PATH of the stood-in hosts to http://127.0.0.1:PORT/HOST/PATH; no other host. */
    static final class Route extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String host = url.getHost();
            if (!host.equals("api.flickr.com") && !host.endsWith(".staticflickr.com") && !host.equals("stickers.example")) {
                throw new UnknownHostException(host);
            }
            return new URL("http", "127.0.0.1", Integer.getInteger(PORT), "/" + host + url.getFile()).openConnection();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Matcher picture = PICTURE.matcher(path);
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.equals("/api.flickr.com/services/rest/")) {
                body = rest(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (picture.matches()) {
                body = picture(picture);
            } else if (path.startsWith("/stickers.example/") && !path.contains("..")) {
                body = read(path.substring(1));
                type = path.endsWith(".json") ? "application/json" : type;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The Flickr API: flickr.photos.search finds the catalog pictures whose title and tags hold every word of text. */
    private static String rest(Map<String, String> query) throws IOException, JSONException {
        // Unlike Flickr, this ignores api_key and every argument but method and text.
        if (!"flickr.photos.search".equals(query.get("method"))) {
            return new JSONObject().put("stat", "fail").put("code", 112).put("message", "Method not found").toString();
        }
        Set<String> words = words(query.getOrDefault("text", ""));
        JSONArray found = new JSONArray();
        for (String[] row : catalog()) {
            if (!words.isEmpty() && words(row[5] + " " + row[6]).containsAll(words)) {
                found.put(new JSONObject().put("id", row[0]).put("owner", row[1]).put("secret", row[2])
                        .put("server", row[3]).put("farm", Integer.parseInt(row[4])).put("title", row[5]));
            }
        }
        // Unlike Flickr, this ignores per_page and page: every match comes back on page 1 of 1.
        JSONObject photos = new JSONObject().put("page", 1).put("pages", 1).put("total", found.length()).put("photo", found);
        return new JSONObject().put("photos", photos).put("stat", "ok").toString();
    }

    /** A catalog picture by farm, server, id and secret; its placeholder has one size for _q and _c. */
    private static byte[] picture(Matcher m) throws IOException {
        for (String[] row : catalog()) {
            if (row[0].equals(m.group(3)) && row[2].equals(m.group(4)) && row[3].equals(m.group(2)) && row[4].equals(m.group(1))) {
                return read("flickr/" + row[0] + ".png");
            }
        }
        return null;
    }

    /** Rows of id, owner, secret, server, farm, title, tags. */
    private static List<String[]> catalog() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : new String(read("flickr/catalog.tsv"), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isBlank()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}

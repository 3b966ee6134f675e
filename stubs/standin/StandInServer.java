/*
 * Stand-in for the outside servers the app talks to, which tests and local runs can't use: the
 * YouTube Data API v3 (search, videos, playlistItems), the search suggestion service, a stream list
 * for the StreamExtractor stand-in and the stream bytes. One HTTP server on 127.0.0.1 that computes
 * every answer from the catalog file (system property playtube.catalog, default
 * stubs/standin/catalog.json) and the request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TOKEN_PREFIX = "CP";
    // Streams every video has: itag, height (0 = audio only), fps, quality; extensions alongside.
    private static final int[][] STREAMS = {
            {160, 144, 30, 144}, {18, 360, 30, 360}, {22, 720, 30, 720}, {248, 1080, 30, 1080}, {140, 0, 0, 128}};
    private static final String[] STREAM_EXT = {"mp4", "mp4", "mp4", "webm", "m4a"};

    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<String, JsonObject> videosById = new HashMap<>();
    private final JsonObject playlists;
    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer() throws IOException {
        String path = System.getProperty("playtube.catalog", "stubs/standin/catalog.json");
        JsonObject catalog;
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            catalog = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : catalog.getAsJsonArray("videos")) {
            JsonObject video = e.getAsJsonObject();
            videos.add(video);
            videosById.put(video.get("id").getAsString(), video);
        }
        playlists = catalog.getAsJsonObject("playlists");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    // Any RuntimeException, such as a page token without the prefix or a
                    // non-numeric maxResults, becomes a 400 with reason badRequest; the real API
                    // gives such faults their own reasons, such as invalidPageToken.
                    sendError(exchange, 400, "global", "badRequest", String.valueOf(e.getMessage()));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's three settings at this server. */
    public void applyToApp() {
        System.setProperty("playtube.api.root", baseUrl());
        System.setProperty("playtube.suggest.url", baseUrl() + "complete/search");
        System.setProperty("playtube.stream.url", baseUrl());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/youtube/v3/search")) {
            sendJson(exchange, 200, search(query));
        } else if (path.equals("/youtube/v3/videos")) {
            sendJson(exchange, 200, videos(query));
        } else if (path.equals("/youtube/v3/playlistItems")) {
            playlistItems(exchange, query);
        } else if (path.equals("/complete/search")) {
            send(exchange, 200, "text/javascript; charset=UTF-8", suggestions(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/streams")) {
            streams(exchange, query);
        } else if (path.startsWith("/thumb/")) {
            thumbnail(exchange, path, query);
        } else if (path.startsWith("/media/")) {
            media(exchange, path);
        } else {
            sendError(exchange, 404, "global", "notFound", "Not Found");
        }
    }

    // ---- YouTube Data API v3 ----

    private JsonObject search(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        String relatedId = query.get("relatedToVideoId");
        if (relatedId != null) {
            JsonObject related = videosById.get(relatedId);
            if (related != null) {
                Set<String> words = new HashSet<>();
                for (String word : words(text(related, "title"))) {
                    if (word.length() >= 4) words.add(word);
                }
                for (JsonObject video : videos) {
                    if (video == related) continue;
                    if (text(video, "channel").equals(text(related, "channel"))
                            || !Collections.disjoint(words, words(text(video, "title")))) {
                        found.add(video);
                    }
                }
            }
        } else {
            List<String> asked = words(query.containsKey("q") ? query.get("q") : "");
            for (JsonObject video : videos) {
                if (words(text(video, "title")).containsAll(asked)) found.add(video);
            }
        }
        int[] page = page(query, found.size());
        JsonArray items = new JsonArray();
        for (JsonObject video : found.subList(page[0], page[1])) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", text(video, "id"));
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            items.add(item);
        }
        return listResponse("youtube#searchListResponse", items, page, found.size());
    }

    /**
     * Every resource here holds snippet, contentDetails and statistics whatever part asks for,
     * while the real API sends only the parts named.
     */
    private JsonObject videos(Map<String, String> query) {
        JsonArray items = new JsonArray();
        String ids = query.containsKey("id") ? query.get("id") : "";
        for (String id : ids.split(",")) {
            JsonObject video = videosById.get(id.trim());
            if (video != null) items.add(videoResource(video));
        }
        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#videoListResponse");
        response.add("items", items);
        return response;
    }

    private JsonObject videoResource(JsonObject video) {
        String id = text(video, "id");
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("medium", thumbnailInfo(id, "medium", 320, 180));
        thumbnails.add("high", thumbnailInfo(id, "high", 480, 360));
        if (!video.has("maxres") || video.get("maxres").getAsBoolean()) {
            thumbnails.add("maxres", thumbnailInfo(id, "maxres", 1280, 720));
        }
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", text(video, "publishedAt"));
        snippet.addProperty("title", text(video, "title"));
        snippet.addProperty("description", text(video, "description"));
        snippet.add("thumbnails", thumbnails);
        snippet.addProperty("channelTitle", text(video, "channel"));

        JsonObject contentDetails = new JsonObject();
        contentDetails.addProperty("duration", isoDuration(video.get("durationSeconds").getAsInt()));

        // The real API sends the counts as JSON strings.
        JsonObject statistics = new JsonObject();
        statistics.addProperty("viewCount", text(video, "viewCount"));
        statistics.addProperty("likeCount", text(video, "likeCount"));
        statistics.addProperty("dislikeCount", text(video, "dislikeCount"));

        JsonObject resource = new JsonObject();
        resource.addProperty("kind", "youtube#video");
        resource.addProperty("id", id);
        resource.add("snippet", snippet);
        resource.add("contentDetails", contentDetails);
        resource.add("statistics", statistics);
        return resource;
    }

    /**
     * The declared sizes match the real medium, high and maxres thumbnails, but the PNG served for
     * them is ten times smaller on each side (high declares 480x360 and serves 48x36), and the
     * real default and standard sizes are never listed.
     */
    private JsonObject thumbnailInfo(String id, String size, int width, int height) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", baseUrl() + "thumb/" + id + ".png?size=" + size);
        thumbnail.addProperty("width", width);
        thumbnail.addProperty("height", height);
        return thumbnail;
    }

    /**
     * Each item's snippet here holds only playlistId, position, title and resourceId, while the
     * real snippet also carries the description, thumbnails and channel details.
     */
    private void playlistItems(HttpExchange exchange, Map<String, String> query) throws IOException {
        String playlistId = query.get("playlistId");
        JsonObject playlist = playlistId == null ? null : playlists.getAsJsonObject(playlistId);
        if (playlist == null) {
            sendError(exchange, 404, "youtube.playlistItem", "playlistNotFound",
                    "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.");
            return;
        }
        JsonArray videoIds = playlist.getAsJsonArray("videoIds");
        int[] page = page(query, videoIds.size());
        JsonArray items = new JsonArray();
        for (int i = page[0]; i < page[1]; i++) {
            String videoId = videoIds.get(i).getAsString();
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#video");
            resourceId.addProperty("videoId", videoId);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("playlistId", playlistId);
            snippet.addProperty("position", i);
            snippet.addProperty("title", text(videosById.get(videoId), "title"));
            snippet.add("resourceId", resourceId);
            JsonObject contentDetails = new JsonObject();
            contentDetails.addProperty("videoId", videoId);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.add("snippet", snippet);
            item.add("contentDetails", contentDetails);
            items.add(item);
        }
        sendJson(exchange, 200, listResponse("youtube#playlistItemListResponse", items, page, videoIds.size()));
    }

    /** {from, to} of the asked page: pageToken carries the offset, maxResults defaults to 5. */
    private static int[] page(Map<String, String> query, int total) {
        int from = 0;
        String token = query.get("pageToken");
        if (token != null && !token.isEmpty()) {
            if (!token.startsWith(TOKEN_PREFIX)) throw new IllegalArgumentException("invalidPageToken");
            from = Math.min(total, Integer.parseInt(token.substring(TOKEN_PREFIX.length())));
        }
        int size = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        return new int[] {from, Math.min(total, from + size)};
    }

    private static JsonObject listResponse(String kind, JsonArray items, int[] page, int total) {
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", total);
        pageInfo.addProperty("resultsPerPage", items.size());
        JsonObject response = new JsonObject();
        response.addProperty("kind", kind);
        // No prevPageToken is ever sent, though the real API gives one on every page after the
        // first.
        if (page[1] < total) response.addProperty("nextPageToken", TOKEN_PREFIX + page[1]);
        response.add("pageInfo", pageInfo);
        response.add("items", items);
        return response;
    }

    // ---- Suggestions ----

    /** JSONP: window.google.ac.h([q,[[suggestion,0],...],{"k":1}]), shortest suggestions first. */
    private String suggestions(Map<String, String> query) {
        String asked = query.containsKey("q") ? query.get("q") : "";
        String typed = asked.toLowerCase(Locale.ROOT);
        Set<String> found = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        for (JsonObject video : videos) {
            String run = "";
            for (String word : text(video, "title").toLowerCase(Locale.ROOT).split(" ")) {
                run = run.isEmpty() ? word : run + " " + word;
                if (run.startsWith(typed)) found.add(run);
            }
        }
        JsonArray list = new JsonArray();
        for (String suggestion : found) {
            if (list.size() == 10) break;
            JsonArray entry = new JsonArray();
            entry.add(suggestion);
            entry.add(0);
            list.add(entry);
        }
        JsonObject flags = new JsonObject();
        flags.addProperty("k", 1);
        JsonArray answer = new JsonArray();
        answer.add(asked);
        answer.add(list);
        answer.add(flags);
        return "window.google.ac.h(" + answer + ")";
    }

    // ---- Streams, media and thumbnails ----

    private void streams(HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = query.get("id");
        if (id == null || !videosById.containsKey(id)) {
            sendError(exchange, 404, "global", "notFound", "Unknown video");
            return;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < STREAMS.length; i++) {
            JsonObject stream = new JsonObject();
            stream.addProperty("itag", STREAMS[i][0]);
            stream.addProperty("ext", STREAM_EXT[i]);
            stream.addProperty("height", STREAMS[i][1]);
            stream.addProperty("fps", STREAMS[i][2]);
            stream.addProperty("quality", STREAMS[i][3]);
            stream.addProperty("url", baseUrl() + "media/" + id + "/" + STREAMS[i][0] + "." + STREAM_EXT[i]);
            list.add(stream);
        }
        send(exchange, 200, JSON, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** /media/<id>/<itag>.<ext>: a tiny mp4 of the video's duration, sent in two parts; honours Range: bytes=N- and N-M. */
    private void media(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        JsonObject video = parts.length == 4 ? videosById.get(parts[2]) : null;
        int stream = -1;
        for (int i = 0; video != null && i < STREAMS.length; i++) {
            if (parts[3].equals(STREAMS[i][0] + "." + STREAM_EXT[i])) stream = i;
        }
        if (stream < 0 || (video.has("brokenMedia") && video.get("brokenMedia").getAsBoolean())) {
            sendError(exchange, 404, "global", "notFound", "No such media");
            return;
        }
        // The body holds only ftyp, an mvhd with no tracks, and filler, so a player can read a
        // duration from it but finds no picture or sound to play, unlike a real stream.
        byte[] bytes = mp4(video.get("durationSeconds").getAsLong() * 1000, 1024 + 8 * STREAMS[stream][1],
                parts[2].hashCode() + STREAMS[stream][0]);
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            // A suffix range such as bytes=-500 fails Integer.parseInt and is answered with 400,
            // where HTTP range rules would send the last 500 bytes.
            from = Integer.parseInt(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = STREAM_EXT[stream].equals("m4a") ? "audio/mp4" : "video/" + STREAM_EXT[stream];
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, to - from + 1);
        OutputStream body = exchange.getResponseBody();
        // Half now and the rest after a pause, as a stream arrives over a network: a download is
        // seen in progress for a moment.
        int half = (to - from + 1) / 2;
        body.write(bytes, from, half);
        body.flush();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            return;
        }
        body.write(bytes, from + half, to - from + 1 - half);
        body.close();
    }

    /** /thumb/<id>.png?size=medium|high|maxres: a solid PNG in a colour taken from the id. */
    private void thumbnail(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String id = path.substring("/thumb/".length()).replace(".png", "");
        if (!videosById.containsKey(id)) {
            sendError(exchange, 404, "global", "notFound", "Unknown video");
            return;
        }
        String size = query.get("size");
        int width = "maxres".equals(size) ? 128 : "high".equals(size) ? 48 : 32;
        int height = "maxres".equals(size) ? 72 : "high".equals(size) ? 36 : 18;
        send(exchange, 200, "image/png", png(width, height, id.hashCode() & 0xffffff));
    }

    /** ftyp, moov with a version-0 mvhd (timescale 1000, the duration), then an mdat of filler. */
    private static byte[] mp4(long durationMs, int fillerSize, int seed) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);                  // version 0, flags
        out.writeInt(0);                  // creation time
        out.writeInt(0);                  // modification time
        out.writeInt(1000);               // timescale
        out.writeInt((int) durationMs);   // duration
        out.writeInt(0x00010000);         // rate 1.0
        out.writeShort(0x0100);           // volume 1.0
        out.writeShort(0);
        out.writeLong(0);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) out.writeInt(value);
        for (int i = 0; i < 6; i++) out.writeInt(0);
        out.writeInt(2);                  // next track id
        out.writeInt(8 + fillerSize);
        out.writeBytes("mdat");
        for (int i = 0; i < fillerSize; i++) out.write(seed + i * 31);
        return bytes.toByteArray();
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);            // filter: none
            for (int x = 0; x < width; x++) {
                deflater.write(rgb >> 16);
                deflater.write(rgb >> 8);
                deflater.write(rgb);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- Helpers ----

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    /** Lower-cased words of letters and digits. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static String isoDuration(int seconds) {
        StringBuilder text = new StringBuilder("PT");
        if (seconds >= 3600) text.append(seconds / 3600).append('H');
        if (seconds % 3600 >= 60) text.append(seconds % 3600 / 60).append('M');
        if (seconds % 60 > 0 || seconds == 0) text.append(seconds % 60).append('S');
        return text.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A Google-style error body. */
    private static void sendError(HttpExchange exchange, int code, String domain, String reason, String message)
            throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("domain", domain);
        error.addProperty("reason", reason);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        body.addProperty("code", code);
        body.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("error", body);
        sendJson(exchange, code, response);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

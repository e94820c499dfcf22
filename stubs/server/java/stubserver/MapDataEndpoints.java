package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Stand-in for the offline map data server (read by the map-data manager stand-in com.belbetra.mapmgr.CnvMapMgr).
 * <ul>
 * <li>{@code /mapmgr}: the district catalogue of data.json "offlineMaps": per district its number, name, parent
 * number ("" under the root), adcode and two files, {@code maps/p<no>.dist} (distSize bytes) and
 * {@code maps/p<no>.npak} (npakSize bytes).</li>
 * <li>{@code /maps/<name>}: those files, bytes made from the file name, HTTP Range answered (206), sent at
 * 64 KB/s like a slow mobile link so that a download's progress can be watched and paused.</li>
 * </ul>
 */
public class MapDataEndpoints {
    static final int BYTES_PER_SECOND = 64 * 1024;
    private static final int CHUNK = 8 * 1024;

    private final JsonArray maps;

    public MapDataEndpoints(HttpServer http, JsonObject data) {
        maps = data.getAsJsonArray("offlineMaps");
        http.createContext("/mapmgr", this::catalogue);
        http.createContext("/maps/", this::serveMap);
    }

    private void catalogue(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        JsonArray districts = new JsonArray();
        for (JsonElement e : maps) {
            JsonObject map = e.getAsJsonObject();
            JsonObject district = new JsonObject();
            for (String key : new String[] {"no", "name", "parent", "adcode"}) {
                district.add(key, map.get(key));
            }
            JsonArray files = new JsonArray();
            for (String kind : new String[] {"dist", "npak"}) {
                JsonObject file = new JsonObject();
                file.addProperty("url", "maps/p" + map.get("no").getAsString() + "." + kind);
                file.addProperty("size", map.get(kind + "Size").getAsLong());
                files.add(file);
            }
            district.add("files", files);
            districts.add(district);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.add("districts", districts);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The size of maps/p<no>.<dist|npak>, or -1 when no district has it. */
    private long sizeOf(String name) {
        for (JsonElement e : maps) {
            JsonObject map = e.getAsJsonObject();
            for (String kind : new String[] {"dist", "npak"}) {
                if (name.equals("p" + map.get("no").getAsString() + "." + kind)) {
                    return map.get(kind + "Size").getAsLong();
                }
            }
        }
        return -1;
    }

    private void serveMap(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/maps/".length());
        long size = sizeOf(name);
        if (size < 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] content = new byte[(int) size];
        new Random(name.hashCode()).nextBytes(content);
        int start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = (int) Math.min(size, Long.parseLong(range.substring(6, range.indexOf('-'))));
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, size - start);
        try (OutputStream out = ex.getResponseBody()) {
            for (int off = start; off < size; off += CHUNK) {
                out.write(content, off, (int) Math.min(CHUNK, size - off));
                out.flush();
                Thread.sleep(CHUNK * 1000L / BYTES_PER_SECOND);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

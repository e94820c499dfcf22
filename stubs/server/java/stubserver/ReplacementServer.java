package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the SDK's online servers: one small HTTP server on loopback.
 * <ul>
 * <li>{@code /files/<name>}: files of the folder it is given, with HTTP Range requests answered
 * (206 with Content-Range). {@code <name>.chk} is served from the folder when it is there, else
 * made from {@code <name>}: a 64-byte header, then file size, block size and block count, one CRC-32
 * per block and a CRC-32 of all before it, each a little-endian u32.</li>
 * <li>{@code /loc}: the location server. The body is the SDK's location request, zlib-compressed
 * and Base64-encoded JSON. The cells and Wi-Fi access points it names are looked up in
 * {@code stubs/server/data.json}; the answer is their mean position weighted by signal over range
 * (positions in the SDK's cld system: GCJ-02 plus 0.092695 degree longitude, 0.065917 latitude),
 * with the province, city and address of the heaviest one. When none is known the answer has
 * retype "6", which the SDK rejects.</li>
 * <li>{@code /collection/writedata}: the fingerprint upload; each body is stored as
 * {@code uploads/<zei>-<n>} in the folder and answered "true".</li>
 * <li>{@code /ols}: the search service, see {@link SearchEndpoints}.</li>
 * </ul>
 * Run it with {@code main(port, folder)}; port 0 picks a free one.
 */
public class ReplacementServer {
    public static final int BLOCK_SIZE = 4096;

    private final HttpServer http;
    private final File filesDir;
    private final JsonObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Simulated dropped connection: the file whose next ranged transfer is cut, and after how many bytes. */
    private volatile String cutName;
    private volatile long cutAfter;

    public ReplacementServer(int port, File filesDir) throws IOException {
        this.filesDir = filesDir;
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/files/", this::serveFile);
        http.createContext("/loc", this::locate);
        http.createContext("/collection/writedata", this::storeUpload);
        new MapDataEndpoints(http, data);
        http.createContext("/ols", new SearchEndpoints(data)::handle);
        new OlsEndpoints(http, data);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("replacement server on " + server.getAddress());
    }

    /** http://127.0.0.1:port/ */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The location requests received so far, as JSON. */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** Simulates a dropped connection: the next ranged transfer of {@code name} ends after {@code bytes}. */
    public synchronized void cutNextTransferAfter(String name, long bytes) {
        cutName = name;
        cutAfter = bytes;
    }

    private synchronized long takeCut(String name) {
        if (!name.equals(cutName)) {
            return -1;
        }
        cutName = null;
        return cutAfter;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, name);
        byte[] chk = null;
        if (!file.isFile() && name.endsWith(".chk")) {
            File data = new File(filesDir, name.substring(0, name.length() - 4));
            chk = data.isFile() ? checkFileFor(Files.readAllBytes(data.toPath())) : null;
        }
        if (!file.isFile() && chk == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long length = chk != null ? chk.length : file.length();
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        long count = length - start;
        long cut = range != null ? takeCut(name) : -1;
        ex.sendResponseHeaders(range != null ? 206 : 200, count);
        try (OutputStream out = ex.getResponseBody()) {
            if (chk != null) {
                out.write(chk, (int) start, (int) count);
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while (sent < count && (n = in.read(buf)) > 0) {
                    if (cut >= 0 && sent + n > cut) {
                        // closing short of the length drops the connection
                        out.write(buf, 0, (int) (cut - sent));
                        return;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                }
            }
        }
    }

    private void locate(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String json = new String(new InflaterInputStream(new ByteArrayInputStream(
                Base64.getDecoder().decode(body))).readAllBytes(), StandardCharsets.UTF_8);
        requests.add(json);
        JsonObject di = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("di");
        List<JsonObject> found = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        JsonObject cell = di.getAsJsonObject("cell");
        int mcc = cell == null ? 0 : intOf(cell, "mcc");
        List<JsonObject> cells = new ArrayList<>();
        if (cell != null) {
            cells.add(cell);
        }
        addAll(cells, di.getAsJsonArray("nbs"));
        for (JsonObject c : cells) {
            for (JsonElement e : data.getAsJsonArray("cells")) {
                JsonObject known = e.getAsJsonObject();
                if (intOf(known, "mcc") == mcc && intOf(known, "mnc") == intOf(c, "mnc")
                        && intOf(known, "lac") == intOf(c, "lac") && intOf(known, "cid") == intOf(c, "cellid")) {
                    found.add(known);
                    weights.add(weight(c, known));
                }
            }
        }
        List<JsonObject> aps = new ArrayList<>();
        if (di.has("mmac")) {
            aps.add(di.getAsJsonObject("mmac"));
        }
        addAll(aps, di.getAsJsonArray("macs"));
        boolean wifi = false;
        for (JsonObject ap : aps) {
            for (JsonElement e : data.getAsJsonArray("wifis")) {
                JsonObject known = e.getAsJsonObject();
                if (known.get("mac").getAsString().equalsIgnoreCase(ap.get("mac").getAsString())) {
                    found.add(known);
                    weights.add(weight(ap, known));
                    wifi = true;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("provider", "network");
        if (found.isEmpty()) {
            answer.addProperty("retype", "6");
        } else {
            double sum = 0, lon = 0, lat = 0, acc = 0;
            int heaviest = 0;
            for (int i = 0; i < found.size(); i++) {
                double w = weights.get(i);
                sum += w;
                lon += w * found.get(i).get("lon").getAsDouble();
                lat += w * found.get(i).get("lat").getAsDouble();
                acc += w * found.get(i).get("acc").getAsDouble();
                heaviest = w > weights.get(heaviest) ? i : heaviest;
            }
            answer.addProperty("type", wifi ? "wifi" : "cell");
            answer.addProperty("retype", "0");
            answer.addProperty("lon", lon / sum);
            answer.addProperty("lat", lat / sum);
            answer.addProperty("accuracy", acc / sum);
            answer.addProperty("time", System.currentTimeMillis());
            for (String key : new String[] {"province", "city", "citycode", "district", "adcode", "address"}) {
                answer.add(key, found.get(heaviest).get(key));
            }
        }
        send(ex, answer.toString());
    }

    /** Stronger signal and shorter range weigh more; a signal of 0 means none was measured. */
    private static double weight(JsonObject seen, JsonObject known) {
        return Math.max(1, 120 + intOf(seen, "signal")) / known.get("acc").getAsDouble();
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
    }

    private void storeUpload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String zei = query != null && query.contains("zei=") ? query.replaceAll(".*zei=([^&]*).*", "$1") : "";
        File dir = new File(filesDir, "uploads");
        dir.mkdirs();
        Files.write(new File(dir, zei + "-" + dir.list().length).toPath(), ex.getRequestBody().readAllBytes());
        send(ex, "true");
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The .chk of a file, by the rule above. */
    public static byte[] checkFileFor(byte[] data) {
        int blocks = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        byte[] chk = new byte[76 + blocks * 4 + 4];
        putUint(data.length, chk, 64);
        putUint(BLOCK_SIZE, chk, 68);
        putUint(blocks, chk, 72);
        for (int i = 0; i < blocks; i++) {
            CRC32 crc = new CRC32();
            crc.update(Arrays.copyOfRange(data, i * BLOCK_SIZE, Math.min(data.length, (i + 1) * BLOCK_SIZE)));
            putUint(crc.getValue(), chk, 76 + i * 4);
        }
        CRC32 crc = new CRC32();
        crc.update(chk, 0, chk.length - 4);
        putUint(crc.getValue(), chk, chk.length - 4);
        return chk;
    }

    private static void putUint(long v, byte[] buf, int off) {
        for (int i = 0; i < 4; i++) {
            buf[off + i] = (byte) (v >> (8 * i));
        }
    }
}

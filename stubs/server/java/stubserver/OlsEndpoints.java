package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's key check, delivery (company route and limits) and favorites servers.
 * <ul>
 * <li>{@code /console/api/authcheck_mobile.php}: the key check; always refuses (errcode 101).</li>
 * <li>{@code /delivery/routeplan}: a company route. The {@code pts} query of the posted engine
 * {@code url} ({@code x,y;x,y;...}: start, passes, destination in engine units) becomes the route
 * package: "CRPK", zeros to byte 64, the point count, then the points, little-endian. The route is
 * kept per company.</li>
 * <li>{@code /delivery/corplimit}: the company's limits and warnings (data.json "companies") within
 * 200 m of its last route.</li>
 * <li>{@code /favorite}: one page of data.json "favorites" with all "favoriteGroups".</li>
 * </ul>
 */
class OlsEndpoints {
    private static final double NEAR_ROUTE_METRES = 200;
    private final JsonObject data;
    private final Map<String, List<long[]>> routes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    OlsEndpoints(HttpServer http, JsonObject data) {
        this.data = data;
        http.createContext("/console/api/authcheck_mobile.php",
                ex -> send(ex, "{\"errcode\":101,\"errmsg\":\"key refused\",\"akeytype\":0}"));
        http.createContext("/delivery/routeplan", this::routePlan);
        http.createContext("/delivery/corplimit", this::corpLimit);
        http.createContext("/favorite", this::favorites);
    }

    private void routePlan(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject answer = new JsonObject();
        String url = form.getOrDefault("url", "");
        List<long[]> points = new ArrayList<>();
        int at = url.indexOf("pts=");
        for (String pt : at < 0 ? new String[0] : url.substring(at + 4).split("&")[0].split(";")) {
            String[] xy = pt.split(",");
            if (xy.length == 2) {
                points.add(new long[] {Long.parseLong(xy[0].trim()), Long.parseLong(xy[1].trim())});
            }
        }
        if (company(form.get("corpid")) == null) {
            answer.addProperty("errcode", 1);
        } else if (points.size() < 2) {
            answer.addProperty("errcode", 2);
        } else {
            routes.put(form.get("corpid"), points);
            ByteBuffer pkg = ByteBuffer.allocate(68 + 8 * points.size()).order(ByteOrder.LITTLE_ENDIAN);
            pkg.put("CRPK".getBytes(StandardCharsets.US_ASCII)).position(64);
            pkg.putInt(points.size());
            for (long[] p : points) {
                pkg.putInt((int) p[0]).putInt((int) p[1]);
            }
            long routeid = Long.parseLong(form.getOrDefault("routeid", "0"));
            answer.addProperty("errcode", 0);
            answer.addProperty("isroute", 1);
            answer.addProperty("routeid", routeid != 0 ? routeid : ids.incrementAndGet());
            answer.addProperty("naviid", ids.incrementAndGet());
            answer.addProperty("rpdata", Base64.getEncoder().encodeToString(pkg.array()));
        }
        send(ex, answer.toString());
    }

    private void corpLimit(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject company = company(form.get("corpid"));
        JsonObject answer = new JsonObject();
        if (company == null) {
            answer.addProperty("errcode", 1);
        } else {
            List<long[]> route = routes.get(form.get("corpid"));
            answer.addProperty("errcode", 0);
            answer.add("updatetime", company.get("updatetime"));
            answer.add("limits", alongRoute(company.getAsJsonArray("limits"), route));
            answer.add("warnings", alongRoute(company.getAsJsonArray("warnings"), route));
        }
        send(ex, answer.toString());
    }

    /** The items within NEAR_ROUTE_METRES of the route, with x, y in engine units. */
    private static JsonArray alongRoute(JsonArray items, List<long[]> route) {
        JsonArray near = new JsonArray();
        for (int i = 0; route != null && i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            long x = Math.round(item.get("lon").getAsDouble() * 3600000);
            long y = Math.round(item.get("lat").getAsDouble() * 3600000);
            for (int k = 1; k < route.size(); k++) {
                if (metresToSegment(x, y, route.get(k - 1), route.get(k)) <= NEAR_ROUTE_METRES) {
                    item.addProperty("x", x);
                    item.addProperty("y", y);
                    near.add(item);
                    break;
                }
            }
        }
        return near;
    }

    /** Distance from a point to a segment, engine units in, metres out (flat near the point). */
    private static double metresToSegment(long x, long y, long[] a, long[] b) {
        double perUnitY = 111320.0 / 3600000;
        double perUnitX = perUnitY * Math.cos(Math.toRadians(y / 3600000.0));
        double ax = (a[0] - x) * perUnitX, ay = (a[1] - y) * perUnitY;
        double bx = (b[0] - x) * perUnitX, by = (b[1] - y) * perUnitY;
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    private JsonObject company(String corpid) {
        for (JsonElement e : data.getAsJsonArray("companies")) {
            if (e.getAsJsonObject().get("corpid").getAsString().equals(corpid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void favorites(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        int size = Integer.parseInt(form.getOrDefault("pagesize", "0"));
        int index = Integer.parseInt(form.getOrDefault("pageindex", "-1"));
        JsonObject answer = new JsonObject();
        if (size <= 0 || index < 0) {
            answer.addProperty("errcode", 1);
            send(ex, answer.toString());
            return;
        }
        JsonArray groups = data.getAsJsonArray("favoriteGroups");
        JsonArray all = data.getAsJsonArray("favorites");
        JsonArray page = new JsonArray();
        for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
            JsonObject f = all.get(i).getAsJsonObject().deepCopy();
            f.addProperty("x", Math.round(f.remove("lon").getAsDouble() * 3600000));
            f.addProperty("y", Math.round(f.remove("lat").getAsDouble() * 3600000));
            page.add(f);
        }
        answer.addProperty("errcode", 0);
        answer.addProperty("totalgroupnum", groups.size());
        answer.add("groupdata", groups);
        answer.add("data", page);
        send(ex, answer.toString());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online search service, path {@code /ols}: a form POST whose "type" is the
 * search interface code; every answer is computed from the "pois", "districts" and "busLines" of
 * {@code stubs/server/data.json} (positions there in degrees of the SDK's cld system; answers in
 * engine units, degrees x 3,600,000). The answer is the JSON of the client's SearchResult, with
 * errorcode {code, desc}: 0 "ok", 101 unknown city, 102 empty keyword, 103 not found, 104 a
 * missing or bad parameter.
 */
public class SearchEndpoints {
    private static final double UNIT = 3600000.0;
    private static final int DEFAULT_COUNT = 10;
    private static final int DEFAULT_RANGE = 10000;
    /** Reverse geocoding: nearby POIs within this, no address beyond FAR. */
    private static final int NEAR = 1000;
    private static final int FAR = 5000;
    /** City by bounds: the city of the POI nearest the centre, if within this. */
    private static final int CITY = 50000;

    private final JsonObject data;

    public SearchEndpoints(JsonObject data) {
        this.data = data;
    }

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer;
        try {
            answer = answer(q);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            answer = error(104, "参数错误");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim();
        String type = q.getOrDefault("type", "");
        boolean needsKeyword = !type.equals("20002") && !type.equals("20010");
        if (needsKeyword && keyword.isEmpty()) {
            return error(102, "关键字不能为空");
        }
        String city = cityOf(q.get("city"));
        boolean needsCity = type.equals("20006") || type.equals("20001") || type.equals("20003")
                || type.equals("20004") || type.equals("20011");
        if (needsCity && city == null) {
            return error(101, "城市不存在");
        }
        int start = Math.max(0, Integer.parseInt(q.getOrDefault("start", "0")));
        int count = Integer.parseInt(q.getOrDefault("count", "0"));
        count = count > 0 ? count : DEFAULT_COUNT;
        switch (type) {
            case "20006": // searchInCity
                return page(find(keyword, city, q.get("category")), start, count);
            case "20005": // searchInBounds
            case "20008": { // searchInCityByBounds: the whole city holding the bounds' centre
                double[][] b = points(q.get("bounds"));
                if (b.length != 2) {
                    return error(104, "缺少范围");
                }
                if (type.equals("20008")) {
                    double x = (b[0][0] + b[1][0]) / 2, y = (b[0][1] + b[1][1]) / 2;
                    JsonObject near = nearest(pois(), x, y);
                    if (meters(x, y, lon(near), lat(near)) > CITY) {
                        return error(101, "城市不存在");
                    }
                    return page(find(keyword, near.get("city").getAsString(), q.get("category")), start, count);
                }
                List<JsonObject> in = new ArrayList<>();
                for (JsonObject p : find(keyword, null, q.get("category"))) {
                    if (lon(p) >= b[0][0] && lon(p) <= b[1][0] && lat(p) >= b[0][1] && lat(p) <= b[1][1]) {
                        in.add(p);
                    }
                }
                return page(in, start, count);
            }
            case "20007": { // searchNearby: within the range, nearest first
                if (!q.containsKey("x") || !q.containsKey("y")) {
                    return error(104, "缺少中心点");
                }
                double x = Long.parseLong(q.get("x")) / UNIT, y = Long.parseLong(q.get("y")) / UNIT;
                int range = Integer.parseInt(q.getOrDefault("range", "0"));
                range = range > 0 ? range : DEFAULT_RANGE;
                List<JsonObject> in = new ArrayList<>();
                for (JsonObject p : find(keyword, null, q.get("category"))) {
                    if (meters(x, y, lon(p), lat(p)) <= range) {
                        in.add(p);
                    }
                }
                in.sort(Comparator.comparingDouble(p -> meters(x, y, lon(p), lat(p))));
                JsonObject answer = page(in, start, count);
                for (JsonElement e : answer.getAsJsonArray("pois")) {
                    JsonObject spec = e.getAsJsonObject();
                    spec.addProperty("distance", Math.round(meters(x, y, spec.getAsJsonObject("xy").get("x").getAsLong() / UNIT,
                            spec.getAsJsonObject("xy").get("y").getAsLong() / UNIT)));
                }
                return answer;
            }
            case "20012": // searchPoiDetail: by id
                for (JsonObject p : pois()) {
                    if (p.get("id").getAsString().equals(keyword)) {
                        return page(List.of(p), 0, 1);
                    }
                }
                return error(103, "未找到该地点");
            case "20009": // searchByKCode: the K-code's point, answered as a reverse geocode
                for (JsonObject p : pois()) {
                    if (p.get("kcode").getAsString().equalsIgnoreCase(keyword)) {
                        return reverseGeocode(lon(p), lat(p));
                    }
                }
                return error(103, "K码不存在");
            case "20002": // reverseGeoCode
                if (!q.containsKey("x") || !q.containsKey("y")) {
                    return error(104, "缺少坐标");
                }
                return reverseGeocode(Long.parseLong(q.get("x")) / UNIT, Long.parseLong(q.get("y")) / UNIT);
            case "20001": // geoCode
                return geocode(keyword, city);
            case "20003": { // requestPoiSuggestion: names starting with the keyword
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : pois()) {
                    if (p.get("city").getAsString().equals(city) && p.get("name").getAsString().startsWith(keyword)) {
                        found.add(p);
                    }
                }
                return page(found, start, count);
            }
            case "20004": { // requestBusSuggestion: stations starting with the keyword
                JsonArray stations = new JsonArray();
                List<String> seen = new ArrayList<>();
                for (JsonObject line : lines(city)) {
                    for (JsonElement e : line.getAsJsonArray("stations")) {
                        String name = e.getAsJsonObject().get("name").getAsString();
                        if (name.startsWith(keyword) && !seen.contains(name)) {
                            seen.add(name);
                            stations.add(station(e.getAsJsonObject()));
                        }
                    }
                }
                JsonObject answer = ok(stations.size());
                answer.add("stations", stations);
                return answer;
            }
            case "20011": { // searchBusLine: line names starting with the keyword, or lines stopping at a matching station
                JsonArray found = new JsonArray();
                for (JsonObject line : lines(city)) {
                    boolean match = line.get("name").getAsString().startsWith(keyword);
                    for (JsonElement e : line.getAsJsonArray("stations")) {
                        match |= e.getAsJsonObject().get("name").getAsString().contains(keyword);
                    }
                    if (match) {
                        found.add(busline(line));
                    }
                }
                JsonObject answer = ok(found.size());
                answer.add("buslines", found);
                return answer;
            }
            case "20013": // searchBusLineDetail: by line id
                for (JsonObject line : lines(null)) {
                    if (line.get("id").getAsString().equals(keyword)) {
                        JsonObject answer = ok(1);
                        JsonArray found = new JsonArray();
                        found.add(busline(line));
                        answer.add("buslines", found);
                        return answer;
                    }
                }
                return error(103, "未找到该线路");
            case "20010": // searchJourney
                return journeys(points(q.get("points")));
            default:
                return error(104, "不支持的搜索类型");
        }
    }

    /** POIs whose name or category holds the keyword, in the city (any when null) and categories (any when empty). */
    private List<JsonObject> find(String keyword, String city, String category) {
        List<String> types = category == null || category.isEmpty() ? null : List.of(category.split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : pois()) {
            if ((city == null || p.get("city").getAsString().equals(city))
                    && (types == null || types.contains(p.get("typeCode").getAsString()))
                    && (p.get("name").getAsString().contains(keyword) || p.get("category").getAsString().contains(keyword))) {
                found.add(p);
            }
        }
        return found;
    }

    private JsonObject page(List<JsonObject> found, int start, int count) {
        JsonObject answer = ok(found.size());
        answer.addProperty("type", "RESULT_SEARCH");
        JsonArray pois = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            pois.add(poiSpec(found.get(i)));
        }
        answer.add("pois", pois);
        return answer;
    }

    /** The nearest POI gives the province, city, district and road; POIs within NEAR are listed nearest first. */
    private JsonObject reverseGeocode(double x, double y) {
        JsonObject answer = ok(1);
        answer.addProperty("type", "RESULT_RGEO");
        JsonObject rgeo = new JsonObject();
        rgeo.add("xy", xy(x, y));
        answer.add("rgeo", rgeo);
        JsonObject p = nearest(pois(), x, y);
        if (meters(x, y, lon(p), lat(p)) > FAR) {
            return answer;
        }
        String road = p.get("road").getAsString();
        rgeo.addProperty("address", pcdText(p) + road);
        rgeo.add("pcd", pcd(p));
        JsonArray location = new JsonArray();
        location.add(node("GEO_ROAD", road));
        rgeo.add("location", location);
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject o : pois()) {
            if (meters(x, y, lon(o), lat(o)) <= NEAR) {
                near.add(o);
            }
        }
        near.sort(Comparator.comparingDouble(o -> meters(x, y, lon(o), lat(o))));
        JsonArray pois = new JsonArray();
        for (JsonObject o : near.subList(0, Math.min(near.size(), DEFAULT_COUNT))) {
            JsonObject spec = poiSpec(o);
            spec.addProperty("distance", Math.round(meters(x, y, lon(o), lat(o))));
            pois.add(spec);
        }
        rgeo.add("pois", pois);
        return answer;
    }

    /**
     * The address without its province and city names: the city itself when nothing is left, a district
     * of the city (with its shape) when it names one, else the city's POIs whose address or name
     * holds it.
     */
    private JsonObject geocode(String address, String city) {
        String rest = address;
        for (String prefix : new String[] {provinceOf(city), city}) {
            rest = rest.startsWith(prefix) ? rest.substring(prefix.length()) : rest;
        }
        JsonArray geos = new JsonArray();
        List<JsonObject> inCity = new ArrayList<>();
        for (JsonObject p : pois()) {
            if (p.get("city").getAsString().equals(city)) {
                inCity.add(p);
            }
        }
        if (rest.isEmpty()) {
            double x = 0, y = 0;
            for (JsonObject p : inCity) {
                x += lon(p) / inCity.size();
                y += lat(p) / inCity.size();
            }
            geos.add(geoItem(x, y));
        }
        for (JsonElement e : data.getAsJsonArray("districts")) {
            JsonObject d = e.getAsJsonObject();
            if (!rest.isEmpty() && d.get("city").getAsString().equals(city) && d.get("name").getAsString().equals(rest)) {
                JsonObject item = geoItem(lon(d), lat(d));
                JsonArray shape = new JsonArray();
                for (JsonElement pt : d.getAsJsonArray("shape")) {
                    shape.add(xy(pt.getAsJsonArray().get(0).getAsDouble(), pt.getAsJsonArray().get(1).getAsDouble()));
                }
                JsonArray shapes = new JsonArray();
                shapes.add(shape);
                item.add("shapes", shapes);
                geos.add(item);
            }
        }
        for (JsonObject p : geos.size() > 0 ? List.<JsonObject>of() : inCity) {
            // the address from its district on
            String own = p.get("address").getAsString().substring(pcdText(p).length() - p.get("district").getAsString().length());
            if (own.contains(rest) || p.get("name").getAsString().contains(rest)) {
                geos.add(geoItem(lon(p), lat(p)));
            }
        }
        JsonObject answer = ok(geos.size());
        answer.add("geos", geos);
        return answer;
    }

    /** Each point snaps to the nearest station within NEAR; journeys take one line, or two with one change, fewest stops first. */
    private JsonObject journeys(double[][] ends) {
        if (ends.length != 2) {
            return error(104, "缺少起点或终点");
        }
        JsonObject[] stops = new JsonObject[2];
        String city = null;
        for (int i = 0; i < 2; i++) {
            double best = NEAR;
            for (JsonObject line : lines(null)) {
                for (JsonElement e : line.getAsJsonArray("stations")) {
                    double d = meters(ends[i][0], ends[i][1], lon(e.getAsJsonObject()), lat(e.getAsJsonObject()));
                    if (d <= best && (i == 0 || line.get("city").getAsString().equals(city))) {
                        best = d;
                        stops[i] = e.getAsJsonObject();
                        city = i == 0 ? line.get("city").getAsString() : city;
                    }
                }
            }
            if (stops[i] == null) {
                return error(103, "附近没有公交站");
            }
        }
        String from = stops[0].get("name").getAsString(), to = stops[1].get("name").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : lines(city)) {
            if (indexOf(a, from) < 0) {
                continue;
            }
            if (indexOf(a, to) >= 0 && !from.equals(to)) {
                found.add(journey(step(a, from, to)));
                continue;
            }
            for (JsonObject b : lines(city)) {
                JsonObject best = null;
                for (JsonElement e : b.getAsJsonArray("stations")) {
                    String change = e.getAsJsonObject().get("name").getAsString();
                    if (b != a && indexOf(b, to) >= 0 && indexOf(a, change) >= 0 && !change.equals(from) && !change.equals(to)) {
                        JsonObject j = journey(step(a, from, change), step(b, change, to));
                        best = best == null || stops(j) < stops(best) ? j : best;
                    }
                }
                if (best != null) {
                    found.add(best);
                }
            }
        }
        found.sort(Comparator.comparingInt(j -> stops(j) * 10 + j.getAsJsonArray("steps").size()));
        JsonObject answer = ok(found.size());
        JsonArray journeys = new JsonArray();
        found.forEach(journeys::add);
        answer.add("journeys", journeys);
        return answer;
    }

    private static JsonObject step(JsonObject line, String from, String to) {
        JsonObject step = new JsonObject();
        step.addProperty("lineId", line.get("id").getAsString());
        step.addProperty("lineName", line.get("name").getAsString());
        JsonArray stations = line.getAsJsonArray("stations");
        step.add("from", station(stations.get(indexOf(line, from)).getAsJsonObject()));
        step.add("to", station(stations.get(indexOf(line, to)).getAsJsonObject()));
        step.addProperty("stationNum", Math.abs(indexOf(line, to) - indexOf(line, from)));
        return step;
    }

    private static JsonObject journey(JsonObject... steps) {
        JsonObject journey = new JsonObject();
        JsonArray list = new JsonArray();
        int num = 0;
        for (JsonObject s : steps) {
            list.add(s);
            num += s.get("stationNum").getAsInt();
        }
        journey.add("steps", list);
        journey.addProperty("stationNum", num);
        return journey;
    }

    private static int stops(JsonObject journey) {
        return journey.get("stationNum").getAsInt();
    }

    private static int indexOf(JsonObject line, String station) {
        JsonArray stations = line.getAsJsonArray("stations");
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).getAsJsonObject().get("name").getAsString().equals(station)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject busline(JsonObject line) {
        JsonObject spec = new JsonObject();
        spec.add("id", line.get("id"));
        spec.add("name", line.get("name"));
        JsonArray stations = new JsonArray(), shape = new JsonArray();
        for (JsonElement e : line.getAsJsonArray("stations")) {
            stations.add(station(e.getAsJsonObject()));
            shape.add(xy(lon(e.getAsJsonObject()), lat(e.getAsJsonObject())));
        }
        spec.add("stations", stations);
        spec.add("shape", shape);
        return spec;
    }

    private static JsonObject station(JsonObject s) {
        JsonObject spec = new JsonObject();
        spec.add("name", s.get("name"));
        spec.add("xy", xy(lon(s), lat(s)));
        return spec;
    }

    private List<JsonObject> lines(String city) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("busLines")) {
            if (city == null || e.getAsJsonObject().get("city").getAsString().equals(city)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private List<JsonObject> pois() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("pois")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The data's name for a city given with or without its "市"; null when unknown. */
    private String cityOf(String city) {
        if (city == null || city.trim().isEmpty()) {
            return null;
        }
        for (JsonObject p : pois()) {
            String name = p.get("city").getAsString();
            if (name.equals(city.trim()) || name.equals(city.trim() + "市")) {
                return name;
            }
        }
        return null;
    }

    private String provinceOf(String city) {
        for (JsonObject p : pois()) {
            if (p.get("city").getAsString().equals(city)) {
                return p.get("province").getAsString();
            }
        }
        return "";
    }

    private static JsonObject nearest(List<JsonObject> list, double x, double y) {
        JsonObject best = list.get(0);
        for (JsonObject o : list) {
            best = meters(x, y, lon(o), lat(o)) < meters(x, y, lon(best), lat(best)) ? o : best;
        }
        return best;
    }

    private static JsonObject poiSpec(JsonObject p) {
        JsonObject spec = new JsonObject();
        spec.add("id", p.get("id"));
        spec.add("name", p.get("name"));
        spec.add("address", p.get("address"));
        spec.add("xy", xy(lon(p), lat(p)));
        spec.add("pcd", pcd(p));
        return spec;
    }

    private static JsonObject geoItem(double x, double y) {
        JsonObject item = new JsonObject();
        item.add("xy", xy(x, y));
        return item;
    }

    private static JsonObject pcd(JsonObject o) {
        JsonObject pcd = new JsonObject();
        pcd.add("province", o.get("province"));
        pcd.add("city", o.get("city"));
        pcd.add("district", o.get("district"));
        return pcd;
    }

    /** Province (when not the city itself), city and district joined, as addresses begin. */
    private static String pcdText(JsonObject o) {
        String province = o.get("province").getAsString(), city = o.get("city").getAsString();
        return (province.equals(city) ? "" : province) + city + o.get("district").getAsString();
    }

    private static JsonObject node(String level, String name) {
        JsonObject node = new JsonObject();
        node.addProperty("level", level);
        node.addProperty("name", name);
        return node;
    }

    private static JsonObject xy(double lon, double lat) {
        JsonObject xy = new JsonObject();
        xy.addProperty("x", Math.round(lon * UNIT));
        xy.addProperty("y", Math.round(lat * UNIT));
        return xy;
    }

    /** "x,y;x,y" in engine units to degrees. */
    private static double[][] points(String text) {
        if (text == null || text.isEmpty()) {
            return new double[0][];
        }
        String[] parts = text.split(";");
        double[][] pts = new double[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            String[] xy = parts[i].split(",");
            pts[i] = new double[] {Long.parseLong(xy[0]) / UNIT, Long.parseLong(xy[1]) / UNIT};
        }
        return pts;
    }

    private static double lon(JsonObject o) {
        return o.get("lon").getAsDouble();
    }

    private static double lat(JsonObject o) {
        return o.get("lat").getAsDouble();
    }

    /** Great-circle distance in metres. */
    private static double meters(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject ok(int count) {
        JsonObject answer = error(0, "ok");
        answer.addProperty("count", count);
        return answer;
    }

    private static JsonObject error(int code, String desc) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("desc", desc);
        JsonObject answer = new JsonObject();
        answer.add("errorcode", err);
        return answer;
    }
}

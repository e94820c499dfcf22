package hmi.packages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the native engine's offline POI search: nearby search and district look-up over the
 * replacement server's data file (stubs/server/data.json: "pois" and "districts", positions in
 * degrees of the engine's system), read and parsed once, at the first use. The result count of a
 * nearby search arrives as engine message 1034 (total, downloaded).
 */
public class HPPOISearchAPI {
    public static final int MSG_NEARBY_RESULT = 1034;
    static final String DATA_FILE = "stubs/server/data.json";
    /** Metres within which the nearest district centre counts when no district shape holds the point. */
    static final int NEAREST_DISTRICT_RADIUS = 50000;

    public interface HPPSGetNearestInfoInterface {
        void OnGetNearestInfo(int lRet, int ulParam, String name, int lDistrictID);
    }

    public static class HPPSTypeInfo {
        public int ID;
    }

    /** A found POI: position in engine units, distance in metres from the search centre. */
    public static class HPPOI {
        public String Name = "";
        public HPDefine.HPWPoint Point = new HPDefine.HPWPoint();
        public int TypeCode;
        public int DistrictID;
        public int Distance;
    }

    public static class HPPOIDescription {
        public String ID = "";
        public String Address = "";
        public String Telephone = "";
        public String KCode = "";
    }

    private final HPSysEnv env;
    private final List<JsonObject> results = new ArrayList<JsonObject>();
    private final List<Integer> distances = new ArrayList<Integer>();
    private ExecutorService worker;

    HPPOISearchAPI(HPSysEnv env) {
        this.env = env;
    }

    /** The data file, parsed at its first use. */
    private static JsonObject data;

    private static synchronized JsonArray read(String key) {
        try {
            if (data == null) {
                data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), "UTF-8"))
                        .getAsJsonObject();
            }
            JsonElement a = data.get(key);
            return a != null && a.isJsonArray() ? a.getAsJsonArray() : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long units(JsonObject o, String key) {
        try {
            return Math.round(Double.parseDouble(str(o, key)) * 3600000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized int cleanResult(int type) {
        results.clear();
        distances.clear();
        return 0;
    }

    public int switchOnline(int online) {
        return 0;
    }

    public int searchNearbyDS(String keyword, int flag, HPDefine.HPWPoint center, int radius) {
        return search(null, keyword, center, radius);
    }

    public int directSearchNearby(HPDefine.HPLongResult[] typeIds, int num, String keyword, int flag,
            HPDefine.HPWPoint center, int radius) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; typeIds != null && i < num && i < typeIds.length; i++) {
            ids.add(typeIds[i].getData());
        }
        return search(ids, keyword, center, radius);
    }

    public int searchNearby(HPPSTypeInfo type, String keyword, int flag, HPDefine.HPWPoint center, int radius) {
        return search(type != null ? Collections.singletonList(type.ID) : null, keyword, center, radius);
    }

    /** POIs within radius metres whose type (or its group, code / 100) is one of the ids and whose name or category holds the keyword, nearest first. */
    private int search(List<Integer> typeIds, String keyword, HPDefine.HPWPoint center, int radius) {
        final List<Object[]> found = new ArrayList<Object[]>();
        for (JsonElement e : read("pois")) {
            JsonObject poi = e.getAsJsonObject();
            int type = num(poi, "typeCode");
            if (typeIds != null && !typeIds.contains(type) && !typeIds.contains(type / 100)) {
                continue;
            }
            if (keyword != null && keyword.length() > 0 && !str(poi, "name").contains(keyword)
                    && !str(poi, "category").contains(keyword)) {
                continue;
            }
            double d = HPMathAPI.length(center.x, center.y, units(poi, "lon"), units(poi, "lat"));
            if (d <= radius) {
                found.add(new Object[] { poi, (int) Math.round(d) });
            }
        }
        Collections.sort(found, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return (Integer) a[1] - (Integer) b[1];
            }
        });
        synchronized (this) {
            results.clear();
            distances.clear();
            for (Object[] f : found) {
                results.add((JsonObject) f[0]);
                distances.add((Integer) f[1]);
            }
        }
        env.sendMessage(MSG_NEARBY_RESULT, found.size(), found.size());
        return 0;
    }

    /** Item index of the last nearby search. */
    public synchronized int getNARItem(int index, int flag, HPPOI poi, HPPOIDescription desc) {
        if (index < 0 || index >= results.size()) {
            return -1;
        }
        JsonObject o = results.get(index);
        poi.Name = str(o, "name");
        poi.Point.x = units(o, "lon");
        poi.Point.y = units(o, "lat");
        poi.TypeCode = num(o, "typeCode");
        poi.DistrictID = num(o, "adcode");
        poi.Distance = distances.get(index);
        if (desc != null) {
            desc.ID = str(o, "id");
            desc.Address = str(o, "address");
            desc.Telephone = str(o, "phone");
            desc.KCode = str(o, "kcode");
        }
        return 0;
    }

    /** Codes (typeCode) of the POI categories whose name holds the keyword; returns their count. */
    public int getCategoryIDs(String keyword, HPDefine.HPLongResult[] out) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement e : read("pois")) {
            JsonObject poi = e.getAsJsonObject();
            int type = num(poi, "typeCode");
            if (type > 0 && !ids.contains(type) && str(poi, "category").contains(keyword != null ? keyword : "")) {
                ids.add(type);
            }
        }
        int n = Math.min(ids.size(), out.length);
        for (int i = 0; i < n; i++) {
            out[i].setData(ids.get(i));
        }
        return n;
    }

    /**
     * Names of a district (adcode). A city (..00) or province (..0000) code is known when a district
     * of it is; its lower-level names are then empty. Returns -1 for an unknown code.
     */
    public int getDistrictName(int districtId, HPDefine.HPString province, HPDefine.HPString city,
            HPDefine.HPString district) {
        int level = districtId % 10000 == 0 ? 10000 : districtId % 100 == 0 ? 100 : 1;
        for (JsonElement e : read("districts")) {
            JsonObject d = e.getAsJsonObject();
            if (districtId > 0 && num(d, "adcode") / level == districtId / level) {
                province.setData(str(d, "province"));
                city.setData(level < 10000 ? str(d, "city") : "");
                district.setData(level == 1 ? str(d, "name") : "");
                return 0;
            }
        }
        return -1;
    }

    /** The district holding the point (its shape), else the one with the nearest centre nearby; null if none. */
    private static JsonObject district(HPDefine.HPWPoint p, int radius) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : read("districts")) {
            JsonObject d = e.getAsJsonObject();
            JsonElement shape = d.get("shape");
            if (shape != null && shape.isJsonArray() && inside(shape.getAsJsonArray(), p)) {
                return d;
            }
            double len = HPMathAPI.length(p.x, p.y, units(d, "lon"), units(d, "lat"));
            if (len < best) {
                best = len;
                nearest = d;
            }
        }
        return best <= Math.max(radius, NEAREST_DISTRICT_RADIUS) ? nearest : null;
    }

    private static boolean inside(JsonArray shape, HPDefine.HPWPoint p) {
        boolean in = false;
        double x = p.x / 3600000.0, y = p.y / 3600000.0;
        for (int i = 0, j = shape.size() - 1; i < shape.size(); j = i++) {
            JsonArray a = shape.get(i).getAsJsonArray(), b = shape.get(j).getAsJsonArray();
            double ax = a.get(0).getAsDouble(), ay = a.get(1).getAsDouble();
            double bx = b.get(0).getAsDouble(), by = b.get(1).getAsDouble();
            if ((ay > y) != (by > y) && x < (bx - ax) * (y - ay) / (by - ay) + ax) {
                in = !in;
            }
        }
        return in;
    }

    /** out: the district id (its adcode); returns -1 if no district is found. */
    public int getDistrictIDByCoord(HPDefine.HPWPoint p, int radius, HPDefine.HPLongResult out) {
        JsonObject d = p != null ? district(p, radius) : null;
        out.setData(d != null ? num(d, "adcode") : 0);
        return d != null ? 0 : -1;
    }

    /** Looks the district up on the engine's worker thread and calls back there (lRet -1 if none). */
    public int asyncGetDistrictIDByCoord(final HPDefine.HPWPoint p, final int radius, final HPPSGetNearestInfoInterface cb,
            final int param) {
        final HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
        pt.x = p.x;
        pt.y = p.y;
        worker().execute(new Runnable() {
            public void run() {
                JsonObject d = district(pt, radius);
                cb.OnGetNearestInfo(d != null ? 0 : -1, param, d != null ? str(d, "name") : "", d != null ? num(d, "adcode") : 0);
            }
        });
        return 0;
    }

    private synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "engine-poi");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return worker;
    }
}

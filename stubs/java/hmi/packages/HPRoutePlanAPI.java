package hmi.packages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native engine's route planner: it keeps the start, destination, pass and avoid
 * points and holds one route, the straight polyline start -> passes -> destination, bent around the
 * legs that are avoided (by road UID or by an avoid point near them). Online without waypoints an
 * option with bit 8 gives two more routes bending to either side; selecting one keeps only it.
 */
public class HPRoutePlanAPI {
    /** lRpRet when the start or the destination is missing (the same meaning as the SDK's check). */
    public static final int ERR_NO_START_OR_DEST = -1000;
    /** lRpRet when a route package cannot be read or the calculation was cancelled. */
    public static final int ERR_FAILED = -1;
    /** Plan mode of walk routes. */
    public static final int MODE_WALK = 32;
    /** Magic at the start of a route package. */
    public static final String PACKAGE_MAGIC = "CRPK";
    /** A leg passing an avoid point closer than this (metres) is avoided. */
    static final int AVOID_RADIUS = 500;

    public static class HPRPPosition {
        public String uiName = "";
        private HPDefine.HPWPoint point = new HPDefine.HPWPoint();

        public HPDefine.HPWPoint getPoint() {
            return point;
        }

        public void setPoint(HPDefine.HPWPoint point) {
            this.point = point;
        }
    }

    public static class HPRPErrorInfo {
        public int lRpRet;
        public int routes;
        private int[] lpMissingCityIDs = new int[0];

        public int[] getLpMissingCityIDs() {
            return lpMissingCityIDs;
        }
    }

    public static class HPRPLink {
        public int IfHighway;
        public int Length;
        public int ToNodeX;
        public int ToNodeY;
    }

    public static class HPRPSegment {
        public int NumOfLinks;
        public int StartToNodeDistance;
        public int NodeToEndDistance;
    }

    public static class HPRPSuggestRestrictInfo {
        public short SegIndex;
        public short LinkIndex;
        public int Distance;
    }

    public static class HPRoadUID {
        public long UID;
        public long CellID;
    }

    public static class HPOnLineRouteParams {
        public boolean downloadTMC;
        public boolean isMulti;
        public boolean useTMC;
        public int direction;
        public int eRpCondition;
        public short numOfPass;
        public short numOfAvoid;
        private HPRPPosition start;
        private HPRPPosition dest;
        private HPRPPosition[] pass;
        private HPRPPosition[] avoid;
        private HPOSALDefine.HPTruckSetting truckSetting;

        public void setStart(HPRPPosition start) {
            this.start = start;
        }

        public void setDest(HPRPPosition dest) {
            this.dest = dest;
        }

        public void setPass(HPRPPosition[] pass) {
            this.pass = pass;
        }

        public void setAvoid(HPRPPosition[] avoid) {
            this.avoid = avoid;
        }

        public void setTruckSetting(HPOSALDefine.HPTruckSetting truckSetting) {
            this.truckSetting = truckSetting;
        }
    }

    /** The held route. */
    private static class Route {
        long[] xs;
        long[] ys;
        double[] cum;
        int mode;
        int online;
        boolean truck;

        Route(List<long[]> pts, int mode, int online, boolean truck) {
            int n = pts.size();
            xs = new long[n];
            ys = new long[n];
            cum = new double[n];
            for (int i = 0; i < n; i++) {
                xs[i] = pts.get(i)[0];
                ys[i] = pts.get(i)[1];
                cum[i] = i == 0 ? 0 : cum[i - 1] + HPMathAPI.length(xs[i - 1], ys[i - 1], xs[i], ys[i]);
            }
            this.mode = mode;
            this.online = online;
            this.truck = truck;
        }

        double length() {
            return cum[cum.length - 1];
        }

        int edges() {
            return xs.length - 1;
        }

        double edgeLength(int i) {
            return cum[i + 1] - cum[i];
        }

        HPRoadUID uid(int edge) {
            HPRoadUID u = new HPRoadUID();
            u.CellID = (xs[edge] / 360000) * 10000 + ys[edge] / 360000;
            u.UID = ((xs[edge] * 31 + ys[edge]) * 31 + xs[edge + 1] * 7 + ys[edge + 1]) & 0x7fffffffL;
            return u;
        }

        int findEdge(HPRoadUID u) {
            for (int i = 0; i < edges(); i++) {
                HPRoadUID e = uid(i);
                if (e.UID == u.UID && e.CellID == u.CellID) {
                    return i;
                }
            }
            return -1;
        }

        /** {edge index, distance along the route, distance from the route} of the nearest point. */
        double[] project(long x, long y) {
            double[] best = { 0, 0, Double.MAX_VALUE };
            double cos = Math.cos(Math.toRadians(y / 3600000.0));
            for (int i = 0; i < edges(); i++) {
                double ax = xs[i] * cos, ay = ys[i];
                double bx = xs[i + 1] * cos - ax, by = ys[i + 1] - ay;
                double len2 = bx * bx + by * by;
                double t = len2 == 0 ? 0 : ((x * cos - ax) * bx + (y - ay) * by) / len2;
                t = Math.max(0, Math.min(1, t));
                long px = xs[i] + Math.round(t * (xs[i + 1] - xs[i]));
                long py = ys[i] + Math.round(t * (ys[i + 1] - ys[i]));
                double d = HPMathAPI.length(x, y, px, py);
                if (d < best[2]) {
                    best[0] = i;
                    best[1] = cum[i] + t * edgeLength(i);
                    best[2] = d;
                }
            }
            return best;
        }

        /** The point at a distance along the route. */
        HPDefine.HPWPoint pointAt(double along) {
            HPDefine.HPWPoint p = new HPDefine.HPWPoint();
            int i = 0;
            while (i < edges() - 1 && cum[i + 1] < along) {
                i++;
            }
            double len = edgeLength(i);
            double t = len <= 0 ? 1 : Math.max(0, Math.min(1, (along - cum[i]) / len));
            p.x = xs[i] + Math.round(t * (xs[i + 1] - xs[i]));
            p.y = ys[i] + Math.round(t * (ys[i + 1] - ys[i]));
            return p;
        }
    }

    private final HPSysEnv env;
    private HPRPPosition start;
    private HPRPPosition dest;
    private final List<HPRPPosition> passes = new ArrayList<HPRPPosition>();
    private final List<HPRPPosition> avoids = new ArrayList<HPRPPosition>();
    private final List<HPRoadUID> avoidUIDs = new ArrayList<HPRoadUID>();
    private HPOSALDefine.HPTruckSetting truckSetting;
    private int truckRule;
    private int onlineAction;
    private Route route;
    /** The routes of the last plan, route 1 first. */
    private final List<Route> routes = new ArrayList<Route>();
    private Route backupRoute;
    private HPRPPosition backupStart;
    private HPRPPosition backupDest;
    private final List<HPRPPosition> backupPasses = new ArrayList<HPRPPosition>();
    private int selectedCondition;
    private int lastMode = 1;
    private int lastOption;
    private int lastError;
    /** Callers in plan(), waiting for the engine or calculating: a cancel reaches only these. */
    private final AtomicInteger calculating = new AtomicInteger();
    private volatile boolean cancelled;

    HPRoutePlanAPI(HPSysEnv env) {
        this.env = env;
    }

    public static int NAVI_HC_RP_GETCONDITION(byte condition) {
        return condition & 0xff;
    }

    private static HPRPPosition position(HPDefine.HPWPoint p, String name) {
        HPRPPosition pos = new HPRPPosition();
        pos.uiName = name;
        pos.getPoint().x = p.x;
        pos.getPoint().y = p.y;
        return pos;
    }

    private static void copy(HPRPPosition from, HPRPPosition to) {
        if (from != null && to != null) {
            to.uiName = from.uiName;
            HPDefine.HPWPoint p = new HPDefine.HPWPoint();
            p.x = from.getPoint().x;
            p.y = from.getPoint().y;
            to.setPoint(p);
        }
    }

    /** Speed in km/h for the held route's mode. */
    static int speedKmh(int mode, boolean truck) {
        return mode == MODE_WALK ? 5 : truck ? 40 : 60;
    }

    // ---- planning ----

    /** 0: the route is held; -1: see getErrorInfo (cancelled while in flight: the held route stays). */
    public int plan(int mode, int option) {
        calculating.incrementAndGet();
        try {
            return calculate(mode, option);
        } finally {
            if (calculating.decrementAndGet() == 0) {
                cancelled = false;
            }
        }
    }

    private synchronized int calculate(int mode, int option) {
        lastMode = mode;
        lastOption = option;
        if (cancelled) {
            cancelled = false;
            lastError = ERR_FAILED;
            return -1;
        }
        if (start == null || dest == null) {
            lastError = ERR_NO_START_OR_DEST;
            return -1;
        }
        List<long[]> pts = new ArrayList<long[]>();
        pts.add(new long[] { start.getPoint().x, start.getPoint().y });
        for (HPRPPosition p : passes) {
            pts.add(new long[] { p.getPoint().x, p.getPoint().y });
        }
        pts.add(new long[] { dest.getPoint().x, dest.getPoint().y });
        int online = onlineAction == 0 ? 0 : 1;
        hold(new Route(around(pts), mode, online, truckSetting != null));
        if ((option & 8) != 0 && online == 1 && passes.isEmpty() && avoids.isEmpty() && avoidUIDs.isEmpty()) {
            for (int side = 1; side >= -1; side -= 2) {
                List<long[]> alt = new ArrayList<long[]>(pts);
                alt.add(1, bend(pts.get(0), pts.get(1), side * 0.25));
                routes.add(new Route(alt, mode, online, truckSetting != null));
            }
        }
        return 0;
    }

    /** The point beside the middle of a leg, f times its length to the left (f < 0: right). */
    private static long[] bend(long[] a, long[] b, double f) {
        return new long[] { (a[0] + b[0]) / 2 - Math.round(f * (b[1] - a[1])),
                (a[1] + b[1]) / 2 + Math.round(f * (b[0] - a[0])) };
    }

    /** The points with a bend added in each avoided leg, on the side away from the avoid points. */
    private List<long[]> around(List<long[]> pts) {
        List<long[]> out = new ArrayList<long[]>();
        out.add(pts.get(0));
        for (int i = 1; i < pts.size(); i++) {
            Route leg = new Route(pts.subList(i - 1, i + 1), 0, 0, false);
            boolean avoided = false;
            for (HPRoadUID u : avoidUIDs) {
                avoided |= leg.findEdge(u) == 0;
            }
            long[] left = bend(pts.get(i - 1), pts.get(i), 0.5), right = bend(pts.get(i - 1), pts.get(i), -0.5);
            double toLeft = 0, toRight = 0;
            for (HPRPPosition p : avoids) {
                long x = p.getPoint().x, y = p.getPoint().y;
                avoided |= leg.project(x, y)[2] < AVOID_RADIUS;
                toLeft += HPMathAPI.length(x, y, left[0], left[1]);
                toRight += HPMathAPI.length(x, y, right[0], right[1]);
            }
            if (avoided) {
                out.add(toLeft >= toRight ? left : right);
            }
            out.add(pts.get(i));
        }
        return out;
    }

    private void hold(Route r) {
        route = r;
        routes.clear();
        routes.add(r);
        selectedCondition = r.mode > 0 ? r.mode : 1;
        lastError = 0;
    }

    /** Plans again from the car's position to the destination. */
    public synchronized int replan(boolean disturbed) {
        if (cancelled) {
            return plan(lastMode, lastOption);
        }
        HPDefine.HPWPoint car = env.getLocAPI().currentPoint();
        if (car != null) {
            start = position(car, start != null ? start.uiName : "");
        }
        return plan(lastMode, lastOption);
    }

    /** Makes the calculations in flight fail; with none it changes nothing. */
    public int cancelRouteCalc() {
        if (calculating.get() > 0) {
            cancelled = true;
        }
        return 0;
    }

    /** Keeps the held route with its start, destination and pass points. */
    public synchronized int backup() {
        backupRoute = route;
        backupStart = start;
        backupDest = dest;
        backupPasses.clear();
        backupPasses.addAll(passes);
        return 0;
    }

    public synchronized int recover() {
        if (backupRoute == null) {
            return -1;
        }
        hold(backupRoute);
        start = backupStart;
        dest = backupDest;
        passes.clear();
        passes.addAll(backupPasses);
        return 0;
    }

    public synchronized void clearRoute() {
        route = null;
        routes.clear();
        selectedCondition = 0;
    }

    public void saveParams() {
    }

    public synchronized int switchOnline(int action) {
        onlineAction = action;
        return 0;
    }

    public synchronized int getOnlineType() {
        return route != null ? route.online : 0;
    }

    // ---- parameters ----

    public synchronized int setParams(int id, Object value) {
        if (id == 3 && value instanceof HPOSALDefine.HPTruckSetting) {
            setTruckParams((HPOSALDefine.HPTruckSetting) value);
        }
        return 0;
    }

    public synchronized int clearParams(int what) {
        if ((what & 8) != 0) {
            passes.clear();
        }
        if ((what & 4) != 0) {
            avoids.clear();
        }
        return 0;
    }

    /** Keeps a copy of the truck setting (null: car). */
    public synchronized int setTruckParams(HPOSALDefine.HPTruckSetting setting) {
        if (setting == null) {
            truckSetting = null;
        } else {
            truckSetting = new HPOSALDefine.HPTruckSetting();
            truckSetting.iWeight = setting.iWeight;
            truckSetting.iHeight = setting.iHeight;
            truckSetting.iWidth = setting.iWidth;
            truckSetting.iAxleLoad = setting.iAxleLoad;
            truckSetting.ulVehicleType = setting.ulVehicleType;
            truckSetting.uiLicenseNumberType = setting.uiLicenseNumberType;
        }
        return 0;
    }

    public synchronized int setTruckCalcRouteRule(int rule) {
        truckRule = rule;
        return 0;
    }

    // ---- points ----

    public synchronized int setStarted(HPDefine.HPWPoint p, String name) {
        start = position(p, name);
        return 0;
    }

    public synchronized int getStarted(HPRPPosition out) {
        copy(start, out);
        return start != null ? 0 : -1;
    }

    public synchronized int setDestination(HPDefine.HPWPoint p, String name) {
        dest = position(p, name);
        return 0;
    }

    public synchronized int getDestination(HPRPPosition out) {
        copy(dest, out);
        return dest != null ? 0 : -1;
    }

    public synchronized int addPassed(HPDefine.HPWPoint p, String name) {
        passes.add(position(p, name));
        return 0;
    }

    public synchronized int getPassedCount() {
        return passes.size();
    }

    public synchronized int getPassed(int index, HPRPPosition out) {
        if (index < 0 || index >= passes.size()) {
            return -1;
        }
        copy(passes.get(index), out);
        return 0;
    }

    public synchronized int addAvoided(HPDefine.HPWPoint p, String name) {
        avoids.add(position(p, name));
        return 0;
    }

    public synchronized int getAvoidedCount() {
        return avoids.size();
    }

    public synchronized int getAvoided(int index, HPRPPosition out) {
        if (index < 0 || index >= avoids.size()) {
            return -1;
        }
        copy(avoids.get(index), out);
        return 0;
    }

    // ---- selection and display ----

    public synchronized int getCurSelectedCondition() {
        return selectedCondition;
    }

    public synchronized int getNumOfRoutes() {
        return routes.size();
    }

    /** condition: (route index << 8) | mode; an index of the last plan's routes keeps only that route. */
    public synchronized int select(int condition) {
        if (route != null) {
            int index = (condition >> 8) & 0xff;
            if (index >= 1 && index <= routes.size()) {
                route = routes.get(index - 1);
                routes.clear();
                routes.add(route);
            }
            selectedCondition = condition;
        }
        return 0;
    }

    /** condition: (route index << 8) | mode; length (m) and time (s) of that route of the last plan, else of the held route. */
    public synchronized int getDisAndTime(int condition, HPDefine.HPLongResult dis, HPDefine.HPLongResult time) {
        if (route == null) {
            return -1;
        }
        int index = (condition >> 8) & 0xff;
        Route r = index >= 1 && index <= routes.size() ? routes.get(index - 1) : route;
        dis.setData((int) Math.round(r.length()));
        time.setData((int) Math.round(r.length() * 3.6 / speedKmh(r.mode, r.truck)));
        return 0;
    }

    public int highlight(int condition) {
        return 0;
    }

    public int display(int condition) {
        return 0;
    }

    public synchronized int getEachConditionByIdx(int index, HPDefine.HPLongResult condition, HPDefine.HPLongResult avoid) {
        condition.setData(route != null ? route.mode : 0);
        avoid.setData(0);
        return route != null ? 0 : -1;
    }

    public boolean containFerry(int mode) {
        return false;
    }

    public int getYvsBRestrictionNumByIndex(int index) {
        return 0;
    }

    public int hittestMultiRoute(HPDefine.HPLPoint point, int size, int scaleLevel, HPDefine.HPLRect clip) {
        return -1;
    }

    // ---- result ----

    public synchronized int getErrorInfo(HPRPErrorInfo info) {
        info.lRpRet = lastError;
        info.routes = route != null && lastError == 0 ? routes.size() : 0;
        return 0;
    }

    /** Route index 1..: the tag and the ETA in seconds from the length and the mode's speed. */
    public synchronized int getAttributesByIndex(int index, HPDefine.HPString tag, HPDefine.HPLongResult eta,
            HPDefine.HPLongResult feature) {
        if (route == null || index < 1 || index > routes.size()) {
            return -1;
        }
        Route r = routes.get(index - 1);
        tag.setData(r.mode == MODE_WALK ? "步行" : r.truck ? "货车" : index == 1 ? "推荐" : "备选" + index);
        eta.setData((int) Math.round(r.length() * 3.6 / speedKmh(r.mode, r.truck)));
        feature.setData(0);
        return 0;
    }

    // ---- held route, for guidance and the emulator ----

    synchronized boolean hasRoute() {
        return route != null;
    }

    synchronized int routeLength() {
        return (int) Math.round(lengthMetres());
    }

    synchronized double lengthMetres() {
        return route != null ? route.length() : 0;
    }

    synchronized int routeSeconds() {
        return route != null ? secondsFor(route.length()) : 0;
    }

    synchronized int secondsFor(double metres) {
        return route != null ? (int) Math.round(metres * 3.6 / speedKmh(route.mode, route.truck)) : 0;
    }

    /** Distance along the route of the point nearest to (x, y), or -1 without a route. */
    synchronized double along(long x, long y) {
        return route != null ? route.project(x, y)[1] : -1;
    }

    synchronized HPDefine.HPWPoint pointAt(double along) {
        return route != null ? route.pointAt(along) : null;
    }

    /** The route's vertices from the start: {x, y, metres from the start}. */
    synchronized List<double[]> vertices() {
        List<double[]> l = new ArrayList<double[]>();
        for (int i = 0; route != null && i < route.xs.length; i++) {
            l.add(new double[] { route.xs[i], route.ys[i], route.cum[i] });
        }
        return l;
    }

    synchronized HPRoadUID legUID(int leg) {
        return route != null && leg >= 0 && leg < route.edges() ? route.uid(leg) : null;
    }

    /** Avoids the leg's road and plans again around it. */
    synchronized int avoidLeg(int leg) {
        HPRoadUID u = legUID(leg);
        if (u == null) {
            return -1;
        }
        avoidUIDs.add(u);
        return plan(lastMode, lastOption | 1);
    }

    /** Metres from the car to the route, or -1 without a route or a position. */
    synchronized double offRoute() {
        HPDefine.HPWPoint car = env.getLocAPI().currentPoint();
        return route != null && car != null ? route.project(car.x, car.y)[2] : -1;
    }

    /** Distance of the car along the route (0 without a position). */
    private double carAlong() {
        HPDefine.HPWPoint car = env.getLocAPI().currentPoint();
        return car != null ? Math.max(0, route.project(car.x, car.y)[1]) : 0;
    }

    // ---- route structure: one segment of one link per leg ----

    public synchronized int getCurSegIdxAndLinkIdx(HPDefine.HPLongResult detailIdx, HPDefine.HPLongResult sugLinkIdx,
            HPDefine.HPLongResult segIdx, HPDefine.HPLongResult linkIdx) {
        int seg = 0;
        HPDefine.HPWPoint car = env.getLocAPI().currentPoint();
        if (route != null && car != null) {
            seg = (int) route.project(car.x, car.y)[0];
        }
        detailIdx.setData(seg);
        sugLinkIdx.setData(seg);
        segIdx.setData(seg);
        linkIdx.setData(0);
        return 0;
    }

    public synchronized int getNumOfItems(HPDefine.HPLongResult links, HPDefine.HPLongResult segments) {
        int n = route != null ? route.edges() : 0;
        links.setData(n);
        segments.setData(n);
        return 0;
    }

    public synchronized int getSegmentByIndex(short index, HPRPSegment out) {
        if (route == null || index < 0 || index >= route.edges()) {
            return -1;
        }
        out.NumOfLinks = 1;
        out.StartToNodeDistance = (int) Math.round(route.edgeLength(index));
        out.NodeToEndDistance = 0;
        return 0;
    }

    public synchronized int getLinkByIndex(short segment, short link, HPRPLink out) {
        if (route == null || segment < 0 || segment >= route.edges() || link != 0) {
            return -1;
        }
        out.IfHighway = 0;
        out.Length = (int) Math.round(route.edgeLength(segment));
        out.ToNodeX = (int) route.xs[segment + 1];
        out.ToNodeY = (int) route.ys[segment + 1];
        return 0;
    }

    // ---- traffic (none known) ----

    public int getRpRoadTMCStateNum() {
        return 0;
    }

    public int getRpRoadTMCStateItem(int index, HPDefine.HPLongResult dis, HPOSALDefine.NaviMdRPRoadTmcStateItem item) {
        return -1;
    }

    // ---- road UIDs: one road per leg ----

    public synchronized int getRoadUIDByLinkID(int cellID, short linkID, short num, HPRoadUID[] out) {
        if (route == null || linkID < 0 || linkID >= route.edges() || out == null || out.length == 0) {
            return 0;
        }
        HPRoadUID u = route.uid(linkID);
        out[0].UID = u.UID;
        out[0].CellID = u.CellID;
        return 1;
    }

    /** The road nearest to the point, if it is within radius metres. */
    public synchronized int getNearestRoadUIDByPoint(HPDefine.HPWPoint p, int radius, HPRoadUID out) {
        if (route == null || p == null) {
            return -1;
        }
        double[] pr = route.project(p.x, p.y);
        if (pr[2] > radius) {
            return -1;
        }
        HPRoadUID u = route.uid((int) pr[0]);
        out.UID = u.UID;
        out.CellID = u.CellID;
        return 0;
    }

    /** Roads ahead of the car up to maxDis metres; inOutN: capacity in, count out. */
    public synchronized int getUIDs(int radius, int maxDis, HPRoadUID[] out, HPDefine.HPLongResult inOutN) {
        int n = 0;
        if (route != null) {
            double from = carAlong();
            int cap = Math.min(out.length, inOutN.getData());
            for (int i = 0; i < route.edges() && n < cap; i++) {
                if (route.cum[i + 1] > from && route.cum[i] <= from + maxDis) {
                    HPRoadUID u = route.uid(i);
                    out[n].UID = u.UID;
                    out[n].CellID = u.CellID;
                    n++;
                }
            }
        }
        inOutN.setData(n);
        return 0;
    }

    public synchronized int getARoadUIDs(HPRoadUID[] out, HPDefine.HPLongResult inOutN) {
        int n = Math.min(Math.min(out.length, inOutN.getData()), avoidUIDs.size());
        for (int i = 0; i < n; i++) {
            out[i].UID = avoidUIDs.get(i).UID;
            out[i].CellID = avoidUIDs.get(i).CellID;
        }
        inOutN.setData(n);
        return 0;
    }

    public synchronized int setARoadUIDs(HPRoadUID[] uids, short num, short flag) {
        avoidUIDs.clear();
        for (int i = 0; uids != null && i < num && i < uids.length; i++) {
            HPRoadUID u = new HPRoadUID();
            u.UID = uids[i].UID;
            u.CellID = uids[i].CellID;
            avoidUIDs.add(u);
        }
        return 0;
    }

    // ---- shape points ----

    private static int put(HPDefine.HPWPoint[] out, int n, long x, long y) {
        if (out != null && n < out.length) {
            out[n].x = x;
            out[n].y = y;
        }
        return n + 1;
    }

    public synchronized int getShapePointsOfRoadUID(HPRoadUID uid, HPDefine.HPWPoint[] out, HPDefine.HPLongResult inOutN) {
        return getShapePointsOfRoadUIDEx(new HPRoadUID[] { uid }, 1, out, inOutN);
    }

    public synchronized int getShapePointsOfRoadUIDEx(HPRoadUID[] uids, int num, HPDefine.HPWPoint[] out,
            HPDefine.HPLongResult inOutN) {
        int n = 0;
        for (int i = 0; route != null && i < num; i++) {
            int e = route.findEdge(uids[i]);
            if (e >= 0) {
                n = put(out, n, route.xs[e], route.ys[e]);
                n = put(out, n, route.xs[e + 1], route.ys[e + 1]);
            }
        }
        inOutN.setData(out != null ? Math.min(n, out.length) : n);
        return n > 0 ? 0 : -1;
    }

    /** Route points from the car for length metres (to the end when length <= 0); out null: count only. */
    public synchronized int getDetailShapePointsInLength(int radius, int length, HPDefine.HPWPoint[] out,
            HPDefine.HPLongResult n) {
        if (route == null) {
            n.setData(0);
            return -1;
        }
        double from = carAlong();
        double to = length > 0 ? Math.min(route.length(), from + length) : route.length();
        HPDefine.HPWPoint p = route.pointAt(from);
        int c = put(out, 0, p.x, p.y);
        for (int i = 0; i < route.xs.length; i++) {
            if (route.cum[i] > from && route.cum[i] < to) {
                c = put(out, c, route.xs[i], route.ys[i]);
            }
        }
        p = route.pointAt(to);
        c = put(out, c, p.x, p.y);
        n.setData(out != null ? Math.min(c, out.length) : c);
        return 0;
    }

    /** The route between the two points (the straight line without a route); returns the count. */
    public synchronized int getShapePointsByTwoPoints(HPDefine.HPWPoint p1, HPDefine.HPWPoint p2,
            HPDefine.HPWPoint[] out, HPDefine.HPLongResult n) {
        int c = put(out, 0, p1.x, p1.y);
        if (route != null) {
            double a = route.project(p1.x, p1.y)[1];
            double b = route.project(p2.x, p2.y)[1];
            for (int i = 0; i < route.xs.length; i++) {
                int k = a <= b ? i : route.xs.length - 1 - i;
                if (route.cum[k] > Math.min(a, b) && route.cum[k] < Math.max(a, b)) {
                    c = put(out, c, route.xs[k], route.ys[k]);
                }
            }
        }
        c = put(out, c, p2.x, p2.y);
        c = Math.min(c, Math.min(out.length, n.getData()));
        n.setData(c);
        return c;
    }

    public synchronized int getPointToStartDistance(HPDefine.HPWPoint p, int radius, HPDefine.HPLongResult dis,
            HPDefine.HPLongResult reserved) {
        if (route == null) {
            return -1;
        }
        double[] pr = route.project(p.x, p.y);
        if (pr[2] > radius) {
            return -1;
        }
        dis.setData((int) Math.round(pr[1]));
        return 0;
    }

    // ---- route memory ----

    public synchronized int sizeofSugRouteMemory() {
        return route != null ? 12 + 16 * route.xs.length : 0;
    }

    public synchronized int copySugRoute2Memory(HPDefine.HPPointer mem, int size) {
        if (route == null || mem == null || mem.data == null || size < sizeofSugRouteMemory()) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(mem.data);
        b.putInt(route.mode).putInt(route.online).putInt(route.truck ? 1 : 0);
        for (int i = 0; i < route.xs.length; i++) {
            b.putLong(route.xs[i]).putLong(route.ys[i]);
        }
        return 0;
    }

    public synchronized int memoryCopy2SugRoute(HPDefine.HPPointer mem, int size) {
        if (mem == null || mem.data == null || size < 12 + 32) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(mem.data, 0, size);
        int mode = b.getInt(), online = b.getInt(), truck = b.getInt();
        List<long[]> pts = new ArrayList<long[]>();
        while (b.remaining() >= 16) {
            pts.add(new long[] { b.getLong(), b.getLong() });
        }
        hold(new Route(pts, mode, online, truck == 1));
        return 0;
    }

    // ---- online route packages (enterprise routes) ----

    public int getOnlineURLUCode(HPDefine.HPString out) {
        out.setData("");
        return 0;
    }

    /** The request for an online route: "route?mode=M&pts=x,y;x,y;..." (start, passes, destination; engine units). */
    public int getRouteURL(HPOnLineRouteParams params, HPDefine.HPString out) {
        if (params.start == null || params.dest == null) {
            out.setData("");
            return ERR_NO_START_OR_DEST;
        }
        StringBuilder sb = new StringBuilder("route?mode=").append(params.eRpCondition).append("&pts=");
        sb.append(params.start.getPoint().x).append(',').append(params.start.getPoint().y);
        for (int i = 0; params.pass != null && i < params.pass.length; i++) {
            sb.append(';').append(params.pass[i].getPoint().x).append(',').append(params.pass[i].getPoint().y);
        }
        sb.append(';').append(params.dest.getPoint().x).append(',').append(params.dest.getPoint().y);
        out.setData(sb.toString());
        return 0;
    }

    /**
     * Holds the route of a package (little-endian): "CRPK", zeros to byte 64, int count, then count *
     * (int x, int y) in engine units, start to destination.
     */
    public synchronized int importRoutePackage(HPOnLineRouteParams params, byte[] data, int len) {
        ByteBuffer b = ByteBuffer.wrap(data, 0, Math.min(len, data.length)).order(ByteOrder.LITTLE_ENDIAN);
        int count = b.remaining() >= 68 ? b.getInt(64) : 0;
        if (count < 2 || !PACKAGE_MAGIC.equals(new String(data, 0, 4)) || b.remaining() < 68 + 8L * count) {
            lastError = ERR_FAILED;
            return -1;
        }
        b.position(68);
        List<long[]> pts = new ArrayList<long[]>();
        for (int i = 0; i < count; i++) {
            pts.add(new long[] { b.getInt(), b.getInt() });
        }
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = pts.get(0)[0];
        p.y = pts.get(0)[1];
        start = position(p, params.start != null ? params.start.uiName : "");
        p.x = pts.get(count - 1)[0];
        p.y = pts.get(count - 1)[1];
        dest = position(p, params.dest != null ? params.dest.uiName : "");
        hold(new Route(pts, params.eRpCondition, 1, params.truckSetting != null));
        return 0;
    }
}

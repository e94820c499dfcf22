package hmi.packages;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's guidance: distances and times from the held route and the car's
 * position (its projection onto the route); no traffic lights, narrow roads or checkpoints are known.
 */
public class HPGuidanceAPI {
    /** Guidance state: metres and seconds; the car has arrived once lRemDistance is 0. */
    public static class HPGDInfo {
        public int lTotalDistance;
        public int lRemDistance;
        public int lTotalTime;
        public int lRemTime;
    }

    /** One road of the route description (one per leg of the held route). */
    public static class HPGDRDInfo {
        public int eRoadType;
        public String uiName = "";
        public int lLength;
        public boolean blPassed;
        private final HPDefine.HPWPoint point = new HPDefine.HPWPoint();

        public HPDefine.HPWPoint getPoint() {
            return point;
        }
    }

    public static class HPNarrowRoadInfo {
        public HPDefine.HPWPoint wpoint = new HPDefine.HPWPoint();
        public int Distance;
    }

    public static class HPCurrentNarrowInfo {
        public int lShowNarrowPic;
        public int lLimitIndex;
    }

    public static class HPCustomRestrict {
        public long CellID;
        public long UID;
        public int Distance;
        public int LenOfRoadName;
        public int LenOfVoiceText;
        public int LimitHeight;
        public int LimitLong;
        public int LimitWidth;
        public int LimitWeight;
        public int LimitType;
        public int ProhibitType;
        public String pwszRoadName;
        public String pwszVoiceText;
        public long X;
        public long Y;
    }

    private final HPSysEnv env;
    private boolean arrivalCallback;
    private int mode;
    private final List<HPCustomRestrict> restricts = new ArrayList<HPCustomRestrict>();

    HPGuidanceAPI(HPSysEnv env) {
        this.env = env;
    }

    /** id 8: arrival callback on (1) or off (0). */
    public int setParams(int id, HPDefine.HPLongResult value) {
        if (id == 8) {
            arrivalCallback = value.getData() != 0;
        }
        return 0;
    }

    /** 1 while guiding, 3 otherwise. */
    public int setMode(int mode) {
        this.mode = mode;
        return 0;
    }

    /** Fills total and remaining distance and time of the held route; -1 without a route. */
    public int getGDInfo(boolean refresh, HPGDInfo out) {
        HPRoutePlanAPI rp = env.getRoutePlanAPI();
        if (!rp.hasRoute()) {
            return -1;
        }
        out.lTotalDistance = rp.routeLength();
        out.lTotalTime = rp.routeSeconds();
        HPDefine.HPWPoint car = env.getLocAPI().currentPoint();
        double along = car != null ? rp.along(car.x, car.y) : 0;
        out.lRemDistance = Math.max(0, (int) Math.round(rp.lengthMetres() - along));
        out.lRemTime = rp.secondsFor(out.lRemDistance);
        return 0;
    }

    public int getRoadCount() {
        return Math.max(0, env.getRoutePlanAPI().vertices().size() - 1);
    }

    /** Road index (0-based): leg from route point index to index + 1; lLength: metres from the route start to the leg; passed once the car is beyond its end. */
    public int getRoadInfo(int index, HPGDRDInfo out) {
        HPRoutePlanAPI rp = env.getRoutePlanAPI();
        List<double[]> v = rp.vertices();
        if (index < 0 || index >= v.size() - 1) {
            return -1;
        }
        HPDefine.HPWPoint car = env.getLocAPI().currentPoint();
        double along = car != null ? rp.along(car.x, car.y) : 0;
        out.eRoadType = 0;
        out.uiName = "";
        out.lLength = (int) Math.round(v.get(index)[2]);
        out.blPassed = along >= v.get(index + 1)[2];
        out.getPoint().x = (long) v.get(index)[0];
        out.getPoint().y = (long) v.get(index)[1];
        return 0;
    }

    /** The road UIDs of road index (one per leg); num: capacity in, count out. */
    public int getRoadUIDs(int index, HPRoutePlanAPI.HPRoadUID[] out, HPDefine.HPLongResult num) {
        HPRoutePlanAPI.HPRoadUID u = env.getRoutePlanAPI().legUID(index);
        if (u == null || out.length == 0 || num.getData() < 1) {
            num.setData(0);
            return -1;
        }
        out[0].UID = u.UID;
        out[0].CellID = u.CellID;
        num.setData(1);
        return 0;
    }

    /** Adds the road's UIDs to the roads to avoid and plans the route again around them. */
    public int avoidRoad(int index) {
        return env.getRoutePlanAPI().avoidLeg(index);
    }

    /** The centre of the held route's bounding box. */
    public int getRouteCenter(HPDefine.HPWPoint out) {
        List<double[]> v = env.getRoutePlanAPI().vertices();
        if (v.isEmpty()) {
            return -1;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] p : v) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        out.x = Math.round((minX + maxX) / 2);
        out.y = Math.round((minY + maxY) / 2);
        return 0;
    }

    public int getTrafficLightCount() {
        return 0;
    }

    public int getNumOfNarrowInfo() {
        return 0;
    }

    public int getNarrowInfos(int licenseType, int vehicleType) {
        return 0;
    }

    public int getNarrowItem(int index, HPNarrowRoadInfo out) {
        return -1;
    }

    public int getCurNarrowInfo(HPCurrentNarrowInfo out) {
        out.lShowNarrowPic = 0;
        return -1;
    }

    /** Restricts added by addCustomRestrict: all for type 0, else those of LimitType type. */
    public synchronized int getRestrictCountByType(int type) {
        int n = 0;
        for (HPCustomRestrict r : restricts) {
            if (type == 0 || r.LimitType == type) {
                n++;
            }
        }
        return n;
    }

    public int getCheckPointsInfo(int index, HPRoutePlanAPI.HPRPSuggestRestrictInfo out) {
        return -1;
    }

    public synchronized int addCustomRestrict(HPCustomRestrict[] added, int num) {
        for (int i = 0; i < num && i < added.length; i++) {
            restricts.add(added[i]);
        }
        return 0;
    }

    public synchronized int clearCustomRestrict() {
        restricts.clear();
        return 0;
    }
}

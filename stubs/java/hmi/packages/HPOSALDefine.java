package hmi.packages;

/** Stand-in for the native engine: engine-wide setting and state structures. */
public class HPOSALDefine {
    /** Truck attributes for truck routes. */
    public static class HPTruckSetting {
        public short iWeight;
        public short iHeight;
        public short iWidth;
        public short iAxleLoad;
        public int ulVehicleType;
        public int uiLicenseNumberType;
    }

    /** Traffic state of one stretch of the route. */
    public static class NaviMdRPRoadTmcStateItem {
        public int len;
        public int status;
        public int connectedNext;
    }
}

package hmi.mapctrls;

import hmi.packages.HPDefine;

/** Stand-in for the native engine's map API: its settings structures; nothing is drawn. */
public class HPMapAPI {
    private static boolean containMapView;

    public static class HPMapUserSettings {
        public short eDisplayRouteMode;
    }

    /** The car icon: direction in degrees and its position on the screen. */
    public static class HPMapCarIconInfo {
        public int iCarDir;
        private final HPDefine.HPPoint carPoint = new HPDefine.HPPoint();

        public HPDefine.HPPoint getCarPoint() {
            return carPoint;
        }
    }

    public static void setContainMapView(boolean contain) {
        containMapView = contain;
    }
}

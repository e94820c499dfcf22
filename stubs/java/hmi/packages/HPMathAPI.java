package hmi.packages;

/** Stand-in for the native engine's maths: great-circle lengths between engine points (1/3,600,000 degree). */
public class HPMathAPI {
    private static final double EARTH_RADIUS = 6371000.0;

    /** Metres between (x1,y1) and (x2,y2); x = longitude, y = latitude. */
    public static double length(long x1, long y1, long x2, long y2) {
        double lat1 = Math.toRadians(y1 / 3600000.0);
        double lat2 = Math.toRadians(y2 / 3600000.0);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((x2 - x1) / 3600000.0);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    public double getLengthByMeter(int x1, int y1, int x2, int y2) {
        return length(x1, y1, x2, y2);
    }

    public double getLengthByMeterEx(int x1, int y1, int x2, int y2) {
        return length(x1, y1, x2, y2);
    }
}

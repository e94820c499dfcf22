package hmi.packages;

import java.util.Calendar;

import com.belbetra.locationex.coord.CoordConverter;

/** Stand-in for the native engine's common functions: time stamps and the WGS-84 to engine coordinate conversion. */
public class HPCommonAPI {
    /** Camera on the route (opaque). */
    public static class HPCamera {
        public int lImageID;
    }

    /** Safety point on the route (opaque). */
    public static class HPSafety {
        public int lImageID;
    }

    /** Local date and time to a UTC time stamp in seconds. */
    public int dateTimeToUTCTimesStamp(HPDefine.HPSysTime dateTime, HPDefine.HPLong64Result out) {
        Calendar ca = Calendar.getInstance();
        ca.clear();
        ca.set(dateTime.Year, dateTime.Month - 1, dateTime.Day, dateTime.Hour, dateTime.Minute, dateTime.Second);
        out.setData(ca.getTimeInMillis() / 1000);
        return 0;
    }

    /** Converts X/Y in place: WGS-84 -> GCJ-02 -> the engine's system (fixed offset), in 1/3,600,000 degree. */
    public int convertWGS84Coords(HPLocAPI.HPLocGpsData gps) {
        double[] gcj = new double[2];
        CoordConverter.transform(gps.X / 3600000.0, gps.Y / 3600000.0, gcj);
        gps.X = (int) Math.round((gcj[0] + 0.092695) * 3600000);
        gps.Y = (int) Math.round((gcj[1] + 0.065917) * 3600000);
        return 0;
    }

    /** No map data is loaded in the stand-in: the version is empty. */
    public int getMapVersion(HPDefine.HPString out) {
        out.setData("");
        return 0;
    }

    public int setOnlineParams(int id, HPDefine.HPLongResult value) {
        return 0;
    }
}

package hmi.mapctrls;

import hmi.packages.HPDefine;

/** Stand-in for the native engine's map control: nothing is drawn. */
public class HPMapControl {
    public interface HPDrawWorldPolylineInterface {
        int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN);
    }

    public int drawWorldPolyline(HPDefine.HPWPoint[] points, int num, HPDrawWorldPolylineInterface cb, Object params,
            int hVSN) {
        return 0;
    }
}

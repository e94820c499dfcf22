package hmi.mapctrls;

import hmi.packages.HPAppEnv;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

/**
 * Stand-in for the native engine's map view: draws nothing; centre, scale level and view mode
 * are kept as values. At scale level n, 100 screen pixels cover SCALE_METRES[n] metres; the
 * screen is the size the map view last gave (480 x 800 until it has one).
 */
public class HPMapView {
    /** Metres per engine unit (1/3,600,000 degree of a great circle). */
    private static final double METRES_PER_UNIT = 6371000.0 * Math.PI / 180 / 3600000;
    /** Metres that 100 pixels cover at each scale level. */
    private static final int[] SCALE_METRES = { 10, 25, 50, 100, 200, 500, 1000, 2000, 3000, 5000, 10000,
            20000, 50000, 100000, 200000, 500000, 1000000 };

    private final HPDefine.HPWPoint center = new HPDefine.HPWPoint();
    private int scaleLevel = 10;
    private int width = 480, height = 800;
    private int viewMode;
    private int[] buildingColors = new int[3];
    private final HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();

    public synchronized int setCenter(int mode, HPDefine.HPWPoint p) {
        center.x = p.x;
        center.y = p.y;
        return 0;
    }

    public synchronized int getCenter(int mode, HPDefine.HPWPoint out) {
        out.x = center.x;
        out.y = center.y;
        return 0;
    }

    /** The map view's size in pixels. */
    public synchronized void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized int setScaleIndex(int level) {
        scaleLevel = Math.max(0, Math.min(16, level));
        return 0;
    }

    public synchronized int getScaleIndex() {
        return scaleLevel;
    }

    public synchronized int setViewMode(int mode) {
        viewMode = mode;
        return 0;
    }

    public synchronized int getViewMode() {
        return viewMode;
    }

    /** Metres that 100 pixels cover at a scale level. */
    public int getScaleValue(int level) {
        return SCALE_METRES[Math.max(0, Math.min(16, level))];
    }

    /** Engine units one pixel covers at the current level. */
    private long unitsPerPixel() {
        return Math.round(SCALE_METRES[scaleLevel] / 100.0 / METRES_PER_UNIT);
    }

    public synchronized int getMapUnitsPerVSNPixel(int vsn, HPDefine.HPLongResult h, HPDefine.HPLongResult v) {
        h.setData((int) unitsPerPixel());
        v.setData((int) unitsPerPixel());
        return 0;
    }

    public synchronized int getWorldClip(HPDefine.HPLRect out) {
        long hw = width / 2 * unitsPerPixel(), hh = height / 2 * unitsPerPixel();
        out.left = center.x - hw;
        out.right = center.x + hw;
        out.top = center.y + hh;
        out.bottom = center.y - hh;
        return 0;
    }

    /** The map is never rotated. */
    public int getRotationAngle() {
        return 0;
    }

    /** Cursor mode 0: the car cursor is shown. */
    public int getCursorMode() {
        return 0;
    }

    public synchronized int getUserSettings(HPMapAPI.HPMapUserSettings out) {
        out.eDisplayRouteMode = userSettings.eDisplayRouteMode;
        return 0;
    }

    public synchronized int setUserSettings(HPMapAPI.HPMapUserSettings s) {
        userSettings.eDisplayRouteMode = s.eDisplayRouteMode;
        return 0;
    }

    /** The car's direction and its screen position (the centre when there is no position yet). */
    public synchronized int getCarIconInfo(boolean b1, boolean b2, HPMapAPI.HPMapCarIconInfo out) {
        HPLocAPI.HPLocCurrentPosition car = HPAppEnv.getSysEnv() != null
                ? HPAppEnv.getSysEnv().getLocAPI().getCurrentPosition() : null;
        long x = car != null ? car.point.x : center.x, y = car != null ? car.point.y : center.y;
        out.iCarDir = car != null ? car.direction : 0;
        out.getCarPoint().setXY((int) (width / 2 + (x - center.x) / unitsPerPixel()),
                (int) (height / 2 - (y - center.y) / unitsPerPixel()));
        return 0;
    }

    /** Building colours (roof, walls): kept, nothing is drawn. */
    public synchronized int setBuildingColor(int top, int wallY, int wallZ) {
        buildingColors = new int[] { top, wallY, wallZ };
        return 0;
    }

    public synchronized int getBuildingColor(HPDefine.HPIntResult top, HPDefine.HPIntResult wallY, HPDefine.HPIntResult wallZ) {
        top.setData(buildingColors[0]);
        wallY.setData(buildingColors[1]);
        wallZ.setData(buildingColors[2]);
        return 0;
    }

    public int sameMapToDraw(int angle, int lookAngle, float scaleX, float scaleY, int hVSN) {
        return 0;
    }
}

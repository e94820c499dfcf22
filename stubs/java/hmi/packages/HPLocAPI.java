package hmi.packages;

/** Stand-in for the native engine's locator: the last fix put in the queue is the current position. */
public class HPLocAPI {
    public static class HPLocGpsData {
        public int X;
        public int Y;
        public int Z;
        public int OriginX;
        public int OriginY;
        public int OriginZ;
        public int SatelliteNum;
        public int GPSTime;
        public int GPSSpeed;
        public short GPSCourse;
        public int DriveSpeed;
        public int GyroSpeed;
        public int ValidateDataStatus;

        void copyTo(HPLocGpsData o) {
            o.X = X;
            o.Y = Y;
            o.Z = Z;
            o.OriginX = OriginX;
            o.OriginY = OriginY;
            o.OriginZ = OriginZ;
            o.SatelliteNum = SatelliteNum;
            o.GPSTime = GPSTime;
            o.GPSSpeed = GPSSpeed;
            o.GPSCourse = GPSCourse;
            o.DriveSpeed = DriveSpeed;
            o.GyroSpeed = GyroSpeed;
            o.ValidateDataStatus = ValidateDataStatus;
        }
    }

    public static class HPLocGpsMsgParams {
        private final HPLocGpsData locator = new HPLocGpsData();

        public HPLocGpsData getLocator() {
            return locator;
        }
    }

    public static class HPLocMsgParams {
        private HPLocGpsMsgParams gpsMsgParam = new HPLocGpsMsgParams();
        private int msgQueueType;

        public void setLocSignal(HPLocGpsMsgParams params) {
            gpsMsgParam = params;
        }

        public HPLocGpsMsgParams getGpsMsgParam() {
            return gpsMsgParam;
        }

        public void setMsgQueueType(int type) {
            msgQueueType = type;
        }
    }

    public static class HPLocData {
        public int blGPRMC;
        public short iValidSatellites;
        private final HPLocMsgParams msgParams = new HPLocMsgParams();
        private final HPDefine.HPSysTime localDateTime = new HPDefine.HPSysTime();

        public HPLocMsgParams getMsgParams() {
            return msgParams;
        }

        public HPDefine.HPSysTime getLocalDateTime() {
            return localDateTime;
        }
    }

    public static class HPLocGpsSatelliteItem {
        public byte ucSatelliteID;
        public short iNSRate;
        public short iAngleOfElevation;
        public short iAzimuth;
    }

    public static class HPLocGpsSatellite {
        public short iSatellitesInView;
        private final HPLocGpsSatelliteItem[] items = new HPLocGpsSatelliteItem[16];

        public HPLocGpsSatellite() {
            for (int i = 0; i < items.length; i++) {
                items[i] = new HPLocGpsSatelliteItem();
            }
        }

        public HPLocGpsSatelliteItem[] getItems() {
            return items;
        }

        void copyTo(HPLocGpsSatellite o) {
            o.iSatellitesInView = iSatellitesInView;
            for (int i = 0; i < items.length; i++) {
                o.items[i].ucSatelliteID = items[i].ucSatelliteID;
                o.items[i].iNSRate = items[i].iNSRate;
                o.items[i].iAngleOfElevation = items[i].iAngleOfElevation;
                o.items[i].iAzimuth = items[i].iAzimuth;
            }
        }
    }

    /** The car's position as the engine holds it (engine units). */
    public static class HPLocCurrentPosition {
        public final HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        public short direction;
    }

    public static class HPLocRefreshResult {
        public boolean blNeedToReplan;
        public int eDisturbedType;
    }

    /** A position to upload; created as locApi.new HPLocUploadPosition(). */
    public class HPLocUploadPosition {
        public int lX;
        public int lY;
        public int lZ;
        public int lSpeed;
        public long lTime;
        public long lRoadUID;
    }

    /** Metres from the route beyond which the car has left it. */
    public static final int YAW_DISTANCE = 100;

    private final HPSysEnv env;
    private boolean hasFix;
    private final HPLocGpsData lastGps = new HPLocGpsData();
    private final HPLocGpsSatellite lastSats = new HPLocGpsSatellite();
    private final HPDefine.HPSysTime lastTime = new HPDefine.HPSysTime();
    private int lastGPRMC;
    private int lastValidSats;
    private final HPLocCurrentPosition current = new HPLocCurrentPosition();
    private boolean savedFix;
    private final HPLocCurrentPosition saved = new HPLocCurrentPosition();

    HPLocAPI(HPSysEnv env) {
        this.env = env;
    }

    /** Checks the car against the held route: a replan is needed once it is more than YAW_DISTANCE metres off. */
    public int refresh(HPLocRefreshResult out) {
        double off = env.getRoutePlanAPI().offRoute();
        out.blNeedToReplan = off > YAW_DISTANCE;
        out.eDisturbedType = 0;
        return 0;
    }

    public void initGpsRawPosition(HPLocGpsData gpsData) {
    }

    public void setFirstDirctLocator(int mode) {
    }

    public void setGRPDistance(short d1, short d2) {
    }

    public int addUpLoadPosition(HPLocUploadPosition pos) {
        return 0;
    }

    /** The queued fix becomes the current position and the map centre. */
    public synchronized int addDataToQueue(HPLocData data, HPLocGpsSatellite sats) {
        data.getMsgParams().getGpsMsgParam().getLocator().copyTo(lastGps);
        if (sats != null) {
            sats.copyTo(lastSats);
        }
        HPDefine.HPSysTime t = data.getLocalDateTime();
        lastTime.Year = t.Year;
        lastTime.Month = t.Month;
        lastTime.Day = t.Day;
        lastTime.Hour = t.Hour;
        lastTime.Minute = t.Minute;
        lastTime.Second = t.Second;
        lastTime.Milliseconds = t.Milliseconds;
        lastGPRMC = data.blGPRMC;
        lastValidSats = data.iValidSatellites;
        setCurrent(lastGps.X, lastGps.Y, lastGps.GPSCourse);
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = lastGps.X;
        p.y = lastGps.Y;
        env.getMapView().setCenter(0, p);
        return 0;
    }

    /** Moves the car (also used by the emulator). */
    synchronized void setCurrent(long x, long y, int direction) {
        hasFix = true;
        current.point.x = x;
        current.point.y = y;
        current.direction = (short) direction;
    }

    /** Keeps the car's position (before the emulator moves it). */
    synchronized void saveCar() {
        savedFix = hasFix;
        saved.point.x = current.point.x;
        saved.point.y = current.point.y;
        saved.direction = current.direction;
    }

    /** Puts the car back where saveCar found it (no position if it had none). */
    void restoreCar() {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        synchronized (this) {
            hasFix = savedFix;
            current.point.x = p.x = saved.point.x;
            current.point.y = p.y = saved.point.y;
            current.direction = saved.direction;
        }
        if (savedFix) {
            env.getMapView().setCenter(0, p);
        }
    }

    /** The car's position, or null before any fix. */
    synchronized HPDefine.HPWPoint currentPoint() {
        if (!hasFix) {
            return null;
        }
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = current.point.x;
        p.y = current.point.y;
        return p;
    }

    public synchronized void getLastInfo(HPDefine.HPIntResult validSats, HPDefine.HPIntResult gprmc,
            HPDefine.HPSysTime dateTime, HPLocGpsSatellite sats, HPLocGpsMsgParams gps, Object reserved) {
        if (validSats != null) {
            validSats.setData(lastValidSats);
        }
        if (gprmc != null) {
            gprmc.setData(lastGPRMC);
        }
        if (dateTime != null) {
            dateTime.Year = lastTime.Year;
            dateTime.Month = lastTime.Month;
            dateTime.Day = lastTime.Day;
            dateTime.Hour = lastTime.Hour;
            dateTime.Minute = lastTime.Minute;
            dateTime.Second = lastTime.Second;
            dateTime.Milliseconds = lastTime.Milliseconds;
        }
        if (sats != null) {
            lastSats.copyTo(sats);
        }
        if (gps != null) {
            lastGps.copyTo(gps.getLocator());
        }
    }

    public synchronized HPLocCurrentPosition getCurrentPosition() {
        if (!hasFix) {
            return null;
        }
        HPLocCurrentPosition p = new HPLocCurrentPosition();
        p.point.x = current.point.x;
        p.point.y = current.point.y;
        p.direction = current.direction;
        return p;
    }

    public void saveCurrentPosition() {
    }
}

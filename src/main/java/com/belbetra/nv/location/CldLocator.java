/*
 * Feeds platform location callbacks and externally supplied positions into the navigation engine's
 * locator queue, and tracks which district the user is in. CldLocationChangeListener receives GPS
 * or network fixes: GPS fixes are written into the shared HPLocData buffer by applyGpsFix and
 * queued by addGpsData, while network fixes only recenter the map and may be uploaded. setLocation
 * pushes positions given in 1/3600000-degree units through the same two methods, synthesizing
 * speed and bearing, and for ten seconds afterwards the listener ignores platform callbacks via
 * isLocationRecent. setLocation and onLocationChange also switch the engine's locator parameters
 * and arrival callback between two modes, using firstLocation to remember which mode is active.
 * Fixes accepted by the listener trigger a throttled asynchronous district lookup whose result is
 * persisted and announced through CldEngine.
 */
package com.belbetra.nv.location;

import android.content.Context;

import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.geo.CldGeoUtil;
import com.belbetra.nv.guide.CldSpeedStatistics;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapUpdater;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.Calendar;

public class CldLocator {
    /**
     * Set once a valid GPS fix or a network fix that moved the map has been handled; it is never
     * reset here.
     */
    public static boolean       hasLocated                    = false;
    /**
     * Single shared locator buffer, created by the CldLocationChangeListener constructor;
     * setLocation returns early while it is still null.
     */
    private static HPLocAPI.HPLocData       locData           = null;
    private static ILocatorListener         listener;
    private static ILocationUpdateListener  updateListener;
    private static HPLocAPI.HPLocGpsMsgParams gpsMsgParams    = null;
    private static HPLocAPI.HPLocGpsSatellite gpsSatellites   = null;
    private static HPLocAPI                 locApi            = null;
    private static HPSysEnv sysEnv            = null;
    /**
     * Wall-clock time of the last setLocation call; isLocationRecent compares against it to mute
     * platform callbacks.
     */
    private static long                     lastLocationTime  = 0;
    private static long                     lastPositionTime  = 0;      //上次定位点到达时lastLocPos的系统时间
    private static long                     lastLightSpeed    = 0;      //发给业务层的速度：上次位置和本地位置的直线距离（可能为0）/时间差。
    /**
     * Last bearing sent by setLocation, in whole degrees, used as the fallback and as the
     * smoothing reference.
     */
    private static long                     lastBearing       = 0;
    /**
     * True while platform location mode is active; setLocation sets it false when switching to
     * external mode, and onLocationChange sets it back after the ten-second mute expires.
     */
    private static boolean                  firstLocation     = true;
    /**
     * Last network fix converted to 1/3600000-degree units, written on every network callback.
     */
    private static HPDefine.HPWPoint        lastUploadPos     = new HPDefine.HPWPoint();
    /**
     * Lets the first successful district query announce the city even when the id matches the
     * cached one.
     */
    public static boolean                   firstDistrictCheck = true;
    /**
     * Cached engine position, returned unchanged while a route is being planned or replanned.
     */
    private static HPLocAPI.HPLocCurrentPosition currentPosition = new HPLocAPI.HPLocCurrentPosition();
    /**
     * Current position used for district lookups; filled from the GPS fix, a network fix or
     * setLocation, and returned directly by getCldPosition.
     */
    private static HPDefine.HPWPoint        districtPos = new HPDefine.HPWPoint();
    private static long                     lastDistrictQueryTime = 0;//上次发起到达城市询问的时间
    /**
     * Latitude, longitude and altitude of the last valid GPS fix in WGS84 degrees; inside
     * onLocationChange the latitude and altitude parameters shadow these, so the code qualifies
     * them with the class name.
     */
    private static double                   latitude = 0.0;
    private static double                   longitude = 0.0;
    private static double                   altitude = 0.0;
    private static boolean                  locationValidFlag = true;
    private static boolean                  nlpWarmedUp = true;
    private static boolean                  unusedFlag = false;
    
    /**
     * Running average and sum of GPS speed in km/h over a window of up to ten samples.
     */
    private static double                   avgSpeed         = 0.0f;
    private static double                   speedSum         = 0.0f;
    private static int                      speedSampleCount = 0;    // 样本数
    /**
     * Cached district id, restored from settings in startLocating and replaced by lookups.
     */
    private static int                      districtId       = 440300;
    /**
     * Position of the last successful district query, used to decide whether the user moved far
     * enough to query again.
     */
    private static HPDefine.HPWPoint        lastQueryPos     = new HPDefine.HPWPoint();
    private static int                      timeSyncCounter  = 0;//时间同步间隔计数
    final private static long DISTRICT_QUERY_DIST_DIFF_LIMIT = 33000; // 到达城市判断时与上次查询坐标的距离限值
    final private static long DISTRICT_QUERY_MIN_INTERVAL = 10000;     // 到达城市判断的最小间隔
    final private static long DISTRICT_QUERY_INTERVAL = 60000;        // 到达城市判断的常规间隔
    /**
     * Previous and current positions passed to setLocation, in 1/3600000-degree units; they drive
     * the synthesized speed and bearing.
     */
    private static HPDefine.HPWPoint lastLocPos = new HPDefine.HPWPoint();
    private static HPDefine.HPWPoint currentLocPos = new HPDefine.HPWPoint();
    private static boolean nearDestLight = false;
    
    public static void setListener(ILocatorListener locatorListener) {
        listener = locatorListener;
    }

    public static ILocatorListener getListener() {
        return listener;
    }

    /**
     * Forwards a district change to the registered listener; does nothing when none is set.
     */
    public static void notifyDistrictChange(int districtId, String cityName) {
        if (listener != null) {
            listener.onLocDistrictChange(districtId, cityName);
        }
    }

    public static void setUpdateListener(ILocationUpdateListener listener) {
        updateListener = listener;
    }
    
    public static ILocationUpdateListener getUpdateListener() {
        return updateListener;
    }

    /**
     * The listener is constructed before location starts because its constructor allocates the
     * shared buffers that the other methods need; the district id is then restored from the value
     * persisted by queryDistrictIfNeeded.
     */
    public static void startLocating(Context ctx) {
        CldLocationManager locMgr = CldLocationManager.getInstance();
        locMgr.setLocationListener(new CldLocationChangeListener());
        locMgr.setContext(ctx);
        locMgr.startLocation();
        districtId = CldSetting.getInt("regmsg_id", 440300);
    }

    public static void stopLocating() {
        CldLocationManager locMgr = CldLocationManager.getInstance();
        locMgr.stopLocation();
    }

    /**
     * Receives platform location events and converts them into engine locator data; constructing
     * it replaces the shared static buffers, so only one instance should be active.
     */
    public static class CldLocationChangeListener implements ICldLocationChangeListener {
        public CldLocationChangeListener() {
            locData = new HPLocAPI.HPLocData();
            gpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
            locData.getMsgParams().setLocSignal(gpsMsgParams);
            gpsSatellites = new HPLocAPI.HPLocGpsSatellite();
            locData.getMsgParams().setMsgQueueType(0);
            sysEnv = CldNvBaseEnv.getHpSysEnv();
            locApi = sysEnv.getLocAPI();
            // The engine is given the locator record inside locData, so later writes to that
            // record through applyGpsFix are what the engine reads.
            locApi.initGpsRawPosition(locData.getMsgParams().getGpsMsgParam().getLocator());
        }
        
        @Override
        public void onLocationChange(int locType, double latitude, double longtitude,
                                     int accuracy, double altitude, float bearing,
                                     long time, float speed) {
            // Platform fixes are dropped while externally set positions are less than ten seconds
            // old, so the two sources never interleave.
            if (isLocationRecent()) {//10秒内已通过setLocation更新过位置，跳过
                return;
            }
            // Back in platform mode after external positions stopped: restore the locator
            // parameters and turn the arrival-destination callback off.
            if (!firstLocation) {
                locApi.setFirstDirctLocator(0);
                locApi.setGRPDistance((short) 75, (short) 50);
                GuideRouteInfoManager.onLocatorParamsChanged();
                firstLocation = true;
                setArrivalDestRecall(false);
                CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/loc-zhangsan.log","setFirstDirctLocator 0");
            }
            try {
                // Fixes are ignored until the engine core is ready and while GPS emulation or
                // route planning is running; any exception below is caught and printed, so a
                // failing fix is simply dropped.
                if (CldEngine.getInstance().isCoreInitOK() && !CldGpsEmulator.isGpsEmu() && !CldRoute.isPlanningRoute() && !CldRoute.isYawingReplanningRoute()) {
                    queryDistrictIfNeeded();
                    if (sysEnv != null) {
                        HPCommonAPI commonapi = sysEnv.getCommonAPI();
                        // Type 2 is handled as a network fix (logged as "use nlp"); every other
                        // type goes through the GPS path.
                        if (locType == 2) {
                            HPDefine.HPWPoint pos = new HPDefine.HPWPoint();
                            // Degrees are scaled to 1/3600000-degree units, e.g. longitude 114.0
                            // becomes 410400000.
                            pos.x = (long)(longtitude * 3600000);
                            pos.y = (long)(latitude * 3600000);
                            lastUploadPos.x = pos.x;
                            lastUploadPos.y = pos.y;
                            // Uploading happens only when server switch 20 is 1; the time stamp is
                            // built from the server UTC seconds converted to a local date and then
                            // to the engine's time stamp.
                            int nls = CldKConfigAPI.getInstance().getSvrSwitch(20);
                            if (locApi != null && 1 == nls) {
                                HPLocAPI.HPLocUploadPosition locPos = locApi.new HPLocUploadPosition();
                                locPos.lX = (int) pos.x;
                                locPos.lY = (int) pos.y;
                                locPos.lZ = 0;
                                locPos.lSpeed = 0;
                                long utc = CldKclanEnv.getInstanc().getSvrUTC()*1000L;
                                HPDefine.HPSysTime tmDate = new HPDefine.HPSysTime();
                                fillSysTime(utc, tmDate);
                                HPDefine.HPLong64Result lData64 = new HPDefine.HPLong64Result();
                                commonapi.dateTimeToUTCTimesStamp(tmDate, lData64);
                                locPos.lTime = lData64.getData();
                                HPRoutePlanAPI.HPRoadUID rUID = CldRoute.getRoadUIDByPoint(pos, 100);
                                locPos.lRoadUID = (rUID != null) ? rUID.UID : 0;
                                int retValue = locApi.addUpLoadPosition(locPos);
                                CldLog.i("addUpLoadPosition retValue:" + retValue);
                            }
                            // With a planned route the network fix is uploaded but never moves the
                            // map or updates positions.
                            if (CldRoute.isPlannedRoute()) {
                                return;
                            }
                            // When the flag is false, the first network fix after that is spent
                            // only to set it again.
                            if (!nlpWarmedUp) {
                                nlpWarmedUp = true;
                                return;
                            }
                            HPMapView mapView = sysEnv.getMapView();
                            if (mapView != null) {
                                mapView.setCenter(0,pos);
                                updateLastPosition(pos);
                                hasLocated = true;
                                if (CldLocationManager.isGpsLogEnable()) {
                                    String logStr = "[use nlp] ";
                                    logStr  += ("x:" + pos.x + ", y: " + pos.y + "\r\n");
                                    CldLocationManager.log(logStr, true);
                                }
                                if ((CldEngine.getInstance().updateFlags & 4) > 0) {
                                    CldMapUpdater.postLocUpdateCallBack();
                                }
                                if (listener != null) {
                                    listener.onLocChange(accuracy, time, speed);
                                }
                            }
                        } else {
                            // Stays 0 unless the platform reports a valid GPS fix, telling the
                            // engine whether the queued sentence is valid.
                            int gprmcValid = 0;
                            boolean bGpsValid = CldLocationManager.getInstance().isGpsValid();
                            if (bGpsValid == false) {
                                // With no valid fix the satellite count is cleared to zero, which
                                // also makes addGpsData flag the data as low-satellite.
                                inflateGpsSatellite(0, null, null, null, null, gpsSatellites);
                            }
                            else {
                                hasLocated = true;
                                // A slow reported speed is raised to 3 m/s when the fix moved more
                                // than 6 metres from the previous stored fix, so real movement is
                                // not read as standing still.
                                if (speed < 3.0f) {
                                    int x1 = (int)(CldLocator.longitude * 3600000);
                                    int y1 = (int)(CldLocator.latitude * 3600000);
                                    int x2 = (int)(longtitude * 3600000);
                                    int y2 = (int)(latitude * 3600000);
                                    double len = sysEnv.getMathAPI().getLengthByMeterEx(x1, y1, x2, y2);
                                    if (len > 6.0) {
                                        speed = 3.0f;
                                    }
                                }
                                // Device time is pushed to the clock every 32nd valid fix: the
                                // counter passes 30 on its 32nd use, then restarts at 0.
                                if (timeSyncCounter++ > 30)
                                {
                                    long utcTime = time;
                                    // Values above 4,000,000,000 are taken as milliseconds and
                                    // reduced to seconds.
                                    if (time > 4000000000l)
                                    {
                                        utcTime = time / 1000;
                                    }
                                    CldKclanEnv.getInstanc().setCurUTC(utcTime);
                                    timeSyncCounter = 0;
                                }
                                CldLocator.latitude          = latitude;
                                CldLocator.longitude          = longtitude;
                                CldLocator.altitude          = altitude;
                                districtPos = CldCoordUtil.wgs84ToCLD(latitude, longtitude, 50);
                                gprmcValid = 1;

                                
                                // Speed from m/s to km/h for the statistics.
                                double speedTemp = speed * 3.6;
                           
                                // The first ten samples fill the sum; after that each sample
                                // replaces one average-sized share, e.g. ten samples at 36 give
                                // sum 360 and average 36, and a following 46 gives sum 370 and
                                // average 37.
                                if (speedSampleCount < 10) {
                                    speedSum += speedTemp;
                                    speedSampleCount++;
                                } else {
                                    speedSum += (speedTemp - avgSpeed);
                                }
                            
                                avgSpeed = speedSum / speedSampleCount;
                                CldSpeedStatistics.getInstance().setAvgSpeed((float) avgSpeed);
                                float highestSpeed = CldSpeedStatistics.getInstance().getHighestSpeed();
                                // The highest speed is only replaced when the new value exceeds it
                                // by more than 0.0001 km/h.
                                CldSpeedStatistics.getInstance().setHighestSpeed((float)((speedTemp - highestSpeed) > 0.0001 ? speedTemp : highestSpeed));

                            }
                            // The fix is applied and queued even when GPS is invalid, with the
                            // GPRMC flag left at 0.
                            applyGpsFix(latitude, longtitude, accuracy, altitude, bearing, time, speed, locData);
                            // The engine converts the raw WGS84 coordinates in the locator record
                            // in place before the record is queued.
                            commonapi.convertWGS84Coords(locData.getMsgParams().getGpsMsgParam().getLocator());
                            addGpsData(gprmcValid, locData, gpsSatellites);
                            if ((CldEngine.getInstance().updateFlags & 4) > 0) {
                                CldMapUpdater.postLocUpdateCallBack();
                            }
                            if (listener != null) {
                                // Listeners receive accuracy 15 for a valid GPS fix and -1
                                // otherwise, not the platform's accuracy value.
                                if (bGpsValid) {
                                    listener.onLocChange(15, time, speed);
                                } else {
                                    listener.onLocChange(-1, time, speed);
                                }
                            }
                            if (CldLocator.updateListener != null) {
                                updateListener.onLocationUpdate();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSatelliteStatusChange(int mSvCount, int[] mPrns, float[] mSnrs,
                                            float[] mElev, float[] mAzim) {
            // Satellite updates are muted for the same ten seconds as location updates.
            if (isLocationRecent()) {//10秒内已通过setLocation更新过位置，跳过
                return;
            }
            inflateGpsSatellite(mSvCount, mPrns, mSnrs, mElev, mAzim, gpsSatellites);

        }

        @Override
        public void onOutputNmeaData(long timestamp, String nmea) {
        }

        /**
         * Copies up to twelve satellites into the given item array and records the count in the
         * locator record; negative counts and values become 0. Each array must hold at least that
         * many entries, but with a count of 0 none are read, so nulls are accepted.
         */
        protected void inflateGpsSatellite (int mSvCount, int[] mPrns,
                float[] mSnrs, float[] mElev, float[] mAzim,
                HPLocAPI.HPLocGpsSatellite satellites){
            int iSatNum = (mSvCount < 0) ? 0 : mSvCount;
            iSatNum = (iSatNum >= 12) ? 12 : iSatNum;
            locData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum = iSatNum;
            satellites.iSatellitesInView = (short)iSatNum;
            HPLocAPI.HPLocGpsSatelliteItem[] items = satellites.getItems();
            for(int i = 0; i < iSatNum; i++) {
                items[i].ucSatelliteID = (byte)((mPrns[i] < 0) ? 0 : mPrns[i]);
                items[i].iNSRate = (short)((mSnrs[i] < 0) ? 0 : mSnrs[i]);
                items[i].iAngleOfElevation = (short)((mElev[i] < 0) ? 0 : mElev[i]);
                items[i].iAzimuth = (short)((mAzim[i] < 0) ? 0 : mAzim[i]);
            }
        }

    }

    /**
     * 组装GPS 位置数据并加入定位队列
     * 
     * @param gprmc
     *            GPRMC数据是否有效 1有效 0无效
     * @param locData
     *            定位数据
     * @param gpsSatellites
     *            卫星信息
     */
    protected static void addGpsData(int gprmc, HPLocAPI.HPLocData locData,
            HPLocAPI.HPLocGpsSatellite gpsSatellites) {
        int vds = 1;
        locData.blGPRMC = gprmc;
        if (CldLocator.locData
                .getMsgParams().getGpsMsgParam().getLocator().SatelliteNum < 3) {
            vds |= 8;
        }
        CldLocator.locData.getMsgParams().getGpsMsgParam().getLocator().ValidateDataStatus = vds;
        locData.iValidSatellites = gpsSatellites.iSatellitesInView;
        locApi.addDataToQueue(locData, gpsSatellites);
    }

    /**
     * 为HPLocData 对象填充GPS 相关参数
     * 
     * <p>
     * 经纬度换算为1/3600000度单位，毫秒时间戳换算为本地时间，速度换算为引擎使用的单位后写入。
     * </p>
     * 
     * @param lat
     *            纬度
     * @param lng
     *            经度
     * @param accuracy
     *            精度
     * @param alt
     *            海拔 eg:123.5
     * @param bearing
     *            方向角
     * @param timestamp
     *            毫秒时间戳 eg:1400490020144
     * @param speed
     *            单位:m/s eg:12
     * @param locData
     *            定位数据
     */
    protected static void applyGpsFix(double lat, double lng, int accuracy, double alt,
                                      float bearing, long timestamp, float speed, HPLocAPI.HPLocData locData) {
        HPLocAPI.HPLocGpsData gpsData = CldLocator.locData.getMsgParams().getGpsMsgParam().getLocator();
        int x = (int) (lng * 3600 * 1000);
        int y = (int) (lat * 3600 * 1000);
        int z = (int) (alt > 0 ? alt : 0);
        int gpsTime = utcToLocalTime(timestamp);
        float speedKnots = (float) (speed * 3.6 * 3600 / 1.852);
        
        gpsData.X = x;
        gpsData.Y = y;
        gpsData.Z = z;
        gpsData.OriginX = x;
        gpsData.OriginY = y;
        gpsData.OriginZ = z;
        gpsData.GPSTime = gpsTime;
        gpsData.GPSCourse = (short) bearing;
        gpsData.GPSSpeed = (int) speedKnots;
        gpsData.DriveSpeed = 0;
        gpsData.GyroSpeed = 0;
        fillSysTime(timestamp, locData.getLocalDateTime());
        
    }

    /**
     * 毫秒时间戳换算为本地时间
     * 
     * @param utcdt
     *            毫秒时间戳
     * @return 时分秒 eg:132357 (13:23:57)
     */
    protected static int utcToLocalTime(long utcdt) {
        HPDefine.HPSysTime sdt = new HPDefine.HPSysTime();
        fillSysTime(utcdt, sdt);
        return sdt.Hour * 10000 + sdt.Minute * 100 + sdt.Second;
    }

    /**
     * 毫秒时间戳 时间 关联方法
     * 
     * @param utcdt
     *            毫秒时间戳
     * @param sdt
     *            要关联的HPSysTime
     */
    protected static void fillSysTime(long utcdt, HPDefine.HPSysTime sdt) {
        Calendar ca = Calendar.getInstance();
        if (utcdt > 0) {
            ca.setTimeInMillis(utcdt);
        }
        sdt.Year = ca.get(Calendar.YEAR);
        sdt.Month = ca.get(Calendar.MONTH) + 1;
        sdt.Day = ca.get(Calendar.DAY_OF_MONTH);
        sdt.Hour = ca.get(Calendar.HOUR_OF_DAY);
        sdt.Minute = ca.get(Calendar.MINUTE);
        sdt.Second = ca.get(Calendar.SECOND);
        sdt.Milliseconds = ca.get(Calendar.MILLISECOND);
    }

    /**
     * 获取城市id
     * 
     * @return 123
     */
    public static int getDistrictId() {
        // Without the district file, or before the first fix, the cached id from startup or the
        // last async query is returned.
        if (CldMapMgrUtil.isDistrictFileExist()) {
            HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
            HPDefine.HPWPoint pos = getCldPosition();

            if (pos != null) {
                HPDefine.HPLongResult ret = new HPDefine.HPLongResult();
                // When a position is known, each call runs a synchronous lookup with radius 200
                // and overwrites the cached id with its result.
                pPOISearchApi.getDistrictIDByCoord(pos, 200, ret);
                districtId = ret.getData();
            }
        }
        return districtId;
    }
    
    /**
     * 获取当前位置CLD坐标
     * @return 当前位置CLD坐标，无位置时为null
     */
    public static HPDefine.HPWPoint getCldPosition() {
        HPDefine.HPWPoint result = null;
        if (districtPos.x > 0) {
            result = districtPos;
        } else if (latitude > 0) {
             districtPos = CldCoordUtil.wgs84ToCLD(latitude, longitude, 50);
            result = districtPos;
        }
        return result;
    }
    
    /**
     * Copies the coordinates into districtPos rather than keeping the argument, so later changes
     * to the caller's point do not alias it; also stamps lastPositionTime, which setLocation uses
     * as the start of its speed interval.
     */
    public static void updateLastPosition(HPDefine.HPWPoint postion) {
        if (postion != null) {
            districtPos.x = postion.x;
            districtPos.y = postion.y;
            lastPositionTime = System.currentTimeMillis();
        }
    }

    /**
     * 定位点变化时查询所在城市
     */
    public static void queryDistrictIfNeeded() {
        // 请求城市名和城市ID
        final HPDefine.HPWPoint pnt = getCldPosition();
        if (pnt == null) {
            return;
        }
        long time = System.currentTimeMillis();
        // Queries run at most once per 10 s, and within 60 s only if the position moved at least
        // 33000 units on one axis from the last successful query; e.g. after 20 s a move of 40000
        // on x triggers a query, while a move of 1000 does not.
        if ((time - lastDistrictQueryTime) < DISTRICT_QUERY_MIN_INTERVAL) {
            return;
        }
        boolean bTooClose = false;
        if (Math.abs(lastQueryPos.x - pnt.x   ) < DISTRICT_QUERY_DIST_DIFF_LIMIT &&
                Math.abs(lastQueryPos.y - pnt.y   ) < DISTRICT_QUERY_DIST_DIFF_LIMIT) {
            bTooClose = true;
        }
        if ((time - lastDistrictQueryTime) < DISTRICT_QUERY_INTERVAL && bTooClose) {
            return;
        }

        // The time is recorded before the request, so a failed lookup still throttles the next
        // one, while lastQueryPos only changes on success.
        lastDistrictQueryTime = time;
        HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
        pPOISearchApi.asyncGetDistrictIDByCoord(pnt, 20,new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
            public void OnGetNearestInfo(int lRet, int ulParam, String out_puiName,int lDistrictID){
                // On success the position and id are persisted for startLocating; a new id
                // notifies a city change with false, and the first lookup that confirms the cached
                // id notifies once with true.
                if(lRet >= 0){
                   CldSetting.put("regmsg_x", pnt.x);
                   CldSetting.put("regmsg_y", pnt.y);
                   CldSetting.put("regmsg_id", lDistrictID);
                   if(districtId != lDistrictID) {
                     districtId = lDistrictID;
                     CldEngine.notifyCityChange(false);
                   } else if (firstDistrictCheck) {
                     firstDistrictCheck = false;
                     CldEngine.notifyCityChange(true);
                   }
                   lastQueryPos.x = pnt.x;
                   lastQueryPos.y = pnt.y;
                }
            }
         },1010);
    }
    
    /**
     * Snapshot of GPS quality: speed and average speed in km/h, satellite count capped at 12, and
     * signal strength from 1 to 100.
     */
    public static class GPSInfo {
        public HPDefine.HPSysTime  time         = null;
        public double     dSpeed       = 0.0;
        public double     dAvgSpeed    = 0.0;
        public int        iSatNum      = 0;
        public int        iSigStrn     = 0;
    }
    
    /**
     * Position in engine units plus quality info; getGpsPosInfo fills only x, y, z and gpsInfo,
     * leaving the other fields at their defaults.
     */
    public static class GPSPosInfo {
        public int x;
        public int y;
        public int z;
        public GPSInfo gpsInfo;
        public long lRoadUId;
        public short nDirection;
        public long lCellId;
    }    
    
    public static GPSInfo getGpsInfo() {
        GPSPosInfo gpsPos = getGpsPosInfo();
        return  (gpsPos != null) ? gpsPos.gpsInfo : null;
    }
    
    /**
     * Reads the engine's last queued data and returns null unless its GPRMC flag is 1.
     */
    public static GPSPosInfo getGpsPosInfo() {
        HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        HPDefine.HPIntResult out_piValidSatellites = new HPDefine.HPIntResult();
        HPDefine.HPIntResult out_pblGPRMC = new HPDefine.HPIntResult();
        HPDefine.HPSysTime out_pDatetime = new HPDefine.HPSysTime();
        HPLocAPI.HPLocGpsSatellite out_pGpsSatellite = new HPLocAPI.HPLocGpsSatellite();
        HPLocAPI.HPLocGpsMsgParams out_pGPS = new HPLocAPI.HPLocGpsMsgParams();
        locApi.getLastInfo(out_piValidSatellites, out_pblGPRMC, out_pDatetime,
                out_pGpsSatellite, out_pGPS, null);
        if (out_pblGPRMC.getData() == 1) {
            GPSPosInfo gpsPosInfo = new GPSPosInfo();
            gpsPosInfo.gpsInfo = new GPSInfo();
            HPLocAPI.HPLocGpsData pLocator = out_pGPS.getLocator();
            // Reverses the storage unit from applyGpsFix: 83974 / 3600 × 1.852 gives about 43.2
            // km/h.
            gpsPosInfo.gpsInfo.dSpeed = pLocator.GPSSpeed / 3600.0 * 1.852;
            gpsPosInfo.gpsInfo.iSatNum = pLocator.SatelliteNum;
            
            // 重置卫星数
            gpsPosInfo.gpsInfo.iSatNum = (gpsPosInfo.gpsInfo.iSatNum < 12 ? gpsPosInfo.gpsInfo.iSatNum : 12);
            // Under emulation, time comes from the emulator and the average equals the current
            // speed, since the running average is only fed by real fixes.
            if (CldGpsEmulator.isGpsEmu()) {
                gpsPosInfo.gpsInfo.time = CldGpsEmulator.getGpsTime();
                gpsPosInfo.gpsInfo.dAvgSpeed = gpsPosInfo.gpsInfo.dSpeed;
            } else {
                gpsPosInfo.gpsInfo.time = out_pDatetime;
                gpsPosInfo.gpsInfo.dAvgSpeed = avgSpeed;
            }
            // Below six satellites strength scales with the count, e.g. 4 gives 4*100/6+1 = 67 and
            // 0 gives 1.
            if (gpsPosInfo.gpsInfo.iSatNum < 6) {
                gpsPosInfo.gpsInfo.iSigStrn = gpsPosInfo.gpsInfo.iSatNum * 100 / 6 + 1 ;
            } else {
                // With six to nine satellites strength depends on signal-to-noise: each item is
                // capped at 80 and the total against 240 maps into 84..100, e.g. a total of 120
                // gives 84+8 = 92; ten or more satellites give 100.
                if (gpsPosInfo.gpsInfo.iSatNum <= 9 ) {
                    HPLocAPI.HPLocGpsSatelliteItem[] items = out_pGpsSatellite.getItems();
                    // 统计信号强度
                    int iTotalRate = 0;
                    for (int i = 0; i < gpsPosInfo.gpsInfo.iSatNum; i++) {
                        int iRate = items[i].iNSRate;
                        iRate = iRate >= 80 ? 80 : iRate;
                        iTotalRate = iTotalRate + iRate;
                    }
                    int iMaxRate = 240;
                    if (iTotalRate >= iMaxRate) {
                        gpsPosInfo.gpsInfo.iSigStrn = 100;
                    } else {
                        gpsPosInfo.gpsInfo.iSigStrn = (84  + iTotalRate * 16 / iMaxRate);
                    }
                } else {
                    gpsPosInfo.gpsInfo.iSigStrn = 100;
                }
            }       
            gpsPosInfo.x = pLocator.X;
            gpsPosInfo.y = pLocator.Y;
            gpsPosInfo.z = pLocator.Z;
            return gpsPosInfo;
        }
        return null;
    }
    
    /**
     * During planning or yaw replanning the cached value is returned without asking the engine.
     * Otherwise a non-null engine position refreshes the cache, but a null result is returned
     * as-is while the cache keeps its old value.
     */
    public static HPLocAPI.HPLocCurrentPosition getCurrentPosition() {
        if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
            return currentPosition;
        }
        
        HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        HPLocAPI.HPLocCurrentPosition cldPos = locApi.getCurrentPosition();
        if (cldPos != null) {
            currentPosition = cldPos;
        }
        return cldPos;
    }
    
    /**
     * 从引擎刷新当前位置缓存
     */
    public static void refreshLocation() {
        getCurrentPosition();
    }

    public static HPDefine.HPWPoint getMapCenter() {
        return CldMapApi.getNMapCenter();
    }

    /**
     * The platform's GPS-valid flag wins; otherwise the engine's last GPRMC flag decides.
     */
    public static boolean isGpsFixed() {
        if (CldLocationManager.getInstance().isGpsValid()) {
            return true;
        }
        HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        HPDefine.HPIntResult out_piValidSatellites = new HPDefine.HPIntResult();
        HPDefine.HPIntResult out_pblGPRMC = new HPDefine.HPIntResult();
        HPLocAPI.HPLocGpsSatellite out_pGpsSatellite = new HPLocAPI.HPLocGpsSatellite();

        locApi.getLastInfo(out_piValidSatellites, out_pblGPRMC, null,
                           out_pGpsSatellite, null, null);
        return out_pblGPRMC.getData() == 1;
    }
    
    public static boolean isLocationValid() {
        return CldLocationManager.getInstance().isLocationValid() ? true : isGpsFixed();
    }
    
    /**
     * 设置外部传入的位置，并据此模拟速度和方向
     * @param latlng
     *            位置，单位为1/3600000度
     */
    public static void setLocation(LatLng latlng, boolean isNearDestLightId) {
        // The flag is stored before the input is checked, so it changes even when the position is
        // rejected.
        nearDestLight = isNearDestLightId;
        CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/loc-zhangsan.log","setLocation isNearDestLightId:"+isNearDestLightId);
        // Zero coordinates, or a call before the listener has built the buffers, are ignored.
        if (latlng == null || latlng.latitude == 0 || latlng.longitude == 0 || locData == null || gpsSatellites == null) {
            return;
        }
        
        // Entering external mode: the engine gets the other locator parameters and the
        // arrival-destination callback is turned on; firstLocation false records that this was
        // done.
        if (firstLocation) {
            locApi.setFirstDirctLocator(2);
            locApi.setGRPDistance((short) 10, (short) 10);
            GuideRouteInfoManager.onLocatorParamsChanged();
            firstLocation = false;
            setArrivalDestRecall(true);
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/loc-zhangsan.log","setFirstDirctLocator 2");
        }
        // 模拟速度
        double distance=0;
        // Speed is distance per second since lastPositionTime, truncated to a whole number, e.g.
        // 50 over 5000 ms gives 10. Values above 16.7 are discarded and the previous speed is
        // kept; without an earlier point or elapsed time the distance stays 0.
        if (lastPositionTime > 0 && (lastLocPos.x > 0 && lastLocPos.y > 0)) {
             long time = System.currentTimeMillis() - lastPositionTime;
             currentLocPos.x = (long) latlng.longitude;
             currentLocPos.y = (long) latlng.latitude;
             if (time > 0) {
                  distance = CldGeoUtil.calcDistance(lastLocPos, currentLocPos);
                  long speed = (long) (distance / time * 1000);
                  //30km/h 8.33;60km/h 16.7
                  if (speed <= 16.7) {
                	  lastLightSpeed = speed;                          
                  }
             }
        }
        // Starts the ten-second window in which platform callbacks are ignored.
        lastLocationTime = System.currentTimeMillis();
        
        double currBearing = 0 ;
        //模拟方向
        long  bearingLng = (long) latlng.longitude - lastLocPos.x;
        long  bearingLat = (long) latlng.latitude - lastLocPos.y;
        double bearingNew = 0;
        // With no measured movement the previous bearing is reused.
        if (distance == 0) {
            bearingNew = lastBearing;
        } else {
            if (bearingLng == 0 && bearingLat == 0) {
                bearingNew = lastBearing;
            } else {
                // The angle is measured from the y axis toward x: a step of (1, 1) gives 45 and
                // (-1, 1) gives 360 - 45 = 315.
                bearingNew = Math.toDegrees(Math.acos(bearingLat/Math.sqrt(bearingLng * bearingLng + bearingLat * bearingLat)));
                if (bearingLng < 0) {
                    bearingNew = 360 -bearingNew;
                }

                currBearing = bearingNew;
                //对方位角进行渐变处理
                boolean isAdd = bearingNew>lastBearing? true:false;
                double diff = Math.abs(bearingNew-lastBearing);
                if (diff > 180) {
                    diff = 360 - diff;
                    isAdd = !isAdd;
                }
                
                if (diff > 70) {
                    bearingNew = isAdd?bearingNew-diff/2:bearingNew+diff/2;
                }
                
                bearingNew = (bearingNew+360)%360;
            }
        }
        
         lastLocPos.x = (long)latlng.longitude;
         lastLocPos.y = (long)latlng.latitude;
         currentLocPos.x = lastLocPos.x;
         currentLocPos.y = lastLocPos.y;
         updateLastPosition(lastLocPos);
         // The speed sent on is never below 3, even when the point did not move.
         lastLightSpeed = lastLightSpeed < 3? 3 : lastLightSpeed;
         CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/loc-zhangsan.log","distance:"+distance+",lastLightSpeed:"+lastLightSpeed+",lastBearing:"+lastBearing+",bearingTemp:"+currBearing+",location:["+(long) latlng.longitude+","+(long) latlng.latitude+"],time:"+System.currentTimeMillis()/1000);

         // A fixed count of six satellites keeps addGpsData from setting the low-satellite bit.
         locData.getMsgParams().getGpsMsgParam().getLocator().SatelliteNum = 6;
         // Coordinates are divided back to degrees because applyGpsFix scales them again; the
         // speed is passed on as m/s.
         applyGpsFix(latlng.latitude/3600000, latlng.longitude/3600000, 10, 50, (int)bearingNew, System.currentTimeMillis(), lastLightSpeed,
                     locData);
         addGpsData(1, locData, gpsSatellites);
         lastBearing = (long)bearingNew;
         if ((CldEngine.getInstance().updateFlags & 4) > 0) {
             CldMapUpdater.postLocUpdateCallBack();
         }
         // Listeners get the fixed accuracy 15 and the synthesized speed; the map is then
         // refreshed.
         if (listener != null) {
               listener.onLocChange(15, lastLocationTime, lastLightSpeed);
         }
         
         CldMapController.getInstatnce().updateMap(true);
    }

    /**
     * 判断距离上次setLocation设置位置是否在10秒以内
     * @return
     */
    public static boolean isLocationRecent() {
        return (System.currentTimeMillis() - CldLocator.lastLocationTime) < 10 * 1000;
    }
    
    /**
     * Engine parameter 8 is set to 1 or 0; any exception, including one from a null sysEnv before
     * the listener is built, is caught and printed.
     */
    private static void setArrivalDestRecall(boolean open) {
        try {
             HPGuidanceAPI guidanceApi = sysEnv.getGuidanceAPI();
             HPDefine.HPLongResult longResult = new HPDefine.HPLongResult();
             longResult.setData(open ? 1 : 0);
             // 设置到达目的地回调
             guidanceApi.setParams(8, longResult);
             CldLog.v("CLDLOG", "setIsArrivalDestRecall:" + open);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }
}

/*
 * Runs the platform GPS updates, GNSS status and NMEA listeners on the main looper, plus a
 * network-location request through LocationManagerProxy, and forwards each result to one
 * ICldLocationChangeListener. start registers everything and stop undoes it; both check started,
 * so a repeated call does nothing. GPS fixes update static fields shared across instances, while
 * fix times, satellite count and the network province and city belong to each instance. isGpsValid
 * and isNlpValid judge freshness from the wall-clock times stamped when each fix arrives.
 */
package com.belbetra.location.inner;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.MapLocation;
import com.belbetra.locationex.MapLocationListener;

/**
 * CldLocationManager 的定位源：系统GPS定位、卫星状态和NMEA，以及经 LocationManagerProxy 的
 * "lbs"网络定位。GPS结果为WGS-84，locType 1；网络结果为cld017，locType 2。须在主线程启动
 */
public class CldLocationGps {
    /**
     * locType values passed to the listener; 2 marks a network fix.
     */
    public static final int LOC_TYPE_GPS = 1;
    public static final int LOC_TYPE_NLP = 2;
    /** GPS位置多久内有效 */
    private static final long GPS_VALID_TIME = 10000;
    /** 网络定位间隔，及其结果多久内有效 */
    private static final long NLP_SPAN = 30000;
    /**
     * Network fixes stay valid for two request spans, 60 s, so one missed update does not
     * invalidate the last fix.
     */
    private static final long NLP_VALID_TIME = 2 * NLP_SPAN;

    /** 最近一次GPS定位 */
    private static double lon = 0;
    /**
     * Static, so getLat and the other getters return the last GPS fix of whichever instance
     * received it, and the values survive stop.
     */
    private static double lat = 0;
    private static float accuracy = 0;
    private static float speed = 0;

    private Context context;
    private ICldLocationChangeListener listener;
    private LocationManager locationManager;
    /**
     * Main-looper handler, so GNSS and NMEA callbacks arrive on the main thread like the GPS
     * updates.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between GPS updates; start and startNlp read it, so setGpsInterval must be
     * called before start to take effect.
     */
    private int gpsInterval = 1000;
    private boolean started = false;
    private boolean nlpStarted = false;
    /**
     * Wall-clock time the last GPS fix arrived, 0 when there is none or after stop or a disabled
     * provider; gpsTime instead holds the fix's own time.
     */
    private long gpsFixTime = 0;
    private long gpsTime = 0;
    /**
     * Counts satellites used in the fix, not all satellites in view.
     */
    private int satelliteCount = 0;
    private long nlpFixTime = 0;
    /**
     * Set from the last network fix; null until one arrives, and kept after stop.
     */
    private String province = null;
    private String city = null;

    public CldLocationGps(Context context, ICldLocationChangeListener listener) {
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setGpsInterval(int interval) {
        gpsInterval = interval;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // A missing permission or provider throws here; the error is printed and network location
        // still starts.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsInterval, 0,
                    gpsListener, Looper.getMainLooper());
            locationManager.registerGnssStatusCallback(gnssCallback, handler);
            locationManager.addNmeaListener(nmeaListener, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startNlp();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        locationManager.removeUpdates(gpsListener);
        locationManager.unregisterGnssStatusCallback(gnssCallback);
        locationManager.removeNmeaListener(nmeaListener);
        stopNlp();
        // Clearing the fix time makes isGpsValid false right after stop, while the static position
        // is kept.
        gpsFixTime = 0;
    }

    public void startNlp() {
        if (!nlpStarted) {
            nlpStarted = true;
            // Requests "lbs" updates every NLP_SPAN ms from the proxy and also passes it the GPS
            // interval.
            LocationManagerProxy.getInstance(context).requestLocationUpdates("lbs", NLP_SPAN,
                    gpsInterval, 0, nlpListener);
        }
    }

    public void stopNlp() {
        if (nlpStarted) {
            nlpStarted = false;
            LocationManagerProxy.getInstance(context).removeUpdates(nlpListener);
        }
    }

    /**
     * 网络定位结果的省份
     */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public boolean isGpsValid() {
        // A fix stamped at time t counts as valid through t + 10000 ms.
        return gpsFixTime != 0 && System.currentTimeMillis() - gpsFixTime <= GPS_VALID_TIME;
    }

    public boolean isNlpValid() {
        return nlpFixTime != 0 && System.currentTimeMillis() - nlpFixTime <= NLP_VALID_TIME;
    }

    /**
     * Reads the system setting on each call, whether or not start has run.
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Snapshot of the last fix's own time and speed plus the used-satellite count.
     */
    public CldLocationManager.CldGPSInfo getGpsInfo() {
        CldLocationManager.CldGPSInfo info = new CldLocationManager.CldGPSInfo();
        info.time = gpsTime;
        info.speed = speed;
        info.satelliteCount = satelliteCount;
        return info;
    }

    public static double getLon() {
        return lon;
    }

    public static double getLat() {
        return lat;
    }

    public static float getAccuracy() {
        return accuracy;
    }

    public static float getSpeed() {
        return speed;
    }

    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lon = location.getLongitude();
            lat = location.getLatitude();
            accuracy = location.getAccuracy();
            speed = location.getSpeed();
            gpsTime = location.getTime();
            gpsFixTime = System.currentTimeMillis();
            if (listener != null) {
                // Accuracy in meters is truncated to an int, e.g. 8.7 becomes 8.
                listener.onLocationChange(LOC_TYPE_GPS, lat, lon, (int) accuracy,
                        location.getAltitude(), location.getBearing(), gpsTime, speed);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Invalidates the fix as soon as GPS is switched off.
            gpsFixTime = 0;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * 只取网络定位结果；GPS结果由 gpsListener 处理
     */
    private MapLocationListener nlpListener = new MapLocationListener() {
        @Override
        public void onLocationChanged(MapLocation location) {
            // Results marked with the GPS provider are skipped, since gpsListener already reports
            // GPS fixes.
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }
            nlpFixTime = System.currentTimeMillis();
            province = location.getProvince();
            city = location.getCity();
            if (listener != null) {
                listener.onLocationChange(LOC_TYPE_NLP, location.getLatitude(), location.getLongitude(),
                        (int) location.getAccuracy(), location.getAltitude(), location.getBearing(),
                        location.getTime(), location.getSpeed());
            }
        }
    };

    /**
     * Copies per-satellite data into parallel arrays with a shared index, so prns[i] and snrs[i]
     * describe one satellite; svCount counts every satellite reported, while satelliteCount keeps
     * only those used in the fix.
     */
    private GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            int count = status.getSatelliteCount();
            int[] prns = new int[count];
            float[] snrs = new float[count];
            float[] elevations = new float[count];
            float[] azimuths = new float[count];
            int used = 0;
            for (int i = 0; i < count; i++) {
                prns[i] = status.getSvid(i);
                // The signal value is carrier-to-noise density in dB-Hz.
                snrs[i] = status.getCn0DbHz(i);
                elevations[i] = status.getElevationDegrees(i);
                azimuths[i] = status.getAzimuthDegrees(i);
                if (status.usedInFix(i)) {
                    used++;
                }
            }
            satelliteCount = used;
            if (listener != null) {
                listener.onSatelliteStatusChange(count, prns, snrs, elevations, azimuths);
            }
        }
    };

    private OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // Passes each NMEA sentence straight through, with the arguments reordered so the
            // timestamp comes first.
            if (listener != null) {
                listener.onOutputNmeaData(timestamp, message);
            }
        }
    };
}

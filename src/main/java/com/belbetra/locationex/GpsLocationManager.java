/*
 * Receives raw fixes from the platform "gps" provider and hands them to a MapLocationManager
 * handler as messages with code 100. getInstance keeps one shared instance whose handler,
 * AppConfig and app key come from the first call. removeGpsUpdates unregisters the listener and
 * drops that instance. Each fix sets the static MapLocationManager.gpsActive flag and
 * lastGpsFixTime, which the network locator reads to decide whether its own result may be sent.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.belbetra.location.inner.LocationUploader;
import com.belbetra.locationex.b.AppConfig;
import com.belbetra.locationex.b.CoordConverter;

public class GpsLocationManager {


    private static GpsLocationManager instance = null;
    private LocationManager locationManager = null;//原始定位系统服务
    private MapLocationManager.MapLocationHandler handler;
    private AppConfig helper;
    private Context context;
    private String appKey;

    private GpsLocationManager(Context context, LocationManager pSdkLocationManager, MapLocationManager.MapLocationHandler handler) {
        this.locationManager = pSdkLocationManager;
        this.handler = handler;
        this.context = context;
        // AppConfig is read once here, and its app key later decides in the listener whether fixes
        // are converted.
        helper = AppConfig.getInstance(context);
        appKey = helper.getAppKey(context);
    }

    /**
     * While an instance exists, the arguments of later calls are ignored; the lock makes two first
     * callers share one instance.
     */
    public static GpsLocationManager getInstance(Context context, LocationManager pSdkLocationManager, MapLocationManager.MapLocationHandler handler) {
        synchronized (GpsLocationManager.class) {
            if (instance == null)
                instance = new GpsLocationManager(context, pSdkLocationManager, handler);
        }
        return instance;
    }

    public void requestGpsUpdates(long minTime, float minDistance,
                                  LocationListener listener, String provider) {
        try {
            // Updates are registered only when the gps provider is enabled; otherwise nothing is
            // requested and no fixes arrive. Exceptions from the platform, such as a
            // SecurityException for a missing location permission, are printed and swallowed.
            if (locationManager.isProviderEnabled("gps")) {

                locationManager.requestLocationUpdates(
                        "gps", minTime, minDistance,
                        gpsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeGpsUpdates() {
        locationManager.removeUpdates(gpsListener);
        // A MapLocationManager built after this gets a new instance bound to its own handler.
        instance = null;
    }

    private LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                MapLocationManager.gpsActive = true;
                MapLocationManager.lastGpsFixTime = System
                        .currentTimeMillis();
                MapLocation aloc = null;
                try {
                    // When an offset is required, the longitude and latitude go through
                    // CoordConverter into corrArray (index 0 is longitude, index 1 is latitude),
                    // and fixed offsets are added before they are stored; otherwise the fix is
                    // copied unchanged.
                    if(helper.isOffsetRequired(appKey)) {
                        double[] corrArray = new double[2];
                        CoordConverter.convert(location.getLongitude(), location.getLatitude(), corrArray);
                        aloc = new MapLocation(location);
                        aloc.setLatitude(corrArray[1] + 0.065917);
                        aloc.setLongitude(corrArray[0] + 0.092695);
                    } else {
                        aloc = new MapLocation(location);
                    }
                    // LocationUploader receives the raw platform coordinates, accuracy and speed
                    // here, not the converted coordinates.
                    LocationUploader.lastGpsAccuracy = location.getAccuracy();
                    LocationUploader.lastGpsSpeed = location.getSpeed();
                    LocationUploader.recordLocation(location.getLongitude(), location.getLatitude(), "gps");
                } catch (Exception e) {
                    return;
                } finally {
                    // This finally block also runs after the catch returns, so a message goes out
                    // for every non-null fix; its obj is null if the exception came before aloc
                    // was assigned.
                    Message msg = new Message();
                    msg.obj = aloc;
                    msg.what = 100;
                    handler.sendMessage(msg);
                    MapLocationManager.gpsActive = true;
                    MapLocationManager.lastGpsFixTime = System
                            .currentTimeMillis();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}

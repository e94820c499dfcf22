/*
 * Client that turns a CldLocationOption into a request on LocationManagerProxy, receives
 * MapLocation updates through the inner listener, converts them to CldLocation and passes them to
 * the registered ICldLocationListener. start() picks the provider and GPS flag from the location
 * mode, starts LocationUploader when GPS is used, and schedules a 10-second fallback that delivers
 * the last known location if no fix has arrived. The fields started, gpsActive and lastLocation
 * are shared between start/stop, the listener and the handler. Options and the listener should be
 * set before start(), because start() reads them at call time.
 */
package com.belbetra.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.location.inner.LocationUploader;
import com.belbetra.locationex.LocationConfig;
import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.MapLocation;
import com.belbetra.locationex.MapLocationListener;
import com.belbetra.locationex.MapLocationManager;
import com.belbetra.log.CldLog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CldLocationClient {
    
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the client; handleMessage runs on that thread, and building the client on a thread
     * without a Looper throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by start() 10000 ms after starting, and dropped by stop() and destroy().
                // It acts only while no fix has reached the listener, and it marks the fallback
                // location with error code 10000.
                case 0:
                    // 10秒内未收到定位结果时，回调最后已知位置
                    if (lastLocation == null && null != userListener) {
                        CldLocation lastKnown = getLastKnownLocation();
                        if (null != lastKnown) {
                            lastKnown.setErrCode(10000);
                            userListener.onReceiveLocation(lastKnown);
                        }
                    }
                    break;
            }
        }
    };
    
    /**
     * Set in the constructor; destroy() nulls it, which turns start() and stop() into no-ops.
     */
    private LocationManagerProxy locationProxy = null;
    private CldLocationOption locOption = new CldLocationOption();
    private ICldLocationListener userListener = null;
    private LocationListener mapListener = new LocationListener();

    private boolean started = false;
    private boolean gpsActive = false;
    /**
     * Set on every update and never cleared by stop(), so after a restart the fallback does not
     * fire and getLastKnownLocation keeps returning this cached fix.
     */
    private CldLocation lastLocation = null;
    
    private final String version = "2.0.0";

    public CldLocationClient(Context context) {
        // CldBase is set up only once per process, and it gets the application context, not the
        // context passed in.
        if (!CldBase.isInit()) {
            CldBaseParam param = new CldBaseParam();
            param.ctx = context.getApplicationContext();
            CldBase.init(param);
        }
        locationProxy = LocationManagerProxy.getInstance(context);
    }

    public void setLocOption(CldLocationOption option) {
        if (null != option) {
            // Copies the option so later changes to the caller's object do not affect this client;
            // null is ignored and the old options stay.
            this.locOption = new CldLocationOption(option);
        }
    }

    public CldLocationOption getLocOption() {
        // Returns the internal object itself, so changing it alters what the next start() reads.
        return locOption;
    }

    public void registerLocationListener(ICldLocationListener listener) {
        // Null is accepted; updates are then only cached in lastLocation.
        userListener = listener;
    }

    public void start() {
        // A second start() while running is ignored.
        if (null != locationProxy && !started) {
            CldLog.d("CldLocationClient start!");
            LocationConfig.stopped = false;
            started = true;
            String locationProvider = "lbs";
            int locationMode = locOption.getLocationMode();
            long networkSpan = locOption.getNetworkScanSpan();
            long gpsSpan = locOption.getGpsScanSpan();
            float distance = locOption.getMinDistance();
            MapLocationManager.setCoordType(locOption.getCoordType());
            boolean hasGps = false;
            // Mode 1 gives provider gps with GPS on, mode 4 gives lbs with GPS on, and any other
            // mode (e.g. 2) keeps lbs with GPS off.
            if (locationMode == 1) {
                hasGps = true;
                locationProvider = "gps";
            } else if (locationMode == 4) {
                hasGps = true;
                locationProvider = "lbs";
            }
            locationProxy.setGpsEnable(hasGps);
            locationProxy.requestLocationUpdates(locationProvider, networkSpan, gpsSpan, distance, mapListener);
            // gpsActive records that this client started the uploader, so stop() stops the upload
            // only when its start() began it.
            if (hasGps) {
                LocationUploader.startUpload();
                gpsActive = true;
            }
            handler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    public void stop() {
        if (null != locationProxy && started) {
            CldLog.d("CldLocationClient stop!");
            started = false;
            // Drops the pending fallback so it cannot deliver a location after stopping.
            handler.removeMessages(0);
            locationProxy.removeUpdates(mapListener);
            if (gpsActive) {
                LocationUploader.stopUpload();
                gpsActive = false;
            }
        }
    }

    /**
     * After this, locationProxy is null, so start() and stop() do nothing, and the pending
     * fallback is dropped.
     */
    public void destroy() {
        handler.removeMessages(0);
        if (null != locationProxy) {
            locationProxy.destory();
            locationProxy = null;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public CldLocation getLastKnownLocation() {
        CldLocation location = null;
        // A cached fix from the listener takes precedence; only without one is the proxy asked,
        // using the same mode-to-provider mapping as start(). The result is null if the proxy has
        // no location either.
        if (lastLocation == null) {
            String locationProvider = "lbs";
            int locationMode = locOption.getLocationMode();
            if (locationMode == 1) {
                locationProvider = "gps";
            } else if (locationMode == 4) {
                locationProvider = "lbs";
            }
            location = toCldLocation(locationProxy.getLastKnownLocation(locationProvider));
        } else {
            location = lastLocation;
        }
        return location;
    }
    
    public String getVersion(){
        return version;
    }
    
    public void enableLog(Context context){
        Calendar calendar = new GregorianCalendar();
        // Calendar.MONTH is zero-based, hence the +1; each field is zero-padded, giving names of
        // the form CLDLOC_YYYYMMDDhhmmss.LOG.
        String fileName = String.format("CLDLOC_%04d%02d%02d%02d%02d%02d.LOG", 
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // Uses the first path returned by CldPhoneStorage as the directory.
        String logfile = CldPhoneStorage.getInstance().getStorageCardPaths().get(0) + "/" + fileName;
        final CldLocationManager locMgr = CldLocationManager.getInstance();
        // CldLocationManager.log fixes its file path at the first file write, so this new name
        // takes effect only if no line has yet been written to a file.
        locMgr.setGpsLogFile(logfile);
        locMgr.setGpsLogSwith(true);
        if (null != context) {
            Toast.makeText(context, "开启日志记录功能!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Null in, null out. The base Location fields are copied by the constructor and the address
     * fields are copied one by one; errCode stays 0.
     */
    private CldLocation toCldLocation(MapLocation location){
        CldLocation loc = null;
        if (null != location) {
            loc = new CldLocation(location);
            loc.setProvince(location.getProvince());
            loc.setCity(location.getCity());
            loc.setCityCode(location.getCityCode());
            loc.setDistrict(location.getDistrict());
            loc.setAddress(location.getAddress());
            loc.setAdCode(location.getAdCode());
        }
        
        return loc;
    }

    private class LocationListener implements MapLocationListener {
        /**
         * Plain Location callbacks, e.g. from the system network provider when lbs is not
         * supported, are handled as MapLocation updates.
         */
        @Override
        public void onLocationChanged(Location location) {
            onLocationChanged(new MapLocation(location));
        }

        @Override
        public void onLocationChanged(MapLocation mapLocation) {
            if (null != mapLocation) {
                double altitude = mapLocation.getAltitude();
                double latitude = mapLocation.getLatitude();
                double longitude = mapLocation.getLongitude();
                float accuracy = mapLocation.getAccuracy();
                float bearing = mapLocation.getBearing();
                float speed = mapLocation.getSpeed();
                long time = mapLocation.getTime();
                String address = mapLocation.getAddress();
                String adCode = mapLocation.getAdCode();
                String district = mapLocation.getDistrict();
                String city = mapLocation.getCity();
                String cityCode = mapLocation.getCityCode();
                String province =mapLocation.getProvince();
                String location = "lat:" + latitude + ",lon:" + longitude + "alt:" + altitude + ",acc:" + accuracy + ",bear:" + bearing + ",spd:" + speed + ",time:" + time +
                        ",provice:" + province + "city:" + city + ",code:" + cityCode + ",dist:" + district + ",addr:" + address + ",adcode:" + adCode;
                // With file logging on, the line is appended to the GPS log file with an [nlp]
                // tag; otherwise it only goes to CldLog at debug level.
                if (CldLocationManager.isGpsLogEnable()) {
                    CldLocationManager.log("[nlp]" + location + "\r\n", true);
                } else {
                    CldLog.d(location);
                }
                // Cached before the callback, so a call to getLastKnownLocation inside the
                // callback returns this fix and the pending fallback sees a non-null value and
                // does nothing.
                lastLocation = toCldLocation(mapLocation);
                if (userListener != null) {
                    userListener.onReceiveLocation(lastLocation);
                }
            }
        }

        /**
         * Provider and status events are ignored; only location updates are handled.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}

/*
 * Runs a polling loop on its own thread that asks an LbsClient for a network position and posts
 * the result as a message with code 100 to a MapLocationManager handler. The loop reads the static
 * gpsActive, lastGpsFixTime and lbsActive flags of MapLocationManager, and it skips or withholds
 * its result while a fresh GPS fix exists or LBS is off. The first request after a start waits for
 * cell or Wi-Fi data and retries a few times; later requests are single calls. setRequestTime
 * changes the pause between passes and cuts a running pause short. destory stops the loop and
 * releases the client.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.locationex.b.AppConfig;
import com.belbetra.locationex.b.LocationException;
import com.belbetra.locationex.b.LocationSwitch;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldTask;

/**
 * 网络定位
 */
public class NetworkLocationManager implements Runnable {

    /**
     * The flags below are written from other threads (setRequestTime, destory, getInstance) while
     * run() reads them, hence volatile. running belongs to each instance, so the loop of a
     * destroyed instance ends even when a new instance is started before it sees the flag.
     */
    private int startMode;
    private Context context;
    private LbsClient lbsClient = null;
    private volatile boolean running = true;
    private static volatile boolean firstRequest = true;
    private static volatile boolean timeChanged = false;
    private MapLocationManager.MapLocationHandler handler;
    private Thread workerThread = null;
    /**
     * Pause between passes in milliseconds. Waits are counted in whole seconds, so 2000 gives two
     * one-second sleeps.
     */
    private long requestInterval = 2000;
    /**
     * Delay in milliseconds before the first pass when startMode is 1.
     */
    private long initialDelay = 60000;
    
    private static NetworkLocationManager instance;
    
    protected NetworkLocationManager(Context context, MapLocationManager.MapLocationHandler handler) {
        this.context = context;
        this.lbsClient = LbsClientFactory.create();
        
        AppConfig.getInstance(context);
        lbsClient.init(context);
        // The product string joins a fixed prefix, the app info, the device IMEI from
        // CldPhoneManager and the SDK info, separated by "##" and a comma.
        lbsClient.setProductInfo("yun_droid_lbssdk" + "##" + AppConfig.getAppInfo(context) + "##" + CldPhoneManager.getImei() + "," +AppConfig.getSdkInfo());
        this.handler = handler;
    }
    
    /**
     * Only the first call's context and handler are kept; after destory the next call builds a new
     * instance. running is set to true on every call.
     */
    public static NetworkLocationManager getInstance(Context context, MapLocationManager.MapLocationHandler handler) {
        synchronized (NetworkLocationManager.class) {
            if (instance == null)
                instance = new NetworkLocationManager(context, handler);
            instance.running = true;
        }
        return instance;
    }
    
    public void destory() {
        // Clearing running ends the loop at its next check. If the worker thread has already been
        // recorded, the interrupt cuts short any sleep it is in.
        running = false;
        if(workerThread != null) {
            workerThread.interrupt();
        }
        lbsClient.destroy();
        // A later start builds a new instance and waits for cell data as the first one did.
        instance = null;
        firstRequest = true;
    }
    
    @Override
    public void run() {
        if(1 == startMode) {
            CldTask.sleep(initialDelay);
        } //延迟60s
        while (running) {
            // The worker thread is recorded here so destory can interrupt it; until the first pass
            // starts it is still null.
            workerThread = Thread.currentThread();
            LocationInfo locationInfo = null;
            MapLocation aloc = null;
            try {
                // Skips the network request while GPS is active and its last fix is no older than
                // 10 s, or while LBS is off. isGpsStale also clears MapLocationManager.gpsActive
                // once GPS is stale. A skipped pass waits here and again in finally, so it waits
                // about twice the interval.
                if ((MapLocationManager.gpsActive && !isGpsStale()) || !MapLocationManager.lbsActive) {
                    // This wait uses the whole seconds of the interval, so 3500 ms gives 3. The
                    // loop stops early once timeChanged is set.
                    int i = (int) (requestInterval / 1000);
                    try {
                        do {
                            Thread.sleep(1000);
                            if (timeChanged) {
                                break;
                            }
                        } while (--i > 0);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    CldLog.d("request location! network start");
                    // Only the first network pass after a start, or after destory, takes the retry
                    // path: a 2 s pause, then up to 6 attempts one second apart. Each attempt is
                    // made only when cell or Wi-Fi data exists, and the path ends early on a
                    // result or when running is cleared.
                    if(firstRequest) {
                        firstRequest = false;
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                        int tryNum = 0;//6次尝试
                        do {
                            CldLog.d("request location! tryNum: " + tryNum);
                            if(LocationService.hasCellOrWifiData()) {
                                locationInfo = fetchLocationInfo();
                                if (locationInfo != null)
                                    break;
                                CldLog.d("request location! try fail!");
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                Thread.currentThread().interrupt();
                            }
                            if (!running)
                                break;
                        } while (++tryNum < 6);
                    } else {
                        locationInfo = fetchLocationInfo();
                    }
                    if (locationInfo != null) {
                        aloc = convertToMapLocation(locationInfo);
                        CldLog.d("request location! network ok!");
                    } else {
                        CldLog.d("request location! network fail!");
                    }
                    // timeChanged is cleared only after a network pass. If setRequestTime is
                    // called while requests are being skipped, every wait keeps ending after one
                    // second until the next network pass.
                    timeChanged = false;
                }
            } catch (LocationException le) {
                // 定位异常，等待下次请求
            } catch (Exception e) {
                // 忽略异常，等待下次请求
            } finally {
                // A result is sent only if LBS is still on and GPS is inactive or stale at this
                // moment. isGpsStale is evaluated again here and may clear gpsActive.
                if (aloc != null && MapLocationManager.lbsActive && (!MapLocationManager.gpsActive || isGpsStale())) {
                    Message msg = new Message();
                    msg.obj = aloc;
                    msg.what = 100;
                    handler.sendMessage(msg);
                    CldLog.d("request location! send msg!");
                }
                int i = (int) (requestInterval / 1000);
                try {
                    do {
                        Thread.sleep(1000);
                        if (timeChanged)
                            break;
                    } while (--i > 0);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    public void setRequestTime(long time) {
        // Values of 3000 ms or less become 3000: 1000 becomes 3000, while 5000 stays 5000. Setting
        // timeChanged makes the running wait end at its next one-second check.
        if(time > 3000) {
            requestInterval = time;
            CldLog.d("set request time: " + time);
        } else {
            requestInterval = 3000;
            CldLog.d("set request time: " + requestInterval);
        }
        timeChanged = true;
    }
    
    @SuppressWarnings("static-access")
    private LocationInfo fetchLocationInfo() throws Exception {
        LocationInfo locationInfo = null;
        // Status -1 means the switch must first be checked through LocationSwitch.checkEnabled,
        // and status 1 requests directly. Any other value returns null without a request.
        if (LocationSwitch.status == -1) {
            boolean flag = LocationSwitch.checkEnabled(context);
            if (flag)
                locationInfo = getLocationInfoSafely();
        } else if (LocationSwitch.status == 1)
            locationInfo = getLocationInfoSafely();
        return locationInfo;
    }
    
    public void setUseGps(boolean useGps) {
        lbsClient.setUseGps(useGps);
    }
    
    /**
     * Exceptions from the client are printed and give null, and the request is counted either way.
     */
    private LocationInfo getLocationInfoSafely() {
        LocationInfo locationInfo = null;
        try {
            locationInfo = lbsClient.requestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateRequestCount();
        return locationInfo;
    }
    
    private void updateRequestCount() {
        LocationSwitch.requestCount++;
        // After every 1000 counted requests the status returns to -1 and the counter restarts, so
        // the next fetch checks the switch again.
        if (LocationSwitch.requestCount == 1000) {
            LocationSwitch.status = -1;
            LocationSwitch.requestCount = 0;
        }
    }
    
    /**
     * Returns true once more than 10 s have passed since the time in
     * MapLocationManager.lastGpsFixTime, and then also clears gpsActive.
     */
    private boolean isGpsStale() {
        boolean ret = false;
        long curTimeMs = System.currentTimeMillis();
        long diffTimeMs = curTimeMs - MapLocationManager.lastGpsFixTime;
        if (diffTimeMs > 10000L) {
            MapLocationManager.gpsActive = false;
            ret = true;
        }
        return ret;
    }
    
    private MapLocation convertToMapLocation(LocationInfo locationInfo) {
        // Copies position, accuracy, time and address parts from the LBS result into a MapLocation
        // whose provider is "lbs". City, address and adcode are also put into its extras bundle.
        MapLocation aloc = new MapLocation("lbs");
        aloc.setProvider("lbs");
        aloc.setLatitude(locationInfo.getLat());
        aloc.setLongitude(locationInfo.getLon());
        aloc.setAccuracy(locationInfo.getAccuracy());
        aloc.setTime(locationInfo.getTime());
        aloc.setProvince(locationInfo.getProvince());
        aloc.setCity(locationInfo.getCity());
        aloc.setCityCode(locationInfo.getCitycode());
        aloc.setDistrict(locationInfo.getDistrict());
        aloc.setAddress(locationInfo.getAddress());
        aloc.setAdCode(locationInfo.getAdcode());
        Bundle extras = new Bundle();
        extras.putString("city", locationInfo.getCity());
        extras.putString("address", locationInfo.getAddress());
        extras.putString("adcode", locationInfo.getAdcode());
        aloc.setExtras(extras);
        return aloc;
    }
}

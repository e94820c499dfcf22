/*
 * Process-wide singleton that wraps one CldLocationGps engine, along with static GPS-log settings.
 * The engine is built on the first startLocation() from the context and listener stored at that
 * time, so setContext and setLocationListener must come first. startLocation and stopLocation also
 * start and stop LocationUploader. The query methods return null or false until the engine exists.
 * The static log() writes to logcat and can append timestamped lines to a file whose path is fixed
 * at the first file write.
 */
package com.belbetra.location;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.location.inner.LocationUploader;
import com.belbetra.locationex.request.TnpRequestClientImpl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CldLocationManager {
    
    private static CldLocationManager instance = null;
    /**
     * Static, so setContext on the instance changes a value shared across the process.
     */
    private static Context context = null;
    private static boolean gpsLogEnabled = false;
    private static boolean gpsFirst = true;
    /**
     * Default path, replaced by setGpsLogFile; log() reads it only when it first resolves
     * logFilePath.
     */
    private static String gpsLogFile = "/sdcard/GPS_LOG.txt";
    /**
     * Stays null until the first file write with storage mounted; after that the path no longer
     * changes.
     */
    private static String logFilePath = null;
    private static boolean writeHeader = true;
    private static String version = "3.0";

    private ICldLocationChangeListener changeListener = null;
    private CldLocationGps gps = null;
    
    private int gpsInterval = 0;

    private CldLocationManager() {
    }

    public synchronized static CldLocationManager getInstance() {
        if (instance == null) {
            instance = new CldLocationManager();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void setLocationListener(ICldLocationChangeListener loclistener) {
        // Only the first non-null listener is kept; later calls are ignored, and a listener set
        // after the engine exists never reaches it.
        if(changeListener == null) {
            changeListener = loclistener;
        }
    }

    /**
     * 设置当前位置是否优先采用GPS信号，默认优先使用GPS。
     * @param bFirst true优先使用GPS，false不优先使用GPS
     */
    public void setGpsFirst(boolean bFirst) {
        gpsFirst = bFirst;
    }

    public static boolean isGpsFirst() {
        return gpsFirst;
    }

    /**
     * 需要在setLocationListener之后才能操作。
     */
    public void startLocation() {
        // The engine is created only once, capturing the context and listener present at this
        // moment.
        if(gps == null) {
            gps = new CldLocationGps(context, changeListener);
        }
        if(gpsInterval != 0) {
            gps.setGpsInterval(gpsInterval);
        }
        // Repeated calls call gps.start() and startUpload() again; no started flag guards them.
        gps.start();
        LocationUploader.startUpload();
    }

    public void stopLocation() {
        if(gps != null) {
            gps.stop();
        }
        // The uploader is stopped even if no engine was ever created.
        LocationUploader.stopUpload();
    }

    public String getLocationProvince() {
        String sProvince = null;
        if(gps != null) {
            sProvince = gps.getProvince();
        }
        return sProvince;
    }

    public String getLocationCity() {
        String sCity = null;
        if(gps != null) {
            sCity = gps.getCity();
        }
        return sCity;
    }

    public CldGPSInfo getGpsInfo() {
        CldGPSInfo gpsinfo = null;
        // Null when there is no engine or the GPS fix is not valid.
        if(gps != null && gps.isGpsValid()) {
            gpsinfo = gps.getGpsInfo();
        }
        return gpsinfo;
    }

    public void setGpsLogSwith(boolean bEnable) {
        gpsLogEnabled = bEnable;
    }

    public static boolean isGpsLogEnable() {
        return gpsLogEnabled;
    }

    public void setGpsLogFile(String pathFile) {
        gpsLogFile = pathFile;
    }

    public static String getGpsLogFile() {
        return gpsLogFile;
    }
    
    /**
     * 检查位置是否有效。
     * @return true表示位置有效， false表示位置无效。
     */
    public boolean isLocationValid() {
        boolean bValid = false;
        // Either a valid GPS fix or a valid network fix counts.
        if(gps != null && (gps.isGpsValid() || gps.isNlpValid())) {
            bValid = true;
        }
        return bValid;
    }

    /**
     * 检查gps是否有效。
     * @return true表示gps有效， false表示gps无效。
     */
    public boolean isGpsValid() {
        boolean bValid = false;
        if(gps != null && gps.isGpsValid()) {
            bValid = true;
        }
        return bValid;
    }

    /**
     * 检查gps是否使能。
     * @return true表示gps使能， false表示gps未使能。
     */
    public boolean isGpsEnabled() {
        boolean bEnabled = false;
        if(gps != null && gps.isGpsEnabled()) {
            bEnabled = true;
        }
        return bEnabled;
    }

    /**
     * @param url 设置自定义URL
     */
    public void setInnerLocUrl(String url) {
        TnpRequestClientImpl.setInnerLocUrl(url);
    }

    public void setLocUrl(String url) {
        TnpRequestClientImpl.setLocUrl(url);
    }

    public void startNlp() {
        if(gps != null) {
            gps.startNlp();
        }
    }

    public void stopNlp() {
        if(gps != null) {
            gps.stopNlp();
        }
    }

    public static void log(String str, boolean bLogToFile) {
        Log.i("CldLocationManager", str);
        if(bLogToFile) {
            // The path is resolved only when external storage reports "mounted"; otherwise the
            // line goes to logcat only, and the path stays null so the next call tries again.
            if(null == logFilePath) {
                if ("mounted".equals(Environment.getExternalStorageState())){
                    logFilePath = getGpsLogFile();
                    writeHeader = true;
                } else {
                    return;
                }
            }
            // Locks on the resolved path string to serialize file writes from different threads.
            synchronized(logFilePath) {
                try {
                    // Opened in append mode and closed after each line, so the file grows across
                    // calls and runs.
                    FileOutputStream fout = new FileOutputStream(logFilePath, true);
                    // The device header is written once, before the first line in the file.
                    if(writeHeader){
                        fout.write(("location info for com.belbetra.location V" + version + "\r\n").getBytes());
                        fout.write("=========================================\r\n".getBytes());
                        fout.write(("device: " + Build.DEVICE + "\r\n").getBytes());
                        fout.write(("model: " + Build.MODEL + "\r\n").getBytes());
                        fout.write(("build: " + Build.VERSION.RELEASE + "\r\n").getBytes());
                        fout.write("=========================================\r\n".getBytes());
                        writeHeader = false;
                    }
                    final Calendar calendar = new GregorianCalendar();
                    // For example, "abc" logged at 9:05:07 becomes "[09:05:07]    abc" followed by
                    // "\r\n".
                    String outPut = String.format("[%02d:%02d:%02d]    %s", calendar.get(Calendar.HOUR_OF_DAY), 
                            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),str); 
                    // Callers such as CldLocationClient already end with "\r\n", so a second line
                    // end is not added.
                    if(!str.endsWith("\r\n")){
                        outPut = outPut + "\r\n";
                    }
                    byte[] msg = outPut.getBytes();
                    fout.write(msg);
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plain holder with zero defaults; filled by CldLocationGps.getGpsInfo.
     */
    public static class CldGPSInfo {
        public long time = 0;
        public float speed = 0.0f;
        public int satelliteCount = 0;
    }

    public static class CldLocType {

    }
}

/*
 * Rate-limits GPS positions sent to the location server: startUpload and stopUpload open and close
 * the gate, and recordLocation lets at most one position through every 30 s, and only while cell
 * or Wi-Fi data exists. Each accepted position is built into a request and posted on a CldTask
 * worker.
 */
package com.belbetra.location.inner;

import com.belbetra.locationex.LbsClient;
import com.belbetra.locationex.LocationService;
import com.belbetra.locationex.request.TnpRequestClientImpl;
import com.belbetra.utils.CldTask;

/**
 * GPS位置上传：定位开启期间，把GPS位置连同当前基站、wifi发给定位服务器，至多每30秒一次
 */
public class LocationUploader {
    private static final long UPLOAD_SPAN = 30000;

    /** 最近一次GPS定位的精度（米） */
    public static float lastGpsAccuracy = 0;
    /** 最近一次GPS定位的速度（米/秒） */
    public static float lastGpsSpeed = 0;

    private static volatile boolean uploading = false;
    private static long lastUploadTime = 0;

    /**
     * 开始后的第一个GPS位置立即上传
     */
    public static synchronized void startUpload() {
        uploading = true;
        // Zero puts the last upload far in the past, so the next fix uploads immediately.
        lastUploadTime = 0;
    }

    public static void stopUpload() {
        uploading = false;
    }

    /**
     * 没有基站和wifi数据时不上传
     */
    public static synchronized void recordLocation(final double lon, final double lat, final String src) {
        long now = System.currentTimeMillis();
        // Example: after an upload at time t, a fix at t+10 s is dropped and one at t+31 s goes
        // through.
        if (!uploading || now - lastUploadTime < UPLOAD_SPAN || !LocationService.hasCellOrWifiData()) {
            return;
        }
        // The time is stamped before the background post, so a failed post still holds off uploads
        // for 30 s.
        lastUploadTime = now;
        final LbsClient client = LocationService.getInstance();
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationService service = (LocationService) client;
                    String request = service.locateByPosition(lon, lat, src);
                    new TnpRequestClientImpl().locate(service.postRequest(request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

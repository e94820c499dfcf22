/*
 * Runs the location manager singleton with a listener that records each callback as a string. It
 * then checks network fixes, a GPS fix, satellite status, NMEA output, and the upload sent to the
 * location server. The test waits for a type-2 event before any GPS fix is injected, and expects
 * the GPS fix under type 1. The finally block stops location and destroys the proxy, so neither
 * keeps running after the test.
 */
package com.belbetra.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.os.Looper;

import com.belbetra.locationex.LocationManagerProxy;
import com.belbetra.locationex.LocationTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CldLocationManagerTest extends LocationTestBase {
    /**
     * A copy-on-write list lets has() stream over the entries while callbacks keep adding to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final ICldLocationChangeListener listener = new ICldLocationChangeListener() {
        @Override
        public void onLocationChange(int locType, double lat, double lon, int accuracy,
                double altitude, float bearing, long time, float speed) {
            events.add(locType + " " + lat + " " + lon);
        }

        @Override
        public void onSatelliteStatusChange(int svCount, int[] prns, float[] snrs,
                float[] elevations, float[] azimuths) {
            // Index 1 is the second satellite added below, so the expected entry reads prn 7 snr
            // 25.0.
            events.add("sats " + svCount + " prn " + prns[1] + " snr " + snrs[1]);
        }

        @Override
        public void onOutputNmeaData(long timestamp, String nmea) {
            events.add(nmea);
        }
    };

    private boolean has(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    @Test
    public void engineGetsNetworkAndGpsFixesSatellitesAndNmea() throws Exception {
        CldLocationManager manager = CldLocationManager.getInstance();
        manager.setContext(app);
        manager.setLocationListener(listener);
        manager.startLocation();
        try {
            waitFor(() -> has("2 "));
            assertTrue(manager.isLocationValid());
            // Only network fixes have arrived so far, so GPS is not valid yet.
            assertFalse(manager.isGpsValid());
            assertEquals("广东省", manager.getLocationProvince());
            assertEquals("深圳市", manager.getLocationCity());

            // GPS fixes reach the engine as WGS-84
            shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
            shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                    .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 40f, 50f, 120f, true, true, true, false, 0, false, 0)
                    .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 25f, 20f, 300f, true, true, false, false, 0, false, 0)
                    .build());
            shadowOf(lm).simulateNmeaMessage("$GPGGA,012345.00", 1000);
            shadowOf(Looper.getMainLooper()).idle();
            // The expected string uses WGS_LAT and WGS_LON exactly as injected, with no conversion
            // or offset.
            assertTrue(events.toString(), events.contains("1 " + WGS_LAT + " " + WGS_LON));
            // svCount counts both satellites, while getGpsInfo below expects 1, because usedInFix
            // is true only for the first satellite.
            assertTrue(events.toString(), events.contains("sats 2 prn 7 snr 25.0"));
            assertTrue(events.toString(), events.contains("$GPGGA,012345.00"));
            assertTrue(manager.isGpsValid());
            assertEquals(1, manager.getGpsInfo().satelliteCount);

            // the GPS position goes to the location server with the cells and access points around it
            waitFor(() -> !requestsWith("\"glng\":\"121.527211\"").isEmpty());
            String upload = requestsWith("\"glng\":\"121.527211\"").get(0);
            assertTrue(upload, upload.contains("\"gps\":\"2\",\"glng\":\"121.527211\",\"glat\":\"31.177428\""));
            assertTrue(upload, upload.contains("\"cellid\":42721"));
        } finally {
            manager.stopLocation();
            LocationManagerProxy.getInstance(app).destory();
        }
    }
}

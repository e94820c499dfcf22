/*
 * Drives the location client in Robolectric on the fixtures of LocationTestBase. Each test builds
 * a client through start(), which registers a listener that collects every fix into a list,
 * applies the option and starts the client. Fixes are then injected with simulateLocation and
 * delivered by idling the main looper. The tests cover network and GPS fixes with logging, GCJ-02
 * output, the 10-second fallback to a saved last location, and the system network provider when no
 * operator is set.
 */
package com.belbetra.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.belbetra.device.CldPhoneStorage;
import com.belbetra.locationex.LocationTestBase;
import com.belbetra.locationex.MapLocation;
import com.belbetra.locationex.util.LocationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CldLocationClientTest extends LocationTestBase {
    private CldLocationClient client;
    private final List<CldLocation> fixes = new ArrayList<>();

    /** Reads the network operator when built. */
    private void start(CldLocationOption option) {
        client = new CldLocationClient(app);
        // fixes::add keeps deliveries in arrival order, so fixes.get(0) is the first fix and
        // last() the newest.
        client.registerLocationListener(fixes::add);
        client.setLocOption(option);
        client.start();
    }

    @After
    public void destroyClient() {
        client.destroy();
        // The log switch belongs to the shared manager instance; it is turned back off so that
        // enableLog in one test does not carry into the next.
        CldLocationManager.getInstance().setGpsLogSwith(false);
    }

    private CldLocation last() {
        // Throws an index error when no fix has arrived yet, so the test fails there instead of on
        // a null.
        return fixes.get(fixes.size() - 1);
    }

    @Test
    public void networkAndGpsFixesReachTheListenerAndTheLog() throws Exception {
        start(new CldLocationOption());
        // enableLog runs after start and shows a toast, which is checked next.
        client.enableLog(app);
        assertEquals("开启日志记录功能!", ShadowToast.getTextOfLatestToast());
        assertTrue(client.isStarted());
        // Waits until the listener has seen any fix; this first one is expected to be the network
        // fix, with code 0.
        waitFor(() -> !fixes.isEmpty());
        CldLocation net = fixes.get(0);
        assertEquals("lbs", net.getProvider());
        assertEquals(114.1521, net.getLongitude(), 0.0001);
        assertEquals("深圳市", net.getCity());
        assertEquals("0755", net.getCityCode());
        assertEquals("福田区", net.getDistrict());
        assertEquals(0, net.getErrCode());

        // GPS fixes come in the SDK's cld017 system: GCJ-02 plus the fixed offset
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gps", last().getProvider());
        assertEquals(GCJ_LAT + CLD_DLAT, last().getLatitude(), 0.000001);
        assertEquals(GCJ_LON + CLD_DLON, last().getLongitude(), 0.000001);
        // Checked by identity: the newest GPS fix must be the same object the client returns as
        // its last known location.
        assertSame(last(), client.getLastKnownLocation());

        // After stop, the log is read from the first file on the first storage path whose name
        // starts with CLDLOC_.
        client.stop();
        assertFalse(client.isStarted());
        File[] logs = new File(CldPhoneStorage.getInstance().getStorageCardPaths().get(0))
                .listFiles((dir, name) -> name.startsWith("CLDLOC_"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log text is the assertion message, so a failure prints what was actually written.
        assertTrue(log, log.contains("city:深圳市,code:0755,dist:福田区"));
    }

    @Test
    public void gcj02ClientsGetGpsFixesWithoutTheOffset() throws Exception {
        CldLocationOption option = new CldLocationOption();
        // With mode 1 and gcj02 coordinates, the expected values are exactly GCJ_LAT and GCJ_LON,
        // without CLD_DLAT or CLD_DLON.
        option.setLocationMode(1);
        option.setCoordType("gcj02");
        start(option);
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GCJ_LAT, last().getLatitude(), 0.000001);
        assertEquals(GCJ_LON, last().getLongitude(), 0.000001);
    }

    @Test
    public void withoutFixForTenSecondsTheLastKnownOneIsDelivered() throws Exception {
        // The only position available is this saved one with an address, because the cell is set
        // to one the server does not know.
        MapLocation saved = new MapLocation(gpsFix(22.6, 114.1));
        saved.setAddress("深南大道");
        LocationUtil.saveLastLocation(app, saved);
        setCell(1, 1); // unknown to the server, so no network fix
        setScan();
        CldLocationOption option = new CldLocationOption();
        option.setLocationMode(2);
        start(option);
        // Idling exactly 10 s of looper time fires the fallback. One delivery is expected,
        // carrying code 10000, the saved latitude 22.6 and the saved address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, fixes.size());
        assertEquals(10000, fixes.get(0).getErrCode());
        assertEquals(22.6, fixes.get(0).getLatitude(), 0.000001);
        assertEquals("深南大道", fixes.get(0).getAddress());
    }

    @Test
    public void withoutLbsTheSystemNetworkProviderIsUsed() throws Exception {
        shadowOf(tm).setNetworkOperator(""); // no SIM: lbs is not supported
        shadowOf(lm).setProviderEnabled("network", true);
        start(new CldLocationOption());
        Location l = new Location("network");
        l.setLatitude(22.5);
        l.setLongitude(114.0);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newest fix's provider is checked, so an earlier fix from another source would
        // not fail this test.
        assertEquals("network", last().getProvider());
    }
}

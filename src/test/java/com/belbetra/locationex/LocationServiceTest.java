/*
 * Drives LocationService through a simulated device and the replacement server from
 * LocationTestBase, checking where fixes come from: server answers for cells and access points,
 * the service's own cache, and a recent GPS fix. Each test calls init() so that work the service
 * posts to the main looper has run before requestLocation. Later steps in one test change the
 * device with setCell or rescan, then let time pass or clear the request throttle with
 * locateAgain. The number of requests the server recorded shows whether the service answered from
 * its cache or asked again. A separate test covers DataCompressor on truncated input.
 */
package com.belbetra.locationex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.telephony.cdma.CdmaCellLocation;

import com.belbetra.locationex.codec.DataCompressor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends LocationTestBase {
    /**
     * Created fresh before each test and destroyed after it, so no cache or throttle state carries
     * between tests.
     */
    private LocationService service;

    @Before
    public void startService() {
        // The cast assumes the factory's client is a LocationService, whose own members these
        // tests call directly.
        service = (LocationService) LbsClientFactory.create();
    }

    @After
    public void destroyService() {
        // The inflate test calls init only so that this teardown has an initialised service to
        // destroy.
        service.destroy();
    }

    private void init() {
        service.init(app);
        // Runs whatever init posted to the main looper, so the service has finished starting
        // before the test asks for a fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next call pass the one-second rule without waiting for it. */
    private LocationInfo locateAgain() throws Exception {
        // Reaches the private lastLocTime field by name, so renaming that field fails here with
        // NoSuchFieldException. Setting it to 1 puts the last request far in the past.
        Field f = LocationService.class.getDeclaredField("lastLocTime");
        f.setAccessible(true);
        f.setLong(service, 1);
        return service.requestLocation();
    }

    @Test
    public void cellsAndAccessPointsAreLocatedByTheServerAndCached() throws Exception {
        init();
        LocationInfo info = service.requestLocation();
        // weighted towards the strong access point at 114.151695, 22.607917
        assertEquals(114.1521, info.getLon(), 0.0002);
        assertEquals(22.6081, info.getLat(), 0.0002);
        assertEquals("wifi", info.getType());
        assertEquals("深圳市", info.getCity());
        assertEquals("440304", info.getAdcode());
        // The first request carries the serving cell from the base setup: operator "46000" gives
        // MCC 460 and MNC 0, with lac 9365 and cid 42721.
        String request = server.getRequests().get(0);
        assertTrue(request, request.contains("\"cell\":{\"mcc\":460,\"mnc\":0,\"lac\":9365,\"cellid\":42721"));
        assertTrue(request, request.contains("{\"mac\":\"a4:56:02:11:22:33\",\"signal\":-50}"));

        // same cell, same access points at other levels: the cache answers
        rescan(ShadowScanResult.newInstance("home", "a4:56:02:11:22:33", "", -55, 2412),
                ShadowScanResult.newInstance("shop", "a4:56:02:11:22:34", "", -75, 2412));
        // Only the levels changed (-50 to -55 and -70 to -75), so the cached answer comes back
        // equal and the server still has one request.
        assertEquals(info, locateAgain());
        assertEquals(1, server.getRequests().size());

        // another scan list under the same key, then another cell: the server is asked again
        rescan(ShadowScanResult.newInstance("shop", "a4:56:02:11:22:34", "", -70, 2412));
        // With only the "shop" access point left, the server is asked a second time and the answer
        // moves towards that point.
        assertEquals(114.1527, locateAgain().getLon(), 0.0001);
        setCell(4301, 10021); // a change soon after the last one is taken after 8 s
        // Idling for 8 s lets the delayed cell change take effect before the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // An empty scan, so the third request rests on the new cell alone.
        rescan();
        assertEquals("北京市", locateAgain().getCity());
        // Three requests in all: the first fix, the changed scan list and the new cell.
        assertEquals(3, server.getRequests().size());
    }

    @Test
    public void answersForUnknownCellsAndImplausibleFixesAreRejected() throws Exception {
        // Cell 1/1 with no access points, so the server's answer for it is the only source.
        setCell(1, 1);
        setScan();
        init();
        // The server was asked, as the next line checks, but its answer is rejected and no fix is
        // returned.
        assertNull(service.requestLocation());
        assertEquals(1, requestsWith("\"cellid\":1").size());

        LocationInfo info = new LocationInfo();
        info.setProvider(LocationManager.GPS_PROVIDER);
        info.setLon(0.5);
        // A GPS fix at longitude 0.5 is rejected, even though its accuracy is still unset.
        assertFalse(service.isLocationValid(info));
        info.setLon(114.05);
        // At longitude 114.05, an accuracy of 600 is accepted or rejected depending on whether any
        // access points are scanned.
        info.setAccuracy(600);
        assertTrue(service.isLocationValid(info)); // no scanned access points to do better
        rescan(ShadowScanResult.newInstance("home", "a4:56:02:11:22:33", "", -50, 2412));
        // One scanned access point is enough to turn the same 600 accuracy fix into a rejected
        // one.
        assertFalse(service.isLocationValid(info));
    }

    @Test
    public void aRecentGpsFixInChinaAnswersWithoutTheServer() throws Exception {
        init();
        // GPS must be switched on before the simulated fix arrives, or the service has nothing
        // recent to answer from.
        service.useGps(true);
        shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
        shadowOf(Looper.getMainLooper()).idle();
        LocationInfo info = service.requestLocation();
        assertEquals(LocationManager.GPS_PROVIDER, info.getProvider());
        // The result is the GCJ-02 point plus the CLD offsets: 121.531541859215 + 0.092695 for
        // longitude.
        assertEquals(GCJ_LON + CLD_DLON, info.getLon(), 0.000001);
        assertEquals(GCJ_LAT + CLD_DLAT, info.getLat(), 0.000001);
        // An empty request list proves that the GPS fix alone produced the answer.
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void inflatingTruncatedDataEnds() throws Exception {
        init(); // for destroyService
        byte[] packed = DataCompressor.deflate("{\"cell\":{\"mcc\":460,\"mnc\":0}}".getBytes("UTF-8"));
        // Half of the deflated bytes, so the stream ends before its end marker.
        byte[] part = Arrays.copyOf(packed, packed.length / 2);
        Thread inflating = new Thread(() -> DataCompressor.inflate(part));
        // A daemon thread keeps a hung inflate from holding the JVM open; waitFor then fails after
        // 20 s instead.
        inflating.setDaemon(true);
        inflating.start();
        waitFor(() -> !inflating.isAlive());
    }

    /**
     * Sets a CDMA serving cell with base station id bid, and lists one LTE cell with ci
     * lteNeighbour as the only cell info.
     */
    private void setCdmaCell(int bid, int lteNeighbour) {
        CdmaCellLocation cell = new CdmaCellLocation();
        cell.setCellLocationData(bid, 0, 0, 13824, 1);
        shadowOf(tm).setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("11").setCi(lteNeighbour).setTac(1).build()).build()));
        shadowOf(tm).setCellLocation(cell);
    }

    @Test
    public void aCdmaCellChangeSendsOnlyTheNeighboursSeenNow() throws Exception {
        setCdmaCell(3001, 1001);
        init();
        // The neighbour list is replaced along with the cell, so 1001 is no longer seen.
        setCdmaCell(3002, 2002); // a change soon after the last one is taken after 8 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        service.requestLocation();
        assertEquals(1, requestsWith("\"cellid\":3002").size());
        assertEquals(1, requestsWith("\"cellid\":2002").size());
        // Cell 3002 and neighbour 2002 are each sent once, while the earlier neighbour 1001
        // appears in no request.
        assertTrue(requestsWith("\"cellid\":1001").isEmpty());
    }
}

/*
 * Sets up the simulated device and the replacement server shared by the location tests. Before
 * each test it starts the server on a free port in a temporary folder, points CldLocationManager's
 * location URL at it, and grants phone and location permissions. It also fixes the operator, the
 * GSM serving cell and a two-entry Wi-Fi scan, and enables the GPS provider. The helpers let
 * subclasses change the cell or scan, build fresh GPS fixes, wait on asynchronous work and filter
 * the server's recorded requests. After each test the server stops and the static LocationConfig
 * and MapLocationManager switches are put back, since static fields outlive a test.
 */
package com.belbetra.locationex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.belbetra.location.CldLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * The replacement server on loopback with the SDK's location URL pointing at it, and a device in
 * Shenzhen: serving cell 460/00 lac 9365 cid 42721 and two known access points.
 */
public abstract class LocationTestBase {
    /** Shanghai, WGS-84, and the same point in GCJ-02 */
    protected static final double WGS_LAT = 31.1774276, WGS_LON = 121.5272106;
    protected static final double GCJ_LAT = 31.17530398364597, GCJ_LON = 121.531541859215;
    /**
     * Offsets the GPS test expects on top of the GCJ-02 point, for example latitude
     * 31.17530398364597 + 0.065917 = 31.24122098364597.
     */
    protected static final double CLD_DLAT = 0.065917, CLD_DLON = 0.092695;

    /**
     * Serves as the replacement server's root folder, so each test gets its own and the rule
     * removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ReplacementServer server;
    protected Application app;
    protected TelephonyManager tm;
    protected WifiManager wm;
    protected LocationManager lm;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose any free port, so the address is only known from
        // server.getAddress().
        server = new ReplacementServer(0, tmp.getRoot());
        // CldLocationManager is a shared instance, so the URL must be set again for each new
        // server.
        CldLocationManager.getInstance().setInnerLocUrl(server.getAddress() + "loc");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Marks external storage as mounted, for code that checks the storage state before
        // writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The first three digits are read as MCC 460 and the rest as MNC 0 in requests.
        shadowOf(tm).setNetworkOperator("46000");
        setCell(9365, 42721);
        setScan(ShadowScanResult.newInstance("home", "a4:56:02:11:22:33", "", -50, 2412),
                ShadowScanResult.newInstance("shop", "a4:56:02:11:22:34", "", -70, 2412));
        // Only enables the provider; fixes arrive solely through simulateLocation.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() {
        // The LocationConfig flags set here are static, and tests switch them on, so they are
        // reset for the next test.
        server.stop();
        LocationConfig.useGps = false;
        LocationConfig.writeLogEnabled = false;
        LocationConfig.uploadZipEnabled = false;
        LocationConfig.debugEnabled = false;
        MapLocationManager.gpsEnabled = true;
    }

    protected void setCell(int lac, int cid) {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        // Replaces the previous cell, so setCell and setCdmaCell overwrite each other.
        shadowOf(tm).setCellLocation(cell);
    }

    /** Scan results, handed out as the platform does (a list the caller may change). */
    protected void setScan(ScanResult... results) {
        // The copy matters because Arrays.asList gives a fixed-size list that would throw if the
        // receiver of the results changes its length.
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    /** A finished scan, as the platform announces it. */
    protected void rescan(ScanResult... results) {
        setScan(results);
        // Setting the results alone is not enough: the service only reacts to this broadcast, and
        // idling runs its receivers before rescan returns.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Location gpsFix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setSpeed(10);
        // Both clocks are set to now, so the fix counts as current whichever clock the service
        // checks.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** CldLocationManager keeps the first context it is started with; each test has its own device. */
    protected static void dropLocationManager() throws Exception {
        Field instance = CldLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Leaves the static field null; renaming that field breaks this with NoSuchFieldException.
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The awaited work may be posted to the main looper, which Robolectric runs only when
            // idled, so polling without this could wait forever.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that turned true on the last pass still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected List<String> requestsWith(String text) {
        // A plain substring match; the result keeps the server's order and is empty when nothing
        // matches.
        List<String> found = new ArrayList<>();
        for (String r : server.getRequests()) {
            if (r.contains(text)) {
                found.add(r);
            }
        }
        return found;
    }
}

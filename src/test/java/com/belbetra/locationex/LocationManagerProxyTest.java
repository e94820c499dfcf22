/*
 * Exercises the location manager proxy: the lbs provider it offers, fixes and proximity alerts
 * broadcast through PendingIntents, removal of one PendingIntent, and shutdown of the network
 * worker while a request to the location server is stalled. Broadcasts are counted by action on
 * the shadow application. Each test destroys its proxy in finally.
 */
package com.belbetra.locationex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.belbetra.location.CldLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerProxyTest extends LocationTestBase {

    private PendingIntent broadcast(String action) {
        // FLAG_MUTABLE lets the sender fill in the location extra read below. Distinct actions
        // keep the PendingIntents separate even though all use request code 0.
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_MUTABLE);
    }

    private long sent(String action) {
        // Counts every broadcast sent so far with this action.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    @Test
    public void lbsIsOfferedAndFeedsPendingIntentsAndProximityAlerts() throws Exception {
        LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
        try {
            assertTrue(proxy.getAllProviders().contains("lbs"));
            assertTrue(proxy.getProviders(true).contains("lbs"));
            assertEquals("lbs", proxy.getBestProvider(null, true));

            proxy.requestLocationUpdates("lbs", 3000, 0, broadcast("fix"));
            proxy.getLastKnownLocation("lbs"); // alerts follow the provider last asked for
            // The centre is the expected fix shifted 0.0005 degrees east, about 50 m away and so
            // inside the 100 m radius; an expiration of -1 means the alert does not expire.
            proxy.addProximityAlert(GCJ_LAT + CLD_DLAT, GCJ_LON + CLD_DLON + 0.0005, 100, -1, broadcast("near"));
            shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
            shadowOf(Looper.getMainLooper()).idle();
            Location fix = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> "fix".equals(i.getAction())).findFirst().get().getParcelableExtra("location");
            // The broadcast fix carries the GCJ-02 latitude plus CLD_DLAT.
            assertEquals(GCJ_LAT + CLD_DLAT, fix.getLatitude(), 0.000001);
            assertEquals(1, sent("fix"));
            assertEquals(1, sent("near")); // about 50 m from the alert's centre

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the alert asked for 10 s
            // 0.01 degrees of latitude is about 1.1 km, so this fix lies outside the 100 m radius.
            // Fix broadcasts reach two, while near stays at one.
            shadowOf(lm).simulateLocation(gpsFix(WGS_LAT + 0.01, WGS_LON));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, sent("fix"));
            assertEquals(1, sent("near")); // over a kilometre away
        } finally {
            proxy.destory();
        }
    }

    @Test
    public void removingOnePendingIntentKeepsTheOthersFed() throws Exception {
        LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
        try {
            PendingIntent first = broadcast("first");
            proxy.requestLocationUpdates("lbs", 3000, 0, first);
            proxy.requestLocationUpdates("lbs", 3000, 0, broadcast("second"));
            // first is removed before any fix arrives, leaving second as the only receiver, so
            // first must get no broadcast at all.
            proxy.removeUpdates(first);
            shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, sent("first"));
            assertTrue(sent("second") > 0);
        } finally {
            proxy.destory();
        }
    }

    @Test
    public void aReleasedNetworkLoopEndsThoughLbsIsRequestedAgainAtOnce() throws Exception {
        // A loopback socket with backlog 1 that never answers keeps the first lbs request hanging;
        // the 20 s timeout bounds how long accept waits.
        ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        stalling.setSoTimeout(20000);
        // The inner location URL points at the stalling socket before the proxy is created.
        CldLocationManager.getInstance().setInnerLocUrl("http://127.0.0.1:" + stalling.getLocalPort() + "/loc");
        MapLocationListener listener = location -> { };
        LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
        try {
            proxy.requestLocationUpdates("lbs", 3000, 3000, 0, listener);
            shadowOf(Looper.getMainLooper()).idle(); // the serving cell
            // Reflection takes the worker thread of the first proxy's manager, so the thread can
            // still be watched after that proxy is destroyed.
            Field manager = LocationManagerProxy.class.getDeclaredField("mapLocationManager");
            manager.setAccessible(true);
            Field worker = MapLocationManager.class.getDeclaredField("workerThread");
            worker.setAccessible(true);
            Thread released = (Thread) worker.get(manager.get(proxy));
            // accept returns once the first request connects. Holding the connection open keeps
            // that request in flight while the proxy is destroyed and a new one asks for lbs
            // against the fixture server.
            try (Socket request = stalling.accept()) { // the first request, in flight
                proxy.destory();
                CldLocationManager.getInstance().setInnerLocUrl(server.getAddress() + "loc");
                proxy = LocationManagerProxy.getInstance(app);
                proxy.requestLocationUpdates("lbs", 3000, 3000, 0, listener);
                stalling.close(); // and no retry is taken up
            }
            // Passes only when the old worker thread ends, even though a new lbs request began
            // right after destruction.
            waitFor(() -> !released.isAlive());
        } finally {
            proxy.destory();
            // Closing a second time is harmless, because a ServerSocket that is already closed
            // ignores close.
            stalling.close();
        }
    }
}

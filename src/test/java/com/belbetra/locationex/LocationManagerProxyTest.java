package com.belbetra.locationex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerProxyTest extends LocationTestBase {

    private PendingIntent broadcast(String action) {
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_MUTABLE);
    }

    private long sent(String action) {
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
            proxy.addProximityAlert(GCJ_LAT + CLD_DLAT, GCJ_LON + CLD_DLON + 0.0005, 100, -1, broadcast("near"));
            shadowOf(lm).simulateLocation(gpsFix(WGS_LAT, WGS_LON));
            shadowOf(Looper.getMainLooper()).idle();
            Location fix = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> "fix".equals(i.getAction())).findFirst().get().getParcelableExtra("location");
            assertEquals(GCJ_LAT + CLD_DLAT, fix.getLatitude(), 0.000001);
            assertEquals(1, sent("fix"));
            assertEquals(1, sent("near")); // about 50 m from the alert's centre

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the alert asked for 10 s
            shadowOf(lm).simulateLocation(gpsFix(WGS_LAT + 0.01, WGS_LON));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, sent("fix"));
            assertEquals(1, sent("near")); // over a kilometre away
        } finally {
            proxy.destory();
        }
    }
}

/*
 * Binds to ServiceServer as an AIDL client would and checks the JSON fixes it pushes to registered
 * callbacks. Each test creates the service, binds through Stub.asInterface on the binder from
 * onBind, and registers one or more ICallBack stubs with a poll interval. Time is then advanced on
 * the main looper, and the looper of ServiceServer.handler is idled so the polls due by then run.
 * The tests check the interval floor, the fix contents, that a repeated registration does not
 * double the polls, and that removing one client keeps the other polled.
 */
package com.belbetra.locationex.serviceserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belbetra.locationex.LbsClientFactory;
import com.belbetra.locationex.LocationTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceServerTest extends LocationTestBase {

    @Test
    public void aBoundClientGetsEachFixAsJson() throws Exception {
        // Only create is called, with no bind, so onBind is called directly below.
        ServiceController<ServiceServer> service = Robolectric.buildService(ServiceServer.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        IServiceServer server = IServiceServer.Stub.asInterface(service.get().onBind(new Intent()));
        // A copy-on-write list because callbacks and the test's checks may run on different
        // threads.
        List<String> answers = new CopyOnWriteArrayList<>();
        ICallBack callback = new ICallBack.Stub() {
            @Override
            public void onLocationChanged(String json) {
                answers.add(json);
            }
        };
        try {
            // 200 ms is below the 500 ms floor, which the next line checks through the static
            // ServerConfig.minTime.
            server.requestUpdates(200, callback);
            assertEquals(500, ServerConfig.minTime); // raised to the floor
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            waitFor(() -> {
                // The poll runs on the handler's own looper, so it must be idled on every pass, or
                // no answer would arrive.
                shadowOf(ServiceServer.handler.getLooper()).idle();
                return !answers.isEmpty();
            });
            JSONObject fix = new JSONObject(answers.get(0));
            assertEquals("network", fix.getString("provider"));
            // The same longitude as the server fix in LocationServiceTest, within 0.0001.
            assertEquals(114.1521, fix.getDouble("longitude"), 0.0001);
            assertEquals("0755", fix.getString("citycode"));
            assertEquals("广东省深圳市福田区深南大道6009号", fix.getString("desc"));
            assertEquals("440304", fix.getString("adcode"));
            // After a network fix, minTime is 3000 whatever the client asked for.
            assertEquals(3000, ServerConfig.minTime); // network fixes are polled at most every 3 s
            server.removeUpdates(callback);
        } finally {
            service.destroy();
            // Destroys a factory client too, as LocationServiceTest and LocationLogTest do after
            // each test.
            LbsClientFactory.create().destroy();
        }
    }

    private static IServiceServer bind(ServiceController<ServiceServer> service) {
        shadowOf(Looper.getMainLooper()).idle();
        return IServiceServer.Stub.asInterface(service.get().onBind(new Intent()));
    }

    private static ICallBack collect(List<String> answers) {
        return new ICallBack.Stub() {
            @Override
            public void onLocationChanged(String json) {
                answers.add(json);
            }
        };
    }

    /** Lets the time pass and the polls due by then run. */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Idles the handler looper after the clock moves, so polls scheduled within the passed
        // time run.
        shadowOf(ServiceServer.handler.getLooper()).idle();
    }

    @Test
    public void aRepeatedRequestKeepsOnePoll() throws Exception {
        ServiceController<ServiceServer> service = Robolectric.buildService(ServiceServer.class).create();
        List<String> answers = new CopyOnWriteArrayList<>();
        try {
            IServiceServer server = bind(service);
            ICallBack callback = collect(answers);
            server.requestUpdates(5000, callback);
            // The same callback at the same interval again, so after one interval there must be
            // one answer, not two.
            server.requestUpdates(5000, callback);
            pass(5000);
            assertEquals(1, answers.size());
        } finally {
            service.destroy();
            LbsClientFactory.create().destroy();
        }
    }

    @Test
    public void whenTheFasterClientLeavesTheOtherIsStillPolled() throws Exception {
        ServiceController<ServiceServer> service = Robolectric.buildService(ServiceServer.class).create();
        List<String> answers = new CopyOnWriteArrayList<>();
        try {
            IServiceServer server = bind(service);
            ICallBack fast = collect(new CopyOnWriteArrayList<>());
            server.requestUpdates(5000, fast);
            server.requestUpdates(10000, collect(answers));
            // The 5000 ms client leaves before any poll runs, so the 10000 ms client alone must
            // still get its answer at 10 s.
            server.removeUpdates(fast);
            pass(10000);
            assertEquals(1, answers.size());
        } finally {
            service.destroy();
            LbsClientFactory.create().destroy();
        }
    }
}

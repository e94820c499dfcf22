package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.belbetra.ols.env.config.CldDalKConfig;
import com.lanvaza.cMap.UzCMap;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/**
 * The APICloud host's part, run under Robolectric: it makes an Activity, the host's UZWebView and
 * the module, starts the replacement server and points the SDK's server setting at it, calls the JS
 * methods given in order, each with its JSON arguments, runs the main looper and background work
 * until the module answers each call (at most 30 s per call; a started Activity or a new toast also
 * ends the wait), prints every answer and what the screen shows, and closes the module at the end.
 *
 * <pre>
 * mvn -q test -Dtest=ExampleHost -Dcall=init
 * mvn -q test -Dtest=ExampleHost -Dcall=init,getLocation -Dargs='[{},{}]' -Dfeed=cell:9365,42721
 * </pre>
 * One call takes one JSON object in args; several calls (comma separated) take a JSON array with
 * one object per call.
 * feed (what the device senses): {@code gps:<lat>,<lon>} (WGS-84), {@code cell:<lac>,<cid>}
 * (GSM cell on 460/00), {@code wifi:<mac>,<mac>...}; none gives no fix.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final List<String> answers = new CopyOnWriteArrayList<String>();

    @Test
    public void run() throws Exception {
        String[] calls = System.getProperty("call", "getLocation").split(",");
        String args = System.getProperty("args", calls.length == 1 ? "{}" : "[]");
        JSONArray argsList = calls.length == 1 ? new JSONArray().put(new JSONObject(args)) : new JSONArray(args);
        String feed = System.getProperty("feed", "");
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        File files = Files.createTempDirectory("files").toFile();
        ReplacementServer server = new ReplacementServer(0, files);
        try {
            CldDalKConfig.setSvrDomain(server.getAddress());
            device(app, feed);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UzCMap module = new UzCMap(new UZWebView(activity));
            for (int i = 0; i < calls.length; i++) {
                final String call = calls[i].trim();
                JSONObject callArgs = argsList.optJSONObject(i) != null ? argsList.optJSONObject(i) : new JSONObject();
                answers.clear();
                UZModuleContext moduleContext = new UZModuleContext(callArgs,
                        new UZModuleContext.Callback() {
                            @Override
                            public void onAnswer(boolean success, JSONObject ret, JSONObject err, boolean delete) {
                                String answer = (success ? "success " + ret : "error " + ret + " " + err);
                                answers.add(answer);
                                System.out.println("answer (" + call + "): " + answer);
                            }
                        });
                System.out.println("call: " + call + " " + callArgs + (feed.isEmpty() ? "" : " (device: " + feed + ")"));
                int toasts = ShadowToast.shownToastCount();
                UzCMap.class.getMethod("jsmethod_" + call, UZModuleContext.class).invoke(module, moduleContext);
                if (feed.startsWith("gps:")) {
                    String[] latLon = feed.substring(4).split(",");
                    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                            .simulateLocation(gpsFix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
                }
                // the main looper's clock goes with the wall clock, so the SDK's timers keep their
                // order with its worker threads
                long end = System.currentTimeMillis() + 30000;
                while (answers.isEmpty() && ShadowToast.shownToastCount() == toasts
                        && shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (answers.isEmpty()) {
                    System.out.println(System.currentTimeMillis() < end
                            ? "no JS answer (the call showed a toast or started an Activity)" : "no answer within 30 s");
                }
                screen(activity, toasts);
            }
            // the host's own call when the window closes
            Method onClean = UZModule.class.getDeclaredMethod("onClean");
            onClean.setAccessible(true);
            onClean.invoke(module);
            System.out.println("closed: the host cleaned the module up");
        } finally {
            server.stop();
        }
    }

    /** The phone's SIM, cells, Wi-Fi and GPS as the feed says. */
    private static void device(Application app, String feed) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46000");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (feed.startsWith("cell:")) {
            String[] lacCid = feed.substring(5).split(",");
            GsmCellLocation cell = new GsmCellLocation();
            cell.setLacAndCid(Integer.parseInt(lacCid[0]), Integer.parseInt(lacCid[1]));
            shadowOf(tm).setCellLocation(cell);
        } else if (feed.startsWith("wifi:")) {
            List<ScanResult> scans = new ArrayList<ScanResult>();
            for (String mac : feed.substring(5).split(",")) {
                scans.add(ShadowScanResult.newInstance("ap", mac, "", -55, 2412));
            }
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scans);
        }
    }

    private static Location gpsFix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The latest toast the call showed, the dialog on top and a started Activity. */
    private static void screen(Activity activity, int toastsBefore) {
        if (ShadowToast.shownToastCount() > toastsBefore) {
            System.out.println("toast (latest of " + ShadowToast.shownToastCount() + "): "
                    + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started activity: " + started.getComponent().getClassName() + " " + started.getExtras());
        }
    }
}

/*
 * Sends a city keyword search to the replacement server, builds a PoiOverlay from the result and
 * taps its second POI on the map. The search result arrives through the main looper, so the test
 * idles the looper until the listener fires. The map is then centred on the second marker, and the
 * tap goes through CldHotSpotManager to the overlay's onPoiClick. Removing the overlay is checked
 * by repeating the same tap and seeing that it no longer reaches the overlay.
 */
package com.belbetra.mapapi.overlayutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.mapapi.listener.HotSpotOverlayListener;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.mapapi.search.poi.PoiSearch;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.ols.env.config.CldDalKConfig;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ReplacementServer;

/** A POI overlay made from a city search answered by the replacement server, tapped on the map. */
@RunWith(RobolectricTestRunner.class)
public class PoiOverlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = new ReplacementServer(0, tmp.getRoot());
        // Requests go to the replacement server's address; @After stops the server and resets the
        // domain.
        CldDalKConfig.setSvrDomain(server.getAddress());
        CldNvBaseEnv.setAppContext(RuntimeEnvironment.getApplication());
        CldNvBaseEnv.setHpSysEnv(new HPSysEnv());
        CldNvBaseEnv.getHpSysEnv().getMapView().setScaleIndex(10);
        CldHotSpotManager.getInstatnce().setHotSpotListener(new HotSpotOverlayListener());
    }

    @After
    public void stop() {
        server.stop();
        CldDalKConfig.setSvrDomain("");
    }

    @Test
    public void tappedPoiOfASearchResultReachesTheOverlay() throws Exception {
        final AtomicReference<PoiResult> answer = new AtomicReference<>();
        PoiSearch search = PoiSearch.newInstance();
        search.setOnPoiSearchListner(new OnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int errCode, PoiResult result) {
                answer.set(result);
            }
        });
        PoiCitySearchOption option = new PoiCitySearchOption();
        option.city = "深圳市";
        option.keyword = "加油站";
        search.searchInCity(option);
        // The answer is delivered on the main looper, so the looper is idled each turn until the
        // answer arrives or 20 s of wall-clock time pass.
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(answer.get());
        List<PoiInfo> pois = answer.get().getPoiInfos();
        // At least two POIs are needed, since the tap below targets index 1.
        assertTrue(pois.size() >= 2);
        double lon = pois.get(1).location.longitude;

        final List<Integer> clicked = new ArrayList<>();
        PoiOverlay overlay = new PoiOverlay(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onPoiClick(int index) {
                clicked.add(index);
                return true;
            }
        };
        overlay.setData(answer.get());
        overlay.addToMap();
        // converted once: the result keeps its degrees, the marker holds engine units
        assertEquals(lon, pois.get(1).location.longitude, 0);
        Marker second = overlay.getMarkers().get(1);
        // The marker x is the result's longitude times 3,600,000, truncated to a long.
        assertEquals((long) (lon * 3600000), second.getPosition().x);

        HPDefine.HPWPoint centre = new HPDefine.HPWPoint();
        centre.x = second.getPosition().x;
        centre.y = second.getPosition().y;
        CldNvBaseEnv.getHpSysEnv().getMapView().setCenter(0, centre);
        HPDefine.HPPoint at = CldCoordUtil.world2Screen(centre.x, centre.y);
        // The tap lands 10 px above the point and is expected to hit, reporting index 1 to
        // onPoiClick.
        assertTrue(CldHotSpotManager.getInstatnce().onTap(at.x, at.y - 10));
        assertEquals(1, clicked.size());
        assertEquals(1, (int) clicked.get(0));

        // the overlay's markers start with their image, so they can be turned
        second.setRotate(30);
        // As with the engine images in MarkerTest, turning the marker leaves getIcon at the same
        // value, 1494000.
        assertEquals(1494000, second.getIcon());

        overlay.removeFromMap();
        // This is the same point as before; with the overlay removed the manager finds nothing and
        // onPoiClick is not called again.
        assertFalse(CldHotSpotManager.getInstatnce().onTap(at.x, at.y - 10));
        assertEquals(1, clicked.size());
    }
}

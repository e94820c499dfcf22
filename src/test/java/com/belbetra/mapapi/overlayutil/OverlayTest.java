/*
 * Runs a bus-line search and a district search against the replacement server that SearchTestBase
 * sets up. It puts the results on the map as a BuslineOverlay and a DistrictOverlay, then checks
 * what a tap and zoomToSpan do. Every search listener pushes its result into one blocking queue
 * and next takes results in arrival order, so each search is awaited before the next one starts.
 * Overlays are removed in finally so the singleton hot-spot manager carries no markers into other
 * tests, and a last test checks that setting a bus line twice does not convert its station
 * positions twice.
 */
package com.belbetra.mapapi.overlayutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belbetra.mapapi.listener.HotSpotOverlayListener;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SearchTestBase;
import com.belbetra.mapapi.search.app.api.CldBuslineSearchAPI;
import com.belbetra.mapapi.search.app.api.CldGeoCoderAPI;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.mapapi.search.geocode.DistrictResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A bus line and a district from the replacement server's searches, shown as overlays on the map. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends SearchTestBase {
    /**
     * Holds results of any type from all the listeners; each test casts them to the result class
     * it expects.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void map() {
        CldNvBaseEnv.setAppContext(app);
        CldNvBaseEnv.setHpSysEnv(new HPSysEnv());
        CldHotSpotManager.getInstatnce().setHotSpotListener(new HotSpotOverlayListener());
    }

    private Object next() throws InterruptedException {
        // Waits up to 20 s; a null means no listener answered, and the test fails here rather than
        // with a cast error later.
        Object result = results.poll(20, TimeUnit.SECONDS);
        assertTrue(result != null);
        return result;
    }

    @Test
    public void tappedStationOfABusLineReachesTheOverlay() throws Exception {
        CldBuslineSearchAPI search = CldBuslineSearchAPI.newInstance();
        search.setOnBuslineSearchResultListener((errorCode, result) -> results.add(result));
        search.setOnBuslineDetailSearchResultListener((errorCode, result) -> results.add(result));
        search.searchBusline("深圳", "华强北");
        // The list search returns summaries; the uid of its second line drives a detail search,
        // and the first line of the detail result is the one drawn.
        search.searchBuslineDetail(((CldBuslineResult) next()).buslines.get(1).uid);
        // 80路: 会展中心 华强北 东门
        Busline line = ((CldBuslineResult) next()).buslines.get(0);

        final List<Object> clicked = new ArrayList<>();
        BuslineOverlay overlay = new BuslineOverlay(app) {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clicked.add(marker);
                return false;
            }

            // The order expected in clicked is the marker first, then the station index, as the
            // assertions below check.
            @Override
            public boolean onBusStationClick(int index) {
                clicked.add(index);
                return true;
            }
        };
        overlay.setData(line);
        overlay.addToMap();
        try {
            // a tap on 华强北 where the search put it
            LatLng station = line.getBusStations().get(1).location;
            HPDefine.HPWPoint place = new HPDefine.HPWPoint();
            // Station degrees times 3,600,000 give engine units, and centring the map there puts
            // the station at a known screen point.
            place.x = (long) (station.longitude * 3600000);
            place.y = (long) (station.latitude * 3600000);
            CldNvBaseEnv.getHpSysEnv().getMapView().setCenter(0, place);
            HPDefine.HPPoint at = CldCoordUtil.world2Screen(place.x, place.y);
            assertTrue(CldHotSpotManager.getInstatnce().onTap(at.x, at.y));
            assertEquals(2, clicked.size());
            // The second marker matches the second station, index 1, so the markers follow the
            // station order.
            assertSame(overlay.getMarkers().get(1), clicked.get(0));
            assertEquals(1, clicked.get(1));
        } finally {
            overlay.removeFromMap();
        }
    }

    @Test
    public void zoomToSpanMovesTheMapToTheDistrict() throws Exception {
        CldGeoCoderAPI geoCoder = CldGeoCoderAPI.newInstance();
        geoCoder.setOnGetDistrictResultListener((errorCode, result) -> results.add(result));
        geoCoder.searchDistrict("深圳市", "南山区");
        DistrictResult district = (DistrictResult) next();
        DistrictOverlay overlay = new DistrictOverlay(app);
        overlay.setData(district);
        overlay.addToMap();
        try {
            // zoomToSpan picks a centre and a scale for the district; the checks below compare
            // them with the first shape's bounding box in engine units.
            overlay.zoomToSpan();
            List<LatLng> border = district.getShapes().shapes.get(0).latLngs;
            DoubleSummaryStatistics lon = border.stream().mapToDouble(p -> p.longitude * 3600000).summaryStatistics();
            DoubleSummaryStatistics lat = border.stream().mapToDouble(p -> p.latitude * 3600000).summaryStatistics();
            HPDefine.HPWPoint centre = CldMapApi.getMapCenter();
            assertTrue(lon.getMin() < centre.x && centre.x < lon.getMax() && lat.getMin() < centre.y && centre.y < lat.getMax());
            // the whole district is on screen, at the closest such scale
            HPDefine.HPLRect clip = new HPDefine.HPLRect();
            CldNvBaseEnv.getHpSysEnv().getMapView().getWorldClip(clip);
            assertTrue(clip.left <= lon.getMin() && lon.getMax() <= clip.right && clip.bottom <= lat.getMin() && lat.getMax() <= clip.top);
            // If the clip were at least twice the box in both directions, a closer scale would
            // still fit; for example, a box of 10,000 x 8,000 units needs a clip under 20,000 wide
            // or under 16,000 tall.
            assertTrue(clip.right - clip.left < 2 * (lon.getMax() - lon.getMin()) || clip.top - clip.bottom < 2 * (lat.getMax() - lat.getMin()));
        } finally {
            overlay.removeFromMap();
        }
    }

    @Test
    public void busLineSetTwiceKeepsItsStationsWhereTheyAre() {
        Busline line = new Busline();
        BusStation station = new BusStation();
        station.location = new LatLng(22.613217, 114.178695);
        line.getBusStations().add(station);
        BuslineOverlay overlay = new BuslineOverlay(app);
        overlay.setData(line);
        // The second setData reuses the same station object, so a conversion done in place would
        // change it; the latitude stays exact and the marker x is the longitude converted once.
        overlay.setData(line);
        assertEquals(22.613217, station.location.latitude, 0);
        assertEquals((long) (114.178695 * 3600000), overlay.getMarkers().get(0).getPosition().x);
    }
}

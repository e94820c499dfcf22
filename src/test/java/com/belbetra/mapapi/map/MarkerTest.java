/*
 * Places markers through the singleton CldCustomMarkManager over a map centred in Futian at a
 * fixed scale. Taps are hit-tested at screen points that CldCoordUtil.world2Screen gives for each
 * marker's engine position. The tests cover moving, rotating and setting the alpha of bitmap
 * icons, layout icons turned into pictures, z order and duplicate adds of engine-image markers,
 * touches sent to a laid-out map view, option builders, degree round trips and the car icon. Every
 * test that adds a marker removes it in finally, and @After clears the manager listener that
 * @Before installs.
 */
package com.belbetra.mapapi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.mapapi.listener.DefaultOverlayListener;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapView;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Markers on the map (the engine draws nothing; taps are hit-tested on CldCoordUtil's projection). */
@RunWith(RobolectricTestRunner.class)
public class MarkerTest {
    /**
     * Records, in order, each overlay whose own click listener fires; the recorder returns true
     * for every click.
     */
    private final List<Overlay> tapped = new ArrayList<>();
    private final IOverlayOnClickListener recorder = new IOverlayOnClickListener() {
        @Override
        public boolean onClick(Overlay overlay, int viewId) {
            tapped.add(overlay);
            return true;
        }
    };

    @Before
    public void mapAtFutian() {
        CldNvBaseEnv.setAppContext(RuntimeEnvironment.getApplication());
        CldNvBaseEnv.setHpSysEnv(new HPSysEnv());
        // The centre is given in engine units, degrees times 3,600,000, the same conversion that
        // the marker positions use.
        HPDefine.HPWPoint centre = new HPDefine.HPWPoint();
        centre.x = (long) (114.1523 * 3600000);
        centre.y = (long) (22.6089 * 3600000);
        CldNvBaseEnv.getHpSysEnv().getMapView().setCenter(0, centre);
        // 200 m a 100 pixels
        CldNvBaseEnv.getHpSysEnv().getMapView().setScaleIndex(4);
        CldCustomMarkManager.getInstatnce().setCustomMarkListener(new DefaultOverlayListener());
    }

    @After
    public void clear() {
        CldCustomMarkManager.getInstatnce().setCustomMarkListener(null);
    }

    /**
     * Projects the marker's engine position with the map's current centre and scale, so it must be
     * called again after the marker or the map moves.
     */
    private static HPDefine.HPPoint screenOf(Marker marker) {
        return CldCoordUtil.world2Screen(marker.getPosition().x, marker.getPosition().y);
    }

    private static BitmapDrawable icon(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Test
    public void markerIsMovedRotatedAndTapped() {
        Marker marker = new Marker();
        MarkerOptions options = new MarkerOptions().icon(icon(40, 10)).position(new LatLng(22.6089, 114.1523));
        // Only the position and image are copied from the options; the init image is set to the
        // same description so a later rotation has a source picture.
        marker.setPosition(options.location);
        marker.setImageDesc(options.getImageDesc());
        marker.setInitImage(options.getImageDesc());
        marker.setOnClickListener(recorder);
        CldCustomMarkManager.getInstatnce().addOverlay(marker);
        try {
            HPDefine.HPPoint at = screenOf(marker);
            // The marker stores the longitude times 3,600,000 as x, truncated to a long.
            assertEquals((long) (114.1523 * 3600000), marker.getPosition().x);
            // 40 x 10 centred on the point: 15 px above misses, 15 px to the side hits
            assertFalse(CldCustomMarkManager.getInstatnce().onTap(at.x, at.y - 15));
            // The half extents are 20 px across and 5 px down, so the upward tap 15 px away falls
            // outside while this one falls inside; it is the first recorded tap.
            assertTrue(CldCustomMarkManager.getInstatnce().onTap(at.x + 15, at.y));
            assertEquals(1, tapped.size());

            // rotated a quarter turn the icon stands 10 x 40
            marker.setRotate(90);
            Bitmap shown = ((BitmapDrawable) marker.getIcon()).getBitmap();
            assertEquals(10, shown.getWidth());
            assertEquals(40, shown.getHeight());
            // The half extents are now 5 across and 20 down, so the hit box turns with the
            // picture: 15 px up hits (the second recorded tap) and 15 px right misses.
            assertTrue(CldCustomMarkManager.getInstatnce().onTap(at.x, at.y - 15));
            assertFalse(CldCustomMarkManager.getInstatnce().onTap(at.x + 15, at.y));
            // a new alpha keeps the angle
            marker.setAlpha(0.5f);
            // Had setAlpha rebuilt the icon from the unrotated source, the height would be back to
            // 10.
            assertEquals(40, ((BitmapDrawable) marker.getIcon()).getIntrinsicHeight());

            // moved 100 engine-unit pixels east: the old place is empty, the new one answers
            HPDefine.HPLongResult units = new HPDefine.HPLongResult();
            CldNvBaseEnv.getHpSysEnv().getMapView().getMapUnitsPerVSNPixel(0, units, units);
            // 100 pixels times the units per pixel gives the shift in engine units, and dividing
            // by 3,600,000 turns it into degrees; if the call reported 20 units per pixel, the
            // shift would be 2,000 units.
            marker.setPosition(new LatLng(22.6089, 114.1523 + 100 * units.getData() / 3600000.0));
            HPDefine.HPPoint moved = screenOf(marker);
            // One pixel of slack covers the truncation to whole engine units and the rounding of
            // the projection.
            assertTrue(Math.abs(moved.x - at.x - 100) <= 1);
            assertFalse(CldCustomMarkManager.getInstatnce().onTap(at.x, at.y));
            assertTrue(CldCustomMarkManager.getInstatnce().onTap(moved.x, moved.y));
            // Three taps in all: the side tap, the upward tap after rotating and this one at the
            // new place.
            assertEquals(3, tapped.size());
            assertSame(marker, tapped.get(2));
        } finally {
            CldCustomMarkManager.getInstatnce().remove(marker);
        }
        // After removal the marker's own spot no longer answers, which shows that remove took it
        // out of the manager.
        assertFalse(CldCustomMarkManager.getInstatnce().onTap(screenOf(marker).x, screenOf(marker).y));
    }

    @Test
    public void tapAtTheMapViewsCentreHitsTheMarkerAtTheMapCentre() {
        // A 320 x 414 view has its centre at (160, 207), where the map centre from @Before is
        // expected to project, so the marker placed at that centre lies under the touch.
        CldMapView view = new CldMapView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 320, 414);
        Marker marker = new Marker();
        marker.setPosition(new LatLng(22.6089, 114.1523));
        marker.setImageDesc(new MarkerOptions().icon(icon(40, 10)).getImageDesc());
        marker.setInitImage(marker.getImageDesc());
        marker.setOnClickListener(recorder);
        CldCustomMarkManager.getInstatnce().addOverlay(marker);
        try {
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point and time form a tap with no movement, and the
            // single recorded click shows it reached the marker.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 207, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 207, 0));
            assertEquals(1, tapped.size());
        } finally {
            CldCustomMarkManager.getInstatnce().remove(marker);
        }
    }

    @Test
    public void layoutIconIsTappedByItsSizeAndTurnedAsItsPicture() {
        // The View is never measured; the marker is expected to size its hit box from these
        // minimums, 60 x 20.
        View layout = new View(RuntimeEnvironment.getApplication());
        layout.setMinimumWidth(60);
        layout.setMinimumHeight(20);
        Marker marker = new Marker();
        marker.setPosition(new LatLng(22.6089, 114.1523));
        marker.setLayout(layout);
        marker.setInitImage(marker.getImageDesc());
        marker.setOnClickListener(recorder);
        CldCustomMarkManager.getInstatnce().addOverlay(marker);
        try {
            HPDefine.HPPoint at = screenOf(marker);
            // 60 x 20 centred on the point
            assertTrue(CldCustomMarkManager.getInstatnce().onTap(at.x + 25, at.y));
            assertFalse(CldCustomMarkManager.getInstatnce().onTap(at.x, at.y - 15));
            // turned, the layout becomes a picture standing 20 x 60
            marker.setRotate(90);
            // Once turned, getIcon returns a BitmapDrawable even though the marker was built from
            // a View.
            Bitmap shown = ((BitmapDrawable) marker.getIcon()).getBitmap();
            assertEquals(20, shown.getWidth());
            assertEquals(60, shown.getHeight());
        } finally {
            CldCustomMarkManager.getInstatnce().remove(marker);
        }
    }

    @Test
    public void upperMarkerTakesTheTapAndEngineImagesGetADefaultBox() {
        Marker low = new Marker();
        Marker high = new Marker();
        // Both markers share one position, engine image and align type, so only z order tells them
        // apart.
        for (Marker m : new Marker[] {low, high}) {
            m.setPosition(new LatLng(22.6089, 114.1523));
            m.setImageNdzResouceId(1494000);
            m.setAlignType(512);
            m.setOnClickListener(recorder);
        }
        high.setzIndex(11);
        List<Marker> both = new ArrayList<>();
        both.add(low);
        both.add(high);
        CldCustomMarkManager.getInstatnce().addMapMarker(both);
        // The same list is added a second time; the two hits checked below, rather than four, show
        // that this added no duplicates.
        CldCustomMarkManager.getInstatnce().addMapMarker(both);
        final List<Overlay> hits = new ArrayList<>();
        // Replaces the listener from @Before with one that collects every hit overlay and returns
        // false.
        CldCustomMarkManager.getInstatnce().setCustomMarkListener(new IOverlayListener() {
            @Override
            public boolean onClick(ArrayList<Overlay> objects) {
                hits.addAll(objects);
                return false;
            }

            @Override
            public void onDrag(Overlay object) {
            }
        });
        try {
            HPDefine.HPPoint at = screenOf(low);
            // align 512 puts the image above the point
            assertFalse(CldCustomMarkManager.getInstatnce().onTap(at.x, at.y + 5));
            assertTrue(CldCustomMarkManager.getInstatnce().onTap(at.x, at.y - 5));
            // each marker once, the upper one first, and its own listener takes the tap
            assertEquals(2, hits.size());
            assertSame(high, hits.get(0));
            assertEquals(1, tapped.size());
            assertSame(high, tapped.get(0));
            // an engine image cannot be rotated: the marker keeps it
            low.setInitImage(low.getImageDesc());
            low.setRotate(45);
            assertEquals(1494000, low.getIcon());
        } finally {
            CldCustomMarkManager.getInstatnce().removeMapMarker(both);
        }
    }

    @Test
    public void optionBuildersKeepWhatTheLastSetterWrote() {
        BitmapDrawable icon = icon(4, 4);
        // Each image setter clears the other kinds: icon() resets the resource id to 0 and
        // layout() clears the icon, so only the last one written remains.
        MarkerOptions marker = new MarkerOptions().imageNdzResouceId(1494000);
        assertEquals(1494000, marker.getImageNdzResourceId());
        marker.icon(icon);
        assertSame(icon, marker.getIcon());
        assertEquals(0, marker.getImageNdzResourceId());
        View layout = new View(RuntimeEnvironment.getApplication());
        marker.layout(layout);
        assertSame(layout, marker.getLayout());
        assertNull(marker.getIcon());
        // On a polygon option zIndex is stored in zLevel, while on a circle option it is stored in
        // zIndex.
        assertEquals(7, new PolygonOptions().zIndex(7).zLevel);
        assertEquals(7, new CircleOptions().zIndex(7).zIndex);
        PolyLineOptions line = new PolyLineOptions();
        // Textures of 30 x 10 red and 20 x 40 blue are joined side by side: the width is 30 + 20 =
        // 50 and the height the larger 40. (35, 30) lies in the blue part, which starts at x 30,
        // while (5, 30) lies beyond the red texture's 10-pixel height and so is transparent.
        Bitmap joined = line.combineBitmap((Bitmap) line.createTexture(Color.RED, 30, 10),
                (Bitmap) line.createTexture(Color.BLUE, 20, 40));
        assertEquals(50, joined.getWidth());
        assertEquals(40, joined.getHeight());
        assertEquals(Color.BLUE, joined.getPixel(35, 30));
        assertEquals(0, Color.alpha(joined.getPixel(5, 30)));
    }

    @Test
    public void markerGivesBackItsPositionInDegrees() {
        Marker marker = new Marker();
        marker.setPosition(new LatLng(22.6089, 114.1523));
        // Degrees become engine units as longs and come back; truncation loses less than
        // 1/3,600,000 of a degree, inside the 1e-6 delta.
        assertEquals(22.6089, marker.getLatLng().latitude, 1e-6);
        assertEquals(114.1523, marker.getLatLng().longitude, 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void markerTurnedBeforeAnyAlphaIsSetKeepsItsColour() {
        Marker marker = new Marker();
        marker.setImageDesc(new MarkerOptions().icon(icon(40, 10)).getImageDesc());
        marker.setInitImage(marker.getImageDesc());
        marker.setRotate(90);
        // (5, 20) is the centre of the turned 10 x 40 picture, so it must still be opaque red when
        // no alpha was ever set.
        assertEquals(Color.RED, ((BitmapDrawable) marker.getIcon()).getBitmap().getPixel(5, 20));
    }

    @Test
    public void carIconGoesBackToTheBuiltInImageWhenTheCustomOneIsCleared() {
        // There is no assertion: the test passes when drawing with a custom icon, clearing it with
        // 0 and drawing again all return without throwing.
        new CldMapView(RuntimeEnvironment.getApplication()).layout(0, 0, 320, 414);
        CldMapSurround.setLocationIcon(android.R.drawable.star_on);
        CldMapSurround.drawCarIcon(CldNvBaseEnv.getHpSysEnv(), 0);
        CldMapSurround.setLocationIcon(0);
        CldMapSurround.drawCarIcon(CldNvBaseEnv.getHpSysEnv(), 0);
    }
}

/*
 * Checks the device network helpers and the flow monitor against network states set through
 * Robolectric's connectivity shadow, and then the bitmap cache singleton. Before each network
 * query, activeNetwork initialises CldBase with the application context and installs one active
 * NetworkInfo, or none at all. Flow and cache state is static, so tests reset the limit and clean
 * the cache.
 */
package com.belbetra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.device.CldPhoneNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetStateTest {

    /**
     * A negative type installs no active network. connected sets both the detailed and the plain
     * state, and subtype is a TelephonyManager network type.
     */
    private static void activeNetwork(int type, int subtype, boolean connected) {
        Context ctx = RuntimeEnvironment.getApplication();
        CldBaseParam param = new CldBaseParam();
        param.ctx = ctx;
        CldBase.init(param);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypesShareOneScale() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        // Wi-Fi, EDGE, HSPA and LTE map to the WIFI, 2G, 3G and 4G constants of one scale shared
        // by CldPhoneNet and FlowMonitor.
        assertEquals(FlowMonitor.NET_WIFI, CldPhoneNet.getNetworkType());
        assertTrue(CldPhoneNet.isWifiConnected());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(FlowMonitor.NET_2G, CldPhoneNet.getNetworkType());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true);
        assertEquals(FlowMonitor.NET_3G, CldPhoneNet.getNetworkType());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(FlowMonitor.NET_4G, CldPhoneNet.getNetworkType());
        assertTrue(CldPhoneNet.isNetConnected());
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, false);
        // A disconnected network gives -1 even though its type is Wi-Fi.
        assertEquals(-1, CldPhoneNet.getNetworkType());
        assertFalse(CldPhoneNet.isNetConnected());
        activeNetwork(-1, 0, false);
        // With no active network, a null connection type query also gives -1, and the device
        // counts as not connected.
        assertEquals(-1, FlowMonitor.getConnectionType(null));
        assertFalse(CldPhoneNet.isNetConnected());
    }

    @Test
    public void onlyMobileFlowCountsAgainstTheLimit() {
        long limit = FlowMonitor.getFlowLimit();
        try {
            // The limit is 2^50 bytes. 2^51 bytes over Wi-Fi don't exhaust it, while recording
            // exactly 2^50 bytes over 4G does.
            FlowMonitor.setFlowLimit(1L << 50);
            FlowMonitor.recordFlow(FlowMonitor.NET_WIFI, 0, 1L << 51);
            assertFalse(FlowMonitor.isFlowExhausted());
            FlowMonitor.recordFlow(FlowMonitor.NET_4G, 0, 1L << 50);
            assertTrue(FlowMonitor.isFlowExhausted());
        } finally {
            // The limit is set back to Long.MAX_VALUE even if an assertion fails.
            FlowMonitor.setFlowLimit(Long.MAX_VALUE);
        }
        // The tag is the URL without its query string.
        assertEquals("www.x.com/a/b.dat", FlowMonitor.tagFor("www.x.com/a/b.dat?key=1"));
    }

    @Test
    public void bitmapCacheKeepsUntilCleaned() {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapCache cache = BitmapCache.getInstance();
        // getInstance always returns the same cache, so the cached entries outlive this test until
        // clean() is called.
        assertSame(cache, BitmapCache.getInstance());
        cache.putBitmap("http://a/1.png", bmp);
        assertSame(bmp, cache.getBitmap("http://a/1.png"));
        assertNull(cache.getBitmap("http://a/2.png"));
        cache.clean();
        assertNull(cache.getBitmap("http://a/1.png"));
    }

    @Test
    public void bitmapCacheIsBoundedByBytes() {
        BitmapCache cache = BitmapCache.getInstance();
        // 2 MB each: the third goes over the 4 MB and pushes out the first
        for (int i = 1; i <= 3; i++) {
            cache.putBitmap("http://a/big" + i + ".png", Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888));
        }
        // After the third put the first bitmap is gone while the last one stays.
        assertNull(cache.getBitmap("http://a/big1.png"));
        assertNotNull(cache.getBitmap("http://a/big3.png"));
        // The shared cache is emptied so that other tests start without these 2 MB bitmaps.
        cache.clean();
    }
}

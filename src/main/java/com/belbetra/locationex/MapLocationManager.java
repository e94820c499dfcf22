/*
 * Keeps one shared instance that fans location fixes out to listeners over a GPS source and a
 * network source, both posting to one Handler. Requests are held in a static Vector. An "lbs"
 * request starts the network worker thread once and, if enabled, GPS as well; a "gps" request
 * starts only GPS. Message 100 carries a MapLocation, which may be shifted by coordinate type, is
 * delivered to every registered listener, and is then cached and persisted as the last location.
 */
package com.belbetra.locationex;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.locationex.util.LocationUtil;

import java.util.Iterator;
import java.util.Vector;

public class MapLocationManager {
	
	public static long lastGpsFixTime;
	private MapLocation lastLocation;
	private Thread workerThread;
	private Context context;
	
	private static MapLocationManager instance = null;
	private static Vector<LocationRequestEntity> requestEntities = null;
	private static GpsLocationManager gpsProvider = null;
	private static NetworkLocationManager networkProvider = null;
	public static boolean gpsActive = false;
	public static boolean lbsActive = true;
	public static boolean gpsEnabled = true;
	
	/**
	 * Built by the constructor with the no-argument Handler constructor, so the first getInstance
	 * call must run on a thread with a Looper; fixes are then handled on that thread.
	 */
	class MapLocationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				MapLocation loc = (MapLocation) msg.obj;
				if (loc == null) {
					break;
				}
				// Fixed offsets are subtracted only when coordType is "gcj02" (any case); the
				// default "cld017" leaves the fix unchanged.
				if (coordType.equalsIgnoreCase("gcj02")) {
					double lon = loc.getLongitude() - 0.092695;
					double lat = loc.getLatitude() - 0.065917;
					loc.setLongitude(lon);
					loc.setLatitude(lat);
				}
				// A copy, so a listener may remove its request while being notified.
				Iterator<LocationRequestEntity> iterator = new Vector<LocationRequestEntity>(requestEntities).iterator();
				LocationRequestEntity requestEntity;
				while (iterator.hasNext()) {
					requestEntity = iterator.next();
			        requestEntity.listener.onLocationChanged(loc);   
				}
				// Set after listeners are notified, so getLastLocation called inside a callback
				// still returns the previous fix.
				lastLocation = loc;
				LocationUtil
						.saveLastLocation(context, lastLocation);
			}
			}
		}
	}

	private MapLocationHandler handler = null;

	private MapLocationManager(Context context, LocationManager androidLocManager) {
		this.context = context;
		// The static request list is replaced on each construction, so a new instance after
		// release starts empty.
		requestEntities = new Vector<LocationRequestEntity>();
		handler = new MapLocationHandler();
		gpsProvider = GpsLocationManager.getInstance(context, androidLocManager, handler);
		networkProvider = NetworkLocationManager.getInstance(context, handler);
	}

	/**
	 * The first caller's arguments build the instance; later arguments are ignored until release
	 * clears it.
	 */
	public static MapLocationManager getInstance(Context context, LocationManager androidLocManager) {
		synchronized(MapLocationManager.class) {
			if (instance == null)
				instance = new MapLocationManager(context, androidLocManager);
		}
		
		return instance;
	}

	public MapLocation getLastLocation() {
		if (lastLocation != null) {
			return lastLocation;
		} else {
			// With no fix received since creation, the copy saved by the handler is read back.
			return LocationUtil.readLastLocation(context);
		}
	}

	public void requestLocationUpdates(long networkRequestTime, long gpsRequestTime, float minDistance, MapLocationListener listener, String provider) {

		// The entity is stored before routing, so removeUpdates can find it. Providers other than
		// "gps" and "lbs" are recorded and get handler fixes, but start no source.
		LocationRequestEntity requestEntity = new LocationRequestEntity(networkRequestTime,  minDistance, listener, provider);
		requestEntities.add(requestEntity);
		
		if (provider.equalsIgnoreCase("gps")) {
			gpsProvider.requestGpsUpdates(gpsRequestTime, minDistance, listener, provider);
		} else if (provider.equalsIgnoreCase("lbs")) {
			if (gpsEnabled) {
				gpsProvider.requestGpsUpdates(gpsRequestTime, minDistance, listener, provider);
			}
			
			// The network source keeps one interval, so the newest "lbs" request sets it for all.
			networkProvider.setRequestTime(networkRequestTime);
			lbsActive = true;
			
			// The worker thread is started only once per instance; release drops the reference.
			if (workerThread == null) {
				workerThread = new Thread(networkProvider, "cld-nlp-thread");
				workerThread.start();
			}
		}
	}

	public void removeUpdates(MapLocationListener listener) {
		LocationRequestEntity requestEntity;

		// After a removal, i and size step back so the element that shifted into slot i is
		// checked. Example: [A,B,A] removing A first checks index 0 (A), then index 0 again (B),
		// then index 1 (A).
		for (int i=0, size=requestEntities.size(); i<size; i++) {
			requestEntity = requestEntities.get(i);
			if(listener.equals(requestEntity.listener)) {
				requestEntities.remove(requestEntity);
				size--;
				i--;
			}
		}
	
		// GPS stops only when no request remains; the network worker is not stopped here.
		if (gpsProvider != null && requestEntities.size() == 0) {
			gpsProvider.removeGpsUpdates();
			gpsActive = false;
			lbsActive = false;
		}
	}

	public void setGpsEnable(boolean enable) {
		// Static, so it affects later "lbs" requests on any instance.
		gpsEnabled = enable;
		if (networkProvider != null) {
			networkProvider.setUseGps(enable);
		}
	}
	
	/**
	 * Stops both sources and clears all requests. Resetting instance makes the next getInstance
	 * build new sources.
	 */
	public void release() {
		if (networkProvider != null) {
			networkProvider.destory();
			networkProvider = null;
		}
		
		if (gpsProvider != null) {
			gpsProvider.removeGpsUpdates();
			gpsProvider = null;
		}
		
		requestEntities.clear();
		gpsActive = false;
		workerThread = null;
		instance = null;
	}

	/**
	 * Default coordinate type, read on every fix; setCoordType ignores null or empty values.
	 */
	private static String coordType = "cld017";
	
	public static void setCoordType(String type) {
	    if (!TextUtils.isEmpty(type)) {
	        coordType = type;
        }
	}
}

/*
 * Runs location polling for bound clients. onCreate starts a worker HandlerThread and a location
 * source, the binder registers callbacks and intervals, and the poll task calls requestLocation on
 * that thread every ServerConfig.minTime ms. Each result is validated and kept as lastLocation. It
 * is then turned into JSON and broadcast to every registered callback, while an invalid result is
 * broadcast as null. The provider of the last good fix can raise or recompute the interval before
 * each broadcast, and clearing the static handler in onDestroy ends the loop.
 */
package com.belbetra.locationex.serviceserver;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.SparseArray;

import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.LbsClient;
import com.belbetra.locationex.LbsClientFactory;
import com.belbetra.locationex.codec.LocationUtils;

import org.json.JSONObject;

public class ServiceServer extends Service {
	/**
	 * Client callbacks; RemoteCallbackList drops entries whose client process has died.
	 */
	RemoteCallbackList<ICallBack> callbacks;

	static LbsClient locationSource = null;
	static Handler handler = null;
	/**
	 * Requested interval in ms per client, keyed by the callback binder's hash code.
	 */
	SparseArray<Long> minTimes;
	/**
	 * Last fix that passed validation; null until the first one.
	 */
	private Location lastLocation;
	Runnable pollTask;
	private int requestCount;

	/**
	 * Polls run on a worker thread, since each one may call the location server.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		callbacks = new RemoteCallbackList<ICallBack>();
		minTimes = new SparseArray<Long>();
		HandlerThread thread = new HandlerThread("cld-loc-server");
		thread.start();
		handler = new MyLocationHandler(thread.getLooper());
		PollTask task = new PollTask();
		task.server = this;
		pollTask = task;
		locationSource = LbsClientFactory.create();
		locationSource.init(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		ServiceBinder binder = new ServiceBinder();
		binder.server = this;
		return binder;
	}

	/**
	 * Clearing handler ends the poll loop.
	 */
	@Override
	public void onDestroy() {
		callbacks.kill();
		handler.removeCallbacks(pollTask);
		handler.getLooper().quit();
		handler = null;
		super.onDestroy();
	}

	/**
	 * Sets ServerConfig.minTime to the smallest requested interval clamped to 500..300000 ms; with
	 * no entries the old value is only clamped. For example, intervals 2000 and 800 give 800, and
	 * a lone 100 gives 500. A change removes the queued poll, so callers must post it again.
	 */
	final synchronized void updateMinTime() {
		long lastMinTime = ServerConfig.minTime;
		for (int i = 0; i < minTimes.size(); i++) {
			int k = minTimes.keyAt(i);
			long tmpMin = minTimes.get(k);
			// 找出最小的 minTime
			if (i == 0)
				ServerConfig.minTime = tmpMin;
			else if (tmpMin < ServerConfig.minTime)
				ServerConfig.minTime = tmpMin;
		}
		if (ServerConfig.minTime < 500)
			ServerConfig.minTime = 500;
		else if (ServerConfig.minTime > 300000)
			ServerConfig.minTime = 300000;

		if (lastMinTime != ServerConfig.minTime) {
			handler.removeCallbacks(pollTask, null);

			LocationUtils.logObjects("server|set min time ",ServerConfig.minTime,"ms");
		}
	}

	final synchronized void requestLocation() {
		if (locationSource == null)
			return;

		requestCount++;
		LocationUtils.logObjects("server|get loc#", requestCount);

		// If getLocation throws, this empty instance is what handleLocation receives.
		LocationInfo loc = new LocationInfo();

		try {
			loc = locationSource.getLocation();
		} catch (Exception e) {
			LocationUtils.logException(e);
		}
		handleLocation(loc);
	}

	private void handleLocation(LocationInfo loc) {
		if (loc == null) {
			notifyClients(null);
			return;
		}

		// A fix is rejected, and clients get null, when the provider is empty or the latitude is
		// exactly zero; lastLocation then keeps the previous good fix.
		if (loc.getProvider().length() < 1) {
			LocationUtils.logObjects("loc is not null, but provider illegal");
			notifyClients(null);
			return;
		}

		if (loc.getLat() == 0) {
			LocationUtils.logObjects("loc is not null, but lat illegal");
			notifyClients(null);
			return;
		}

		lastLocation = new Location(loc.getProvider());
		lastLocation.setLongitude(loc.getLon());
		lastLocation.setLatitude(loc.getLat());
		lastLocation.setAccuracy(loc.getAccuracy());
		lastLocation.setSpeed(loc.getSpeed());
		lastLocation.setBearing(loc.getBearing());
		lastLocation.setTime(loc.getTime());
		
		// Extras carry the non-standard fields so locationToJson can read them back from
		// lastLocation.
		Bundle bundle = new Bundle();
		bundle.putString("type", loc.getType());
		bundle.putString("retype", loc.getRetype());
		bundle.putString("citycode", loc.getCitycode());
		bundle.putString("desc", loc.getAddress());
		bundle.putString("adcode", loc.getAdcode());
		lastLocation.setExtras(bundle);

		notifyClients(locationToJson());
	}

	private String locationToJson() {
		JSONObject json = new JSONObject();
		// A failing put is logged and the JSON built so far is still returned.
		try {
			json.put("provider", lastLocation.getProvider());
			json.put("longitude", lastLocation.getLongitude());
			json.put("latitude", lastLocation.getLatitude());
			json.put("accuracy", lastLocation.getAccuracy());
			json.put("speed", lastLocation.getSpeed());
			json.put("bearing", lastLocation.getBearing());
			json.put("time", lastLocation.getTime());
			
			Bundle bundle = lastLocation.getExtras();
			json.put("type", bundle.getString("type"));
			json.put("retype", bundle.getString("retype"));
			json.put("citycode", bundle.getString("citycode"));
			json.put("desc", bundle.getString("desc"));
			json.put("adcode", bundle.getString("adcode"));
		} catch (Exception e) {
			LocationUtils.logException(e);
		}
		return json.toString();
	}

	private synchronized void notifyClients(String json) {
		if (locationSource == null || callbacks == null)
			return;

		// Adjusting first lets PollTask's next post pick up the changed interval.
		adjustForProvider();

		// beginBroadcast must be paired with finishBroadcast; a client that throws is logged and
		// the rest are still notified.
		int N = callbacks.beginBroadcast();
		LocationUtils.logObjects("server|notify ",N," clients");
		if (N == 0) {
			if (locationSource == null)
				return;

			// With no listeners left, the source is told it has no active client.
			locationSource.setClientActive(false);
		}

		for (int i = 0; i < N; i++) {
			try {
				callbacks.getBroadcastItem(i).onLocationChanged(json);
			} catch (Exception e) {
				LocationUtils.logException(e);
			}
		}
		callbacks.finishBroadcast();
	}

	private void adjustForProvider() {
		if (lastLocation == null)
			return;

		// Network fixes stretch the interval to at least 3000 ms without touching the queued poll.
		// A later GPS fix recomputes it from the client requests, which can bring it back below
		// 3000.
		if (lastLocation.getProvider().equals("network")) {
			if (ServerConfig.minTime < 3000) {
				LocationUtils.logObjects("server|slow down net loc");
				ServerConfig.minTime = 3000;
				LocationUtils.logObjects("server|set min time ",ServerConfig.minTime,"ms");
			}
		} else if (lastLocation.getProvider().equals("gps"))
			updateMinTime();
	}

	/**
	 * Only posted Runnables run on this looper; it handles no messages.
	 */
	private static class MyLocationHandler extends Handler {
		MyLocationHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}
}

/*
 * Binder handed to clients. Registering a callback records its requested interval under the
 * binder's hash code, marks the location source active and restarts polling at the smallest
 * clamped interval. Removing a callback drops its interval and leaves the source active only while
 * other callbacks remain. Every call works on the ServiceServer state that onBind stores in server
 * before returning the binder.
 */
package com.belbetra.locationex.serviceserver;

import android.os.RemoteException;

import com.belbetra.locationex.codec.LocationUtils;

class ServiceBinder extends IServiceServer.Stub {

	ServiceServer server;

	public void requestUpdates(long minTime, ICallBack cb) throws RemoteException {

		if (cb != null) {

			if (server.callbacks.register(cb)) {
				server.locationSource.setClientActive(true);

				// The binder's hash code keys minTimes, so removeUpdates must derive the same key
				// from the same callback binder.
				int callbackId = cb.asBinder().hashCode();
				LocationUtils.logObjects("server|register callback ",callbackId);
				server.minTimes.put(callbackId, minTime);
			}

			server.updateMinTime();

			// 按最小间隔开始轮询定位；已排队的一次先撤下，只留一条轮询
			server.handler.removeCallbacks(server.pollTask);
			server.handler.postDelayed(server.pollTask, ServerConfig.minTime);
		}
	}

	public void removeUpdates(ICallBack cb) throws RemoteException {
		if (cb != null) {
			if (server.callbacks.unregister(cb)) {

				// Still active while other clients remain registered.
				server.locationSource.setClientActive(server.callbacks.getRegisteredCallbackCount() > 0);

				int callbackId = cb.asBinder().hashCode();

				LocationUtils.logObjects("server|unregister callback ",callbackId);
				server.minTimes.remove(callbackId);
			}

			server.updateMinTime();

			// A changed interval took the pending poll off; it is posted again at the new one.
			server.handler.removeCallbacks(server.pollTask);
			server.handler.postDelayed(server.pollTask, ServerConfig.minTime);
		}
	}

	public void useGps(boolean useGps) {

		// Without a location source the setting is dropped.
		if (ServiceServer.locationSource != null) {
			if (useGps) {
				LocationUtils.logObjects("server|use gps");

			} else {
				LocationUtils.logObjects("server|not use gps");
			}
			ServiceServer.locationSource.useGps(useGps);
		}
	}

	public void upZip(boolean upZip) throws RemoteException {
		server.locationSource.setUpZip(upZip);
	}
}

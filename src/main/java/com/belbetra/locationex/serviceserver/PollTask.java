/*
 * Polls once, then re-posts itself at the current interval until handler is cleared.
 */
package com.belbetra.locationex.serviceserver;

class PollTask implements Runnable {

	ServiceServer server;

	@Override
	public void run() {
		server.requestLocation();
		if (server.handler != null)
			server.handler.postDelayed(this, ServerConfig.minTime);
	}
}

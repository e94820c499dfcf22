/*
 * Wraps a Runnable so that one thread can run it while another blocks in waitRun until it
 * finishes.
 */
package com.belbetra.mapapi.search.app.api;

/**
 * 同步投递：在主线程执行，投递方等到执行完成
 */
class CldSyncPost {
	private final Runnable runnable;
	private boolean end = false;

	CldSyncPost(Runnable runnable) {
		this.runnable = runnable;
	}

	public void run() {
		try {
			runnable.run();
		} finally {
			// end is set in finally so that waiters wake even when the runnable throws.
			synchronized (this) {
				end = true;
				notifyAll();
			}
		}
	}

	/**
	 * 等待执行完成
	 */
	public synchronized void waitRun() {
		while (!end) {
			try {
				wait();
			} catch (InterruptedException e) {
				// On interrupt the flag is restored and waiting stops early, so the runnable may
				// not have finished yet.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}

/*
 * Batches work onto one Looper thread: any thread can enqueue a Runnable or a CldSyncPost, and
 * only an enqueue that finds its queue unscheduled sends a message, whose handling drains that
 * queue. The two queues have separate flags and message codes and drain independently. A drain
 * pass ends when its queue is empty, or once its time budget is spent; in that case it sends a
 * fresh message and yields the looper to other messages.
 */
package com.belbetra.mapapi.search.app.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CldHandlerPoster extends Handler {
	private final int runnableWhat = 1;
	private final int syncPostWhat = 2;
	private final Queue<Runnable> runnableQueue;
	private final Queue<CldSyncPost> syncPostQueue;
	/**
	 * Time budget in milliseconds for one drain pass, checked only after an item finishes, so a
	 * pass can overrun by one item's run time.
	 */
	private final int maxMillisInsideHandleMessage;
	private boolean runnableScheduled;
	private boolean syncPostScheduled;

	CldHandlerPoster(Looper looper, int maxMillisInsideHandleMessage) {
		super(looper);
		this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
		// The drain polls without the lock while other threads offer under it, so the queues
		// must be safe for concurrent use.
		runnableQueue = new ConcurrentLinkedQueue<Runnable>();
		syncPostQueue = new ConcurrentLinkedQueue<CldSyncPost>();
	}

	/**
	 * Pending drain messages are removed first; each queue is then emptied and its flag reset
	 * under its lock, so the next enqueue schedules again.
	 */
	void clear() {
		this.removeCallbacksAndMessages(null);
		synchronized (runnableQueue) {
			runnableQueue.clear();
			runnableScheduled = false;
		}
		synchronized (syncPostQueue) {
			syncPostQueue.clear();
			syncPostScheduled = false;
		}
	}

	void enqueueRunnable(Runnable runnable) {
		synchronized (runnableQueue) {
			runnableQueue.offer(runnable);
			if (!runnableScheduled) { // 判断是否调度
				runnableScheduled = true;
				if (!sendMessage(obtainMessage(runnableWhat))) {
					Log.e("HandlerPoster", "Could not send handler message");
				}
			}
		}

	}

	void enqueueSyncPost(CldSyncPost syncPost) {
		synchronized (syncPostQueue) {
			syncPostQueue.offer(syncPost);
			if (!syncPostScheduled) {
				syncPostScheduled = true;
				if (!sendMessage(obtainMessage(syncPostWhat))) {
					Log.e("HandlerPoster", "Could not send handler message");
				}

			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == runnableWhat) {
			boolean rescheduled = false;
			try {
				long started = SystemClock.uptimeMillis();// 获取开机时间(毫秒)
				while (true) {
					try {
						Runnable runnable = runnableQueue.poll();
						if (runnable == null) {
							// The second poll under the lock closes a race: an enqueue that
							// offered after the first poll and saw the flag still true would
							// otherwise sit with no drain scheduled.
							synchronized (runnableQueue) {
								// Check again, this time in synchronized
								// 还是为空,则退出循环
								runnable = runnableQueue.poll();
								if (runnable == null) {
									runnableScheduled = false;
									return;
								}
							}
						}
						runnable.run();
						long timeInMethod = SystemClock.uptimeMillis()
								- started;
						if (timeInMethod >= maxMillisInsideHandleMessage) {
							if (!sendMessage(obtainMessage(runnableWhat))) {
								Log.e("HandlerPoster",
										"Could not send handler message");
							}
							rescheduled = true;
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} finally {
				// The flag stays true only when a continuation message was sent; the empty-queue
				// return also passes through here and leaves it false.
				runnableScheduled = rescheduled;
			}
		} else if (msg.what == syncPostWhat) {
			boolean rescheduled = false;
			try {
				long started = SystemClock.uptimeMillis();
				while (true) {
					try {
						CldSyncPost syncPost = syncPostQueue.poll();
						if (syncPost == null) {
							synchronized (syncPostQueue) {
								// Check again, this time in synchronized
								syncPost = syncPostQueue.poll();
								if (syncPost == null) {
									syncPostScheduled = false;
									return;
								}
							}
						}
						syncPost.run();
						long timeInMethod = SystemClock.uptimeMillis()
								- started;
						if (timeInMethod >= maxMillisInsideHandleMessage) {
							if (!sendMessage(obtainMessage(syncPostWhat))) {
								Log.e("HandlerPoster",
										"Could not send handler message");
							}
							rescheduled = true;
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} finally {
				syncPostScheduled = rescheduled;
			}
		} else {
			super.handleMessage(msg);
		}
	}
}

/*
 * Hands work to the main thread through one lazily created poster bound to the main Looper, either
 * fire-and-forget or waiting for completion.
 */
package com.belbetra.mapapi.search.app.api;

import android.os.Looper;

/**
 * 把检索结果交给主线程
 */
public class CldToolKit {
	private static CldHandlerPoster poster;

	private static synchronized CldHandlerPoster getPoster() {
		if (poster == null) {
			poster = new CldHandlerPoster(Looper.getMainLooper(), 20);
		}
		return poster;
	}

	/**
	 * 投递到主线程执行，立即返回
	 */
	public static void runOnMainThreadAsync(Runnable runnable) {
		getPoster().enqueueRunnable(runnable);
	}

	/**
	 * 在主线程执行，执行完成后返回；在主线程上调用时直接执行
	 */
	public static void runOnMainThreadSync(Runnable runnable) {
		// On the main thread the task runs directly, because a blocked main thread could not run a
		// posted task and would wait forever.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		CldSyncPost syncPost = new CldSyncPost(runnable);
		getPoster().enqueueSyncPost(syncPost);
		syncPost.waitRun();
	}
}

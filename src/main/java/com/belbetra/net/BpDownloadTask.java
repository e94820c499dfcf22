/*
 * Runs one resumable, checksummed CldFileBpDownloader download on a worker thread. It first
 * registers the URL in the static downloadingUrls list while holding that list's lock. A URL that
 * is already registered is logged and skipped, and the callback is not notified.
 */
package com.belbetra.net;

import com.belbetra.log.CldLog;

/**
 * 定义下载线程执行的下载任务
 *
 */
class BpDownloadTask implements Runnable {
	CldFileBpDownloader downloader;
    private String url;
    private String target;
    private DownloadListener callback;

	BpDownloadTask(String url, String target, DownloadListener callback) {
		this.downloader = new CldFileBpDownloader();
		this.url = url;
		this.target = target;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		synchronized (CldFileBpDownloader.downloadingUrls) {
			if (CldFileBpDownloader.downloadingUrls.contains(url)) {
				CldLog.e(url + " is downloading!");
				return;
			}

			CldFileBpDownloader.downloadingUrls.add(url);
		}
		downloader.download(url, target, callback);

		// Removing the URL once download returns lets a later task fetch it again.
		synchronized (CldFileBpDownloader.downloadingUrls) {
			CldFileBpDownloader.downloadingUrls.remove(url);
		}
	}


}

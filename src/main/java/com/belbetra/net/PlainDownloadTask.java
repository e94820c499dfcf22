/*
 * Runs one CldFileDownloader download on a worker thread with the arguments captured at
 * construction. The boolean result is dropped, so the callback is the only report of the outcome.
 */
package com.belbetra.net;

/**
 * 定义下载线程执行的下载任务
 *
 */
class PlainDownloadTask implements Runnable {
	CldFileDownloader downloader;
    private String url;
    private String target;
    private boolean isResume;
    private DownloadListener callback;

	PlainDownloadTask(String url, String target, boolean isResume, DownloadListener callback) {
		this.downloader = new CldFileDownloader();
		this.url = url;
		this.target = target;
		this.isResume = isResume;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		downloader.download(url, target, isResume, callback);
	}


}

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
	
	@Override
	public void run() {
		downloader.download(url, target, isResume, callback);
	}


}

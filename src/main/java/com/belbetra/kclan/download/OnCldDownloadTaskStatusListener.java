package com.belbetra.kclan.download;

/**
 * 下载任务状态回调，在下载线程上调用
 */
public interface OnCldDownloadTaskStatusListener {
	/**
	 * @param curStatus 1开始传输，2已停止或取消，3下载完成，4下载失败
	 */
	void OnTaskStatusChanged(int curStatus, CnvDownloadTaskInfo taskInfo);

	/** getTaskInfo的结果 */
	void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo);
}

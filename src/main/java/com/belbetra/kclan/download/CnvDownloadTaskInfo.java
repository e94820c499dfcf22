package com.belbetra.kclan.download;

/**
 * 下载任务信息
 */
public class CnvDownloadTaskInfo {
	/** 文件名 */
	public String mFileName;
	/** 文件大小(字节) */
	public long mFileSize;
	/** 已下载(字节) */
	public long mDownSize;
	/** 速度(字节/秒) */
	public long mCurSpeed;
}

package com.belbetra.kclan.download;

/**
 * 下载文件信息
 */
public class CnvDownFileInfo {
	/** 文件地址 */
	public String URL;
	/** 不校验标志(下载器总是核对文件大小) */
	public int NoCheck;
	/** BT下载标志(本下载器只用HTTP) */
	public int IsSupportBT;
}

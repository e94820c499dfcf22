package com.belbetra.mapapi.map.offline;

/**
 * 离线地图下载任务状态
 */
public class MKOLUpateElement {

	public String cityID;

	public String cityName;

	/** 已下载大小(字节) */
	public long downSize;

	/** 总大小(字节) */
	public long size;

	/** 1 下载中，2 等待，4 解压，8 暂停，16 完成 */
	public int status;
}

/*
 * Plain public-field record for one enterprise warning: ids, road, voice text, coordinates and
 * distance.
 */
package com.belbetra.nv.hy.company;

/**
 * 企业沿路线提醒，distance 为距路线起点的米数
 */
public class EnterpriseWarning {

	public int cellid;
	public long uid;
	public String corpid;
	public String roadName;
	public String voiceContent;
	public long x;
	public long y;
	public int distance;
}

/*
 * Plain holder for the corporate id and task id strings.
 */
package com.belbetra.nv.route.entity;

/**
 * 企业版算路参数：企业id与运单任务id
 */
public class EnterpriseParam {

	public String corpId;
	public String taskId;
}

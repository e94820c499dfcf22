/*
 * Carries the inputs of one route-planning request: start, destination, pass and avoid points,
 * mode and strategy codes, offline preference, avoidance flags, truck and enterprise settings, and
 * an error-info holder. copy() builds a new request from it. It rebuilds the truck and enterprise
 * settings as new objects, but hands the new request the same pass and avoid lists and the same
 * error-info object.
 */
package com.belbetra.nv.route.entity;

import hmi.packages.HPOSALDefine.HPTruckSetting;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;

public class RoutePlanParam {

	
	public HPRPPosition start = new HPRPPosition();
	public HPRPPosition destination = new HPRPPosition();
	public ArrayList<HPRPPosition> passPoints = new ArrayList<HPRPPosition>();
	public ArrayList<HPRPPosition> avoidPoints = new ArrayList<HPRPPosition>();
	public int planMode = 1;
	public int strategy = 3;
	//是否在路径范围内有有效离线地图数据时，优先使用离线发送算路请求
	public boolean isPreferOffline = false;
	public int planOption = 0;
	public HPRPErrorInfo errorInfo = new HPRPErrorInfo();
	public HPTruckSetting truckSetting = null; // 货车属性设置
	public boolean isAvoidHighway = false;
	public boolean isAvoidCity = false;
	public EnterpriseParam enterpriseParam = null;//企业版算路参数
	//规划失败时恢复上次路线
	public boolean recoverLastRoute = false;
	//自定义路线
	public Object customRoute = null;
	public int truckPlanOption = 0;
	public int truckPlanMode = 0;

	public RoutePlanParam() {
	}

	public RoutePlanParam copy() {
		RoutePlanParam rp = new RoutePlanParam();
		// Only the name and point of start and destination are carried over. Other position fields
		// keep the defaults of the freshly built positions.
		rp.start.uiName = this.start.uiName;
		rp.start.setPoint(this.start.getPoint());
		rp.destination.uiName = this.destination.uiName;
		rp.destination.setPoint(this.destination.getPoint());
		// These are reference assignments, so adding or removing points in either request's lists
		// shows in both.
		rp.passPoints = this.passPoints;
		rp.avoidPoints = this.avoidPoints;
		rp.planMode = this.planMode;
		rp.strategy = this.strategy;
		rp.isPreferOffline = this.isPreferOffline;
		rp.planOption = this.planOption;
		rp.errorInfo = this.errorInfo;
		// Only six truck fields are copied into the new setting. A null setting stays null in the
		// copy.
		if (truckSetting!=null) {
			rp.truckSetting = new HPTruckSetting();
			rp.truckSetting.iAxleLoad = this.truckSetting.iAxleLoad;
			rp.truckSetting.iWeight = this.truckSetting.iWeight;
			rp.truckSetting.iWidth = this.truckSetting.iWidth;
			rp.truckSetting.iHeight = this.truckSetting.iHeight;
			rp.truckSetting.ulVehicleType = this.truckSetting.ulVehicleType;
			rp.truckSetting.uiLicenseNumberType = this.truckSetting.uiLicenseNumberType;
		} else {
			rp.truckSetting = null;
		}
		// When enterpriseParam is null, the copy keeps its default null. Otherwise only corpId and
		// taskId are carried over.
		if (enterpriseParam != null) {
			EnterpriseParam enterpriseParamNew = new EnterpriseParam();
			enterpriseParamNew.corpId = this.enterpriseParam.corpId;
			enterpriseParamNew.taskId = this.enterpriseParam.taskId;
			rp.enterpriseParam = enterpriseParamNew;
		}
		// recoverLastRoute, customRoute, truckPlanOption and truckPlanMode are not copied, so the
		// copy has their initial values.
		rp.isAvoidHighway = this.isAvoidHighway;
		rp.isAvoidCity = this.isAvoidCity;
		return rp;
	}
	
}

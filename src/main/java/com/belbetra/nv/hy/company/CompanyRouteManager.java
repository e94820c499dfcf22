/*
 * One static hook: onRouteChanged delegates to EnterpriseRouteState.reset().
 */
package com.belbetra.nv.hy.company;

/**
 * 企业路线状态：路线变化后，上条企业路线的信息不再有效
 */
public class CompanyRouteManager {

	public static void onRouteChanged() {
		EnterpriseRouteState.reset();
	}
}

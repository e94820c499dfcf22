/*
 * Maps SIMULATE to a simulated guider, and REAL or any other value to CldRealityGuider.
 */
package com.belbetra.nv.guide.guider;

/**
 * 按诱导类型创建诱导器，货车插件可替换为自己的实现
 */
public class CldGuiderBuilder {

	public CldGuider createNavigator(CldGuiderType type) {
		switch (type) {
		case SIMULATE:
			return new CldSimulatelGuider();
		case REAL:
		default:
			return new CldRealityGuider();
		}
	}
}

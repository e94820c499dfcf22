/*
 * Picks a guider from the requested type and CldRoute.routeType. For WAYBILL routes, SIMULATE gets
 * the enterprise simulate guider and REAL gets the enterprise reality guider. Every other
 * combination is passed to the base builder.
 */
package com.belbetra.nv.hy.guide.builder;

import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderBuilder;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.hy.company.EnterpriseRealityGuider;
import com.belbetra.nv.hy.company.EnterpriseSimulateGuider;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.type.RouteType;

public class HyGuiderBuilder extends CldGuiderBuilder {

	@Override
	public CldGuider createNavigator(CldGuiderType type) {
		RouteType routeType = CldRoute.routeType;
		switch (type) {
		case SIMULATE:
			
			switch (routeType) {
			case WAYBILL:
				return new EnterpriseSimulateGuider();
			}
			break;
		case REAL:
			
			// A non-WAYBILL route has no break here, so control falls through into default.
			switch (routeType) {
			case WAYBILL:
				return new EnterpriseRealityGuider();
			}
		default:
			return super.createNavigator(type);
		}
		return super.createNavigator(type);
	}

}

/*
 * Sorts RouteDescItem objects by the left item's compareRoadDesc, matching their natural order.
 */
package com.belbetra.nv.route.entity;

import java.util.Comparator;

public class RouteDetailItemComparator implements Comparator<RouteDescItem> {

	@Override
	public int compare(RouteDescItem lhs, RouteDescItem rhs) {

		// lhs must be non-null. A null rhs makes lhs compare greater.
		return lhs.compareRoadDesc(rhs);
	}

	
	
}

/*
 * Pairs a platform LocationManager with one provider name and answers whether that provider can
 * satisfy a Criteria.
 */
package com.belbetra.locationex;

import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;

public class LocationProviderWrapper {
    private LocationManager manager;
    private String providerName;

    protected LocationProviderWrapper(LocationManager pSdkLocationManager,
                                      String pName) {
        manager = pSdkLocationManager;
        providerName = pName;
    }

    static LocationProviderWrapper create(LocationManager pSdkLocationManager,
                                          String pName) {
        return new LocationProviderWrapper(pSdkLocationManager, pName);
    }

    private LocationProvider getLocationProvider() {
        return manager.getProvider(providerName);
    }

    public boolean supportsCriteria(Criteria criteria) {
        // 判断Provider名字，如果是lbs的话，只判断部分字段
        boolean supported = true;
        // For "lbs" the platform is not consulted: the check fails when altitude, bearing or speed
        // is required or fine accuracy is asked for, and it passes for a null criteria.
        if ("lbs".equals(providerName)) {
            if (criteria != null && (criteria.isAltitudeRequired()
                    || criteria.isBearingRequired() || criteria.isSpeedRequired()
                    || criteria.getAccuracy() == Criteria.ACCURACY_FINE)) {
                supported = false;
            }
        } else {
            // Any other name is looked up through getProvider on every call, and the check is
            // delegated to meetsCriteria.
            supported = getLocationProvider().meetsCriteria(criteria);
        }
        return supported;
    }
}

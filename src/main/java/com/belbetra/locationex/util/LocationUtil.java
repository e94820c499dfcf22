/*
 * Static helpers for network location: a clock, the lbs availability test, and storage of the last
 * location in a private SharedPreferences file. saveLastLocation and readLastLocation must agree
 * on keys and encodings. Doubles go through their raw long bits, so they round-trip without the
 * precision loss that float storage would cause.
 */
package com.belbetra.locationex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;

import com.belbetra.locationex.MapLocation;
import com.belbetra.locationex.codec.LocationUtils;
import com.belbetra.net.FlowMonitor;

/**
 * 定位辅助：当前时间、lbs是否可用、最后位置的保存与读取
 */
public class LocationUtil {
    private static final String PREFS = "cld_last_location";

    public static long getCurrentTime() {
        return LocationUtils.currentTimeMillis();
    }

    /**
     * lbs可用：当前MCC受支持且有网络
     */
    public static boolean isLbsEnabled(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        ConnectivityManager cm = (ConnectivityManager) LocationUtils.getSystemService(context,
                Context.CONNECTIVITY_SERVICE);
        // Both conditions must hold: the MCC must be "460", and FlowMonitor must report a
        // connection type other than -1. The MCC test comes first, so an unsupported MCC skips the
        // network check.
        return config.isLbsSupported(config.getMcc(context))
                && FlowMonitor.getConnectionType(cm.getActiveNetworkInfo()) != -1;
    }

    /**
     * 保存位置的基本字段与地址
     */
    public static void saveLastLocation(Context context, MapLocation location) {
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // immediate readLastLocation already sees them.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("provider", location.getProvider())
                .putLong("lat", Double.doubleToLongBits(location.getLatitude()))
                .putLong("lon", Double.doubleToLongBits(location.getLongitude()))
                .putFloat("accuracy", location.getAccuracy())
                .putLong("time", location.getTime())
                .putString("address", location.getAddress())
                .apply();
    }

    /**
     * 没有保存过时返回null
     */
    public static MapLocation readLastLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // provider is written on every save, so its absence means nothing has been saved yet.
        if (!sp.contains("provider")) {
            return null;
        }
        Location l = new Location(sp.getString("provider", ""));
        l.setLatitude(Double.longBitsToDouble(sp.getLong("lat", 0)));
        l.setLongitude(Double.longBitsToDouble(sp.getLong("lon", 0)));
        l.setAccuracy(sp.getFloat("accuracy", 0));
        l.setTime(sp.getLong("time", 0));
        MapLocation location = new MapLocation(l);
        // Address may come back null; fields that were never saved, such as speed and bearing, are
        // not restored.
        location.setAddress(sp.getString("address", null));
        return location;
    }
}

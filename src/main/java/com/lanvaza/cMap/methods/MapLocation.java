package com.lanvaza.cMap.methods;

import android.content.Context;
import android.os.Handler;

import com.lanvaza.cMap.location.LocationInterface;
import com.lanvaza.cMap.location.UzLocationListenner;
import com.lanvaza.cMap.utils.CallBackUtil;
import com.belbetra.location.CldLocation;
import com.belbetra.location.CldLocationClient;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * @Description:UZ定位。
 */
public class MapLocation implements LocationInterface {
	private UZModuleContext mModuleContext;
	private CldLocationClient mLocationClient;
	private boolean mAnswered = false;

	/**
	 * Must be built on a Looper thread, because the location client binds a Handler to it.
	 */
	public MapLocation(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		mLocationClient = new CldLocationClient(context);
		mLocationClient.registerLocationListener(new UzLocationListenner(this));
	}

	/**
	 * Answers the first fix and stops. The client falls back to the last known location after
	 * 10 s; when it has none either, the call is answered as failed at that time.
	 */
	public void start() {
		mLocationClient.start();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onReceive(null);
			}
		}, 10000);
	}

	public void destroy() {
		mLocationClient.destroy();
	}

	public CldLocation getLastKnownLocation() {
		return mLocationClient.getLastKnownLocation();
	}

	@Override
	public void onReceive(CldLocation location) {
		if (mAnswered) {
			return;
		}
		mAnswered = true;
		mLocationClient.stop();
		CallBackUtil.LocationCallBack(mModuleContext, location);
	}
}

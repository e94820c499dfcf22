/*
 * Keeps one process-wide holder that, when onInit is called, asks the system sensor service for
 * the default rotation-vector sensor and logs whether one was found.
 */
package com.belbetra.mapapi.misc.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * 传感器：引擎初始化后查找设备的方向传感器
 */
public class CldSensor {
	private static CldSensor instance;
	private Sensor orientationSensor;

	public static synchronized CldSensor getInstance() {
		if (null == instance) {
			instance = new CldSensor();
		}
		return instance;
	}

	public void onInit() {
		SensorManager sm = (SensorManager) CldNvBaseEnv.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without this sensor type, so orientationSensor
		// may stay null.
		orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		CldLog.i("INIT", "rotation sensor:" + (null != orientationSensor));
	}
}

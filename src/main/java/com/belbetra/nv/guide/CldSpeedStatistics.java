/*
 * Lazily created singleton holding average and highest speed values set by callers; only
 * getInstance is synchronized, and the two float fields are plain.
 */
package com.belbetra.nv.guide;

/**
 * 行驶速度统计：平均速度与最高速度
 */
public class CldSpeedStatistics {

	private static CldSpeedStatistics instance;

	private float avgSpeed;
	private float highestSpeed;

	public static synchronized CldSpeedStatistics getInstance() {
		if (instance == null) {
			instance = new CldSpeedStatistics();
		}
		return instance;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public float getHighestSpeed() {
		return highestSpeed;
	}

	public void setHighestSpeed(float highestSpeed) {
		this.highestSpeed = highestSpeed;
	}
}

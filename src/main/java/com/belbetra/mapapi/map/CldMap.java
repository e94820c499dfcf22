package com.belbetra.mapapi.map;

import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.nv.map.CldMapController;

/**
 * 地图对象：由 MapView 创建，控制地图上的显示；并定义地图SDK的回调接口
 */
public class CldMap {
	private MapView mapView;

	public CldMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 显示或隐藏车标
	 */
	public void setLocationIconEnabled(boolean enabled) {
		CldMapSurround.setLocationIconEnable(enabled);
	}

	/**
	 * 刷新地图
	 */
	public void update() {
		CldMapController.getInstatnce().updateMap(true);
	}

	/**
	 * 引擎初始化回调
	 */
	public interface NaviInitListener {
		/** 开始初始化 */
		void initStart();

		/** 初始化成功 */
		void initSuccess();

		/**
		 * 鉴权结果
		 * @param errCode 0为成功
		 * @param errMsg 鉴权结果说明
		 */
		void onAuthResult(int errCode, String errMsg);
	}
}

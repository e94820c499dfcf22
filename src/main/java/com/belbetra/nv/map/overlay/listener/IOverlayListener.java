package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

import java.util.ArrayList;

/**
 * 覆盖物管理器的全局事件监听
 */
public interface IOverlayListener {

	/**
	 * @param objects 点中的覆盖物，层级高的在前
	 * @return true 已处理，不再传给各覆盖物的点击监听
	 */
	boolean onClick(ArrayList<Overlay> objects);

	void onDrag(Overlay object);
}

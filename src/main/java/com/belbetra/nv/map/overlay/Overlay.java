/*
 * Base class giving each overlay a z-index, which orders tap hits with higher values first, and an
 * optional click listener consulted during tap dispatch.
 */
package com.belbetra.nv.map.overlay;

import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

/**
 * 地图覆盖物基类：层级和点击监听
 */
public class Overlay {

	private int zIndex;
	private IOverlayOnClickListener onClickListener;

	public int getzIndex() {
		return zIndex;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public IOverlayOnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(IOverlayOnClickListener listener) {
		this.onClickListener = listener;
	}
}

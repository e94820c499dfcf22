/*
 * Overlay listener whose onClick always returns false and whose onDrag does nothing.
 */
package com.belbetra.mapapi.listener;

import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;

/**
 * 默认Overlay事件监听
 */
public class DefaultOverlayListener implements IOverlayListener {

	@Override
	public boolean onClick(ArrayList<Overlay> objects) {
		return false;
	}

	@Override
	public void onDrag(Overlay object) {

	}
}

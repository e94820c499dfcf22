package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

/**
 * 单个覆盖物的点击监听
 */
public interface IOverlayOnClickListener {

	/**
	 * @param overlay 被点击的覆盖物
	 * @param viewId 被点中的子View的id；命中只按整个覆盖物判断，故为View.NO_ID
	 * @return true 已处理
	 */
	boolean onClick(Overlay overlay, int viewId);
}

/*
 * View whose drawing is delegated to a DrawInterface; the default View drawing runs only when no
 * drawer is set or the drawer returns false.
 */
package com.belbetra.mapapi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 比例尺控件，内容由 DrawInterface 绘制
 */
public class ScaleView extends View {

	public interface DrawInterface {
		/**
		 * Return true when the canvas is fully handled, which skips the default drawing.
		 */
		boolean onDraw(View view, Canvas canvas);
	}

	private DrawInterface drawer;

	public ScaleView(Context context, DrawInterface drawer) {
		super(context);
		this.drawer = drawer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawer == null || !drawer.onDraw(this, canvas)) {
			super.onDraw(canvas);
		}
	}
}

/*
 * RelativeLayout whose whole draw pass can be taken over by a MirrorDrawListener. While a listener
 * is set, the view's own children and background are drawn only if the listener calls superDraw,
 * which runs the normal RelativeLayout draw on the given canvas.
 */
package com.belbetra.navisdk.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CldMirrorView extends RelativeLayout {
	private MirrorDrawListener drawListener;

	public static interface MirrorDrawListener {
		public void draw(Canvas canvas, RelativeLayout view);
	}

	public void setOnMirrorDrawListener(MirrorDrawListener listener) {
		drawListener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawListener != null) {
			drawListener.draw(canvas, this);
		} else {
			super.draw(canvas);
		}
	}

	public void superDraw(Canvas canvas) {
		// A null canvas is ignored rather than passed to the framework draw.
		if (canvas != null)
			super.draw(canvas);
	}

	public CldMirrorView(Context context) {
		super(context);
	}

	public CldMirrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CldMirrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}

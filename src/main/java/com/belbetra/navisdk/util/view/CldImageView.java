/*
 * ImageView subclass with one optional hook: onDraw lets the normal image draw first, then hands
 * the same Canvas to the listener, so anything the listener draws lands on top of the image.
 * Setting the listener to null removes the hook.
 */
package com.belbetra.navisdk.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可在自身绘制完成后追加绘制内容的 ImageView
 */
public class CldImageView extends ImageView {

	public interface ICldImageViewDrawAfterListener {
		boolean onDrawAfter(Canvas canvas);
	}

	private ICldImageViewDrawAfterListener drawAfterListener;

	public CldImageView(Context context) {
		super(context);
	}

	public CldImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawAfterListener(ICldImageViewDrawAfterListener listener) {
		drawAfterListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawAfterListener != null) {
			drawAfterListener.onDrawAfter(canvas);
		}
	}
}

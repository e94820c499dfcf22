/*
 * ImageView whose drawing can be taken over by an external callback. onDraw first offers the
 * canvas to the listener. It falls back to normal ImageView drawing unless the listener reports
 * that it handled the draw.
 */
package com.belbetra.navisdk.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CldJvImageView extends ImageView {
    private JvDrawInterface drawListener;

    public interface JvDrawInterface {
        public boolean onDraw(CldJvImageView view, Canvas canvas);
    }

    public JvDrawInterface getOnDrawListener() {
        return drawListener;
    }

    public void setOnDrawListener(JvDrawInterface drawListener) {
        this.drawListener = drawListener;
    }

    @SuppressLint("WrongCall")
	@Override
    protected void onDraw(Canvas canvas) {
        // Stays false when no listener is set or when the listener throws. The exception is
        // swallowed, so the default image is still drawn.
        boolean handled = false;
        if (drawListener != null) {
            try {
                handled = drawListener.onDraw(this, canvas);
            } catch (Exception e) {
            }
        }
        if (!handled)
            super.onDraw(canvas);
    }

    public CldJvImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CldJvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CldJvImageView(Context context) {
        super(context);
    }
}

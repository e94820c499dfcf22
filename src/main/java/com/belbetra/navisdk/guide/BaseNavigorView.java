/*
 * Abstract base for a navigation guidance layout. Subclasses implement stopNavi and read the guide
 * and stop listeners that callers store in the protected fields. Both constructors remove the
 * "limit_check" and "limit_road" hot-spot groups and redraw the limit icons through CldTruckUtil,
 * so each new instance starts with that overlay state.
 */
package com.belbetra.navisdk.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belbetra.navisdk.hy.utils.CldTruckUtil;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

public abstract class BaseNavigorView extends RelativeLayout {
    protected IOnGuideListener guideListener;
    protected OnStopListener stopListener;
    

    public interface OnStopListener {
        public abstract boolean onBeforeStop();

        public abstract void onStop();

    }

    public void setOnStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public abstract void stopNavi();

    public void setOnGuideListener(IOnGuideListener guideListener) {
        this.guideListener = guideListener;
    }

    public BaseNavigorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs during construction, before any listener can be set.
        clearHotOverlay();
    }

    public BaseNavigorView(Context context) {
        super(context);
        clearHotOverlay();
    }
    
    /**
     * 导航开启时清除限高和限重的绘制
     */
    private void clearHotOverlay() {
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(
                "limit_check");
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(
                "limit_road");
        CldTruckUtil.drawLimitIcons();
    }

}

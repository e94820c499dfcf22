package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud host's module base class. The host creates the module with its web
 * view, calls {@code jsmethod_<name>(UZModuleContext)} for each JavaScript call and
 * {@link #onClean()} when the window closes.
 */
public class UZModule {
    protected Activity mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getActivity();
    }

    public final Activity getContext() {
        return mContext;
    }

    /** Adds the view over the current window's content. */
    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String frameName, boolean fixed) {
        FrameLayout content = mContext.findViewById(android.R.id.content);
        content.addView(view, params);
    }

    /** Called by the host when the module's window is closed. */
    protected void onClean() {
    }
}

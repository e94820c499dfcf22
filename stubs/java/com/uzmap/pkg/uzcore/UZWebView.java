package com.uzmap.pkg.uzcore;

import android.app.Activity;

/**
 * Stand-in for the APICloud host's web view: the window a module belongs to. It only carries the
 * host Activity that UZModule hands to the module.
 */
public class UZWebView {
    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

package com.uzmap.pkg.uzkit;

import android.content.res.Resources;

/**
 * Stand-in for the APICloud host's utility class: unit conversion only.
 */
public class UZUtility {

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

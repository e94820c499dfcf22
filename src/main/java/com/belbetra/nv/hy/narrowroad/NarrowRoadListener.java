/*
 * Callback that delivers the updated list of narrow road entries.
 */
package com.belbetra.nv.hy.narrowroad;

import java.util.List;

/**
 * 窄路列表更新回调
 */
public interface NarrowRoadListener {

	void onNarrowRoadsUpdated(List<NarrowRoadInfo> narrowRoads);
}
